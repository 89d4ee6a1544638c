/*
 * Supplies the expense screen's pages: add transaction, summary, recent transactions and reports
 * for positions 0 to 3. The page count and titles come from the viewpager_titles array. The recent
 * page's title also shows the number of recent transactions, which is read from the database again
 * each time that title is asked for.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ExpensePagerAdapter extends FragmentPagerAdapter {
    Context mContext;
    int count=0;
    private WalletDatabaseHandler db;
    private List<WalletTransaction> transactions;
    String[] titles;
    public ExpensePagerAdapter(FragmentManager fm, Context context){
        super(fm);
        mContext=context;
        titles=mContext.getResources().getStringArray(R.array.viewpager_titles);
    }
    @Override
    public Fragment getItem(int position) {
       Fragment fragment;
        switch (position){
            case 0:
                fragment=new AddTransactionFragment();
                break;
            case 1:
                fragment=new SummaryFragment();
                break;
            case 2:
                fragment=new RecentTransactionFragment();
                break;
            case 3:
                fragment=new ReportsFragment();
                break;
            // Any position past 3 falls back to the add page, so a longer titles array still
            // yields a fragment.
            default:
                fragment= new AddTransactionFragment();
                break;

        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        //PageTitle
        if(position==2){
            db=new WalletDatabaseHandler(mContext);
            transactions=db.getTransaction(0,"","","",1);
            // Caps the shown count at NUMBER_OF_RECENT_TRANSACTIONS. With 3 stored transactions
            // and a higher cap, the title ends in " (3)".
            if(transactions.size()>WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS){
                count=WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS;
            }
            else{
                count=transactions.size();
            }
            // titles is read again from the resources before the count is appended, so repeated
            // calls do not stack several counts onto the title.
            titles=mContext.getResources().getStringArray(R.array.viewpager_titles);
            titles[2]+=" ("+Integer.toString(count)+")";
        }
        return titles[position];
    }

    /**
     * Returning POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged,
     * which also refreshes the recent-count title.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
