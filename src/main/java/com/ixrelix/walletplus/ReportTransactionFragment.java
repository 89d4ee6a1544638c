/*
 * Shows the flat list of transactions in the date range passed in the hosting activity's intent,
 * with a search box in the options menu that filters the list as text is typed or submitted. The
 * dates are converted from dd-MMM-yyyy to yyyy-MM-dd as on the summary page, and the list is
 * reloaded from the database on every resume. When WalletPlusTools.resumeFlag is set, the whole
 * report pager is rebuilt with the new transaction count and moved back to this page.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportTransactionFragment extends Fragment {

    private ListView transactionList;
    private WalletDatabaseHandler db;
    private RecentTransactionAdapter adapter;
    private List<WalletTransaction> transactions;
    SimpleDateFormat sdf;
    SimpleDateFormat insertFormat;
    SearchView searchView;
    String fromDate;
    String toDate;
    String minDate;
    String maxDate;
    ViewPager viewPager;
    TextView title;

    public ReportTransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_transaction, container, false);
        // Without this, onCreateOptionsMenu below is never called and the search box doesn't
        // appear.
        setHasOptionsMenu(true);
        Intent intent = getActivity().getIntent();
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");
        transactionList = (ListView) view.findViewById(R.id.transaction_list);
        // Looked up in the activity's view tree rather than this fragment's, because the pager
        // hosting this page belongs to the activity.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);

        title = (TextView) view.findViewById(R.id.title);
        title.setText(getActivity().getResources().getString(R.string.transactions_between) + " " + fromDate + " " + getActivity().getResources().getString(R.string.and) + " " + toDate);

        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try {
            Date fDate = sdf.parse(fromDate);
            Date tDate = sdf.parse(toDate);

            maxDate = insertFormat.format(tDate);
            minDate = insertFormat.format(fDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        db = new WalletDatabaseHandler(getActivity());


        // onResume runs right after this on first display, so the same query and adapter are built
        // twice at start.
        transactions = db.getTransaction(2, "", minDate, maxDate, 1);


        adapter = new RecentTransactionAdapter(getActivity(), R.layout.recent_transaction_list_item, transactions);

        transactionList.setAdapter(adapter);


        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_report, menu);

        MenuItem searchItem = menu.findItem(R.id.actionbar_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The listener reads the adapter field on each call, so after onResume swaps in a fresh
        // adapter the search applies to the new one; the text is also kept in the shared
        // WalletPlusTools.query.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);

                WalletPlusTools.query = query;
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                WalletPlusTools.query = newText;
                return true;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads so changes made while the page was away show up; the new adapter starts
        // unfiltered even if the search box still holds text.
        transactions = db.getTransaction(2, "", minDate, maxDate, 1);

        adapter = new RecentTransactionAdapter(getActivity(), R.layout.recent_transaction_list_item, transactions);

        transactionList.setAdapter(adapter);

        if (WalletPlusTools.resumeFlag) {
            WalletPlusTools.resumeFlag = false;
            // This local name hides the list adapter field: the Runnable below uses the pager
            // adapter, while the search listener still reaches the field. Page 1 is this
            // transaction page.
            ReportsPagerAdapter adapter = new ReportsPagerAdapter(getFragmentManager(), getActivity(), transactions.size());
            // Posted: the fragment manager is still resuming its fragments here and refuses the
            // pager's nested commit.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(1);
                }
            });
        }

    }

}
