/*
 * Supplies the report pages to the pager: position 0 is the grouped summary, position 1 the
 * transaction list, and any other position falls back to the summary. The page count is the length
 * of the titles WalletPlusTools.getReportPageTitles builds from the row count given at
 * construction.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ReportsPagerAdapter extends FragmentPagerAdapter {

    Context mContext;
    String[] titles;
    int countRows;

    public ReportsPagerAdapter(FragmentManager fm, Context context, int count) {
        super(fm);
        mContext = context;
        titles = WalletPlusTools.getReportPageTitles(context, count);
        countRows = count;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so each
     * new page reads its range from the activity's intent.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new ReportSummaryFragment();
                break;
            case 1:
                fragment = new ReportTransactionFragment();
                break;
            default:
                fragment = new ReportSummaryFragment();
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
        return titles[position];
    }

    public int getCountRows() {
        return countRows;
    }

    public void setCountRows(int countRows) {
        this.countRows = countRows;
    }
}
