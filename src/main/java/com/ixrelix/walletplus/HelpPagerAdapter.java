/*
 * Gives the help pager one new HelpContentFragment per page, passing the page index in its
 * arguments under "position"; the page count is WalletPlusTools.HELP_NUM_PAGES.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class HelpPagerAdapter extends FragmentStatePagerAdapter {
    Context mContext;
    public HelpPagerAdapter(FragmentManager fm, Context context){
        super(fm);
        mContext=context;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment=new HelpContentFragment();
        Bundle args=new Bundle();
        // Arguments survive the fragment being recreated, so the page index is kept there.
        args.putInt("position",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return WalletPlusTools.HELP_NUM_PAGES;
    }
}
