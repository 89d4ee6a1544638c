/*
 * Lists a capped number of recent transactions from the wallet database. onCreateView and onResume
 * each load the transaction list and copy at most WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS
 * entries into recentTransactions. Each then installs a new RecentTransactionAdapter. onResume
 * also checks the shared WalletPlusTools.resumeFlag; when it is set, onResume clears it and asks
 * the enclosing ViewPager's adapter to refresh.
 */
package com.ixrelix.walletplus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecentTransactionFragment extends Fragment {
    ListView transactionList;
    WalletDatabaseHandler db;
    RecentTransactionAdapter adapter;
    List<WalletTransaction> transactions;
    List<WalletTransaction> recentTransactions;
    ViewPager viewPager;
    /**
     * Number of rows put in the list by the last load.
     */
    int count=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_transaction, container, false);
        transactionList = (ListView) view.findViewById(R.id.transaction_list);
        db = new WalletDatabaseHandler(getActivity());
        // The pager is looked up in the host activity's layout, so the activity must contain a
        // view with the id pager.
        viewPager = (ViewPager)getActivity().findViewById(R.id.pager);
        transactions = db.getTransaction(0,"","","",1);
        recentTransactions = new ArrayList<>();
        // onCreateView takes the tail of the list: with a limit of 10 and 25 transactions, indexes
        // 15 to 24 are shown.
        if(transactions.size() > WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS) {
            count=WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS;
            int startIndex = transactions.size()-WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS;
            for(int i= startIndex;i<transactions.size();i++) {
                recentTransactions.add(transactions.get(i));
            }
        }
        else {
            count=transactions.size();
            for(int i=0;i<transactions.size();i++) {
                    recentTransactions.add(transactions.get(i));
            }
        }
        adapter = new RecentTransactionAdapter(getActivity(), R.layout.recent_transaction_list_item, recentTransactions);
        transactionList.setAdapter(adapter);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so this list replaces the one built there whenever the
        // fragment is shown; this one takes the head, indexes 0 to 9 for 25 transactions and a
        // limit of 10.
        transactions = db.getTransaction(0,"","","",1);
        recentTransactions = new ArrayList<>();
        if(transactions.size() > WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS) {
            count=WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS;
            for(int i=0;i<WalletPlusTools.NUMBER_OF_RECENT_TRANSACTIONS;i++) {
                recentTransactions.add(transactions.get(i));
            }
        }
        else {
            count=transactions.size();
            for(int i=0;i<transactions.size();i++) {
                recentTransactions.add(transactions.get(i));
            }
        }
        adapter = new RecentTransactionAdapter(getActivity(), R.layout.recent_transaction_list_item, recentTransactions);
        transactionList.setAdapter(adapter);

        // The flag is static and shared; clearing it before posting means each time it is set
        // produces one pager refresh.
        if(WalletPlusTools.resumeFlag) {
            WalletPlusTools.resumeFlag = false;
            // Posted: the fragment manager is still resuming its fragments here and refuses the
            // pager's nested commit.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
