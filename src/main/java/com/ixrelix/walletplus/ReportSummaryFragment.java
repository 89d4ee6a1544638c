/*
 * Builds the grouped summary page of a report. It reads the date range and grouping choice from
 * the hosting activity's intent, converts the dates from the dd-MMM-yyyy display form to the
 * yyyy-MM-dd form passed to the database query, and loads the transactions in that range. The
 * grouping choice then splits those transactions into buckets by type, by category and type, or by
 * account and type. Each non-empty bucket becomes one ReportSummaryGroupItem through
 * WalletPlusTools.getGroupItems, and that list backs the expandable list, all built once in
 * onCreateView.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportSummaryFragment extends Fragment {
    ExpandableListView reportSummary;
    private List<WalletTransaction> transactions;
    private WalletDatabaseHandler db;
    private List<WalletTransaction> incomeTransactions;
    private List<WalletTransaction> expenseTransactions;
    /**
     * Buckets of transactions for the category and account groupings; their order sets the order
     * of the groups shown.
     */
    ArrayList<ArrayList<WalletTransaction>> walletTransactions;

    ArrayList<ReportSummaryGroupItem> groupItems;

    String fromDate;
    String toDate;
    String minDate;
    String maxDate;
    int filterPosition;
    String[] reportFilter;


    /**
     * Starts as "IN" and is replaced by the network country ISO code from the telephony service,
     * falling back to "IN" if that lookup throws.
     */
    private String countryCode = "IN";

    SimpleDateFormat sdf;
    SimpleDateFormat insertFormat;
    TextView title;

    public ReportSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_summary, container, false);

        Intent intent = getActivity().getIntent();
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");
        // A missing extra gives 0, the grouping by type; positions other than 0, 1 and 2 match no
        // case of the switch below and leave the list empty.
        filterPosition = intent.getIntExtra("filter", 0);
        reportFilter = getResources().getStringArray(R.array.report_filter);

        reportSummary = (ExpandableListView) view.findViewById(R.id.transaction_summary);
        title = (TextView) view.findViewById(R.id.title);
        title.setText(getActivity().getResources().getString(R.string.transactions_between) + " " + fromDate + " " + getActivity().getResources().getString(R.string.and) + " " + toDate);
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // A failed parse is only printed, so on a fresh fragment minDate and maxDate then stay
        // null and the query below receives nulls.
        try {
            Date fDate = sdf.parse(fromDate);
            Date tDate = sdf.parse(toDate);

            maxDate = insertFormat.format(tDate);
            minDate = insertFormat.format(fDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        db = new WalletDatabaseHandler(getActivity());

        // Uses the same converted bounds as the transaction page, which queries with a final
        // argument of 1 instead of 0.
        transactions = db.getTransaction(2, "", minDate, maxDate, 0);
        groupItems = new ArrayList<ReportSummaryGroupItem>();

        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getNetworkCountryIso();
        } catch (Exception ex) {
            countryCode = "IN";
        }


        ReportSummaryGroupItem groupItem;
        switch (filterPosition) {
            case 0:
                incomeTransactions = new ArrayList<>();
                expenseTransactions = new ArrayList<>();

                for (int i = 0; i < transactions.size(); i++) {
                    // Only a trimmed, case-insensitive match with the income string counts as
                    // income; every other type, including unknown ones, lands in the expense
                    // bucket.
                    if (transactions.get(i).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.income).trim()))
                        incomeTransactions.add(transactions.get(i));
                    else
                        expenseTransactions.add(transactions.get(i));
                }

                // Expense comes before income, and an empty side gets no group: with three
                // expenses and no income the list holds one group.
                if (expenseTransactions.size() > 0) {
                    groupItem = WalletPlusTools.getGroupItems(getActivity(), expenseTransactions, getActivity().getResources().getString(R.string.expense));
                    groupItems.add(groupItem);
                }

                if (incomeTransactions.size() > 0) {
                    groupItem = WalletPlusTools.getGroupItems(getActivity(), incomeTransactions, getActivity().getResources().getString(R.string.income));
                    groupItems.add(groupItem);
                }
                break;
            case 1:
                // Expense categories come from getExpenseCategories(0) and income categories from
                // getExpenseCategories(1); a transaction whose category appears in neither list,
                // or whose type doesn't match that list's side, is left out of every group.
                List<WalletExpenseCategory> expenseCategories = db.getExpenseCategories(0);
                List<WalletExpenseCategory> incomeCategories = db.getExpenseCategories(1);

                walletTransactions = new ArrayList<>();

                // One bucket per category, in category order, so all expense buckets precede all
                // income buckets; a category with no matching transaction still gets an empty
                // bucket, which is skipped when the groups are built.
                for (int i = 0; i < expenseCategories.size(); i++) {
                    ArrayList<WalletTransaction> temp = new ArrayList<>();

                    for (int j = 0; j < transactions.size(); j++) {
                        if (transactions.get(j).getCategory().trim().equalsIgnoreCase(expenseCategories.get(i).getName().trim()) &&
                                transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.expense).trim()))
                            temp.add(transactions.get(j));
                    }
                    walletTransactions.add(temp);
                }

                for (int i = 0; i < incomeCategories.size(); i++) {
                    ArrayList<WalletTransaction> temp = new ArrayList<>();

                    for (int j = 0; j < transactions.size(); j++) {
                        if (transactions.get(j).getCategory().trim().equalsIgnoreCase(incomeCategories.get(i).getName().trim()) &&
                                transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.income).trim()))
                            temp.add(transactions.get(j));
                    }
                    walletTransactions.add(temp);
                }

                for (int i = 0; i < walletTransactions.size(); i++) {
                    if (walletTransactions.get(i).size() > 0) {
                        // The title is taken from the bucket's first transaction, as its category,
                        // a space, then its type, so it shows that transaction's own spelling of
                        // both.
                        groupItem = WalletPlusTools.getGroupItems(getActivity(), walletTransactions.get(i),
                                walletTransactions.get(i).get(0).getCategory() + " " + walletTransactions.get(i).get(0).getType());
                        groupItems.add(groupItem);
                    }
                }
                break;
            case 2:
                List<String> expenseAccounts = new ArrayList<>();
                walletTransactions = new ArrayList<>();
                ArrayList<ArrayList<WalletTransaction>> iWalletTransactions = new ArrayList<>();

                // Needs at least three categories, since accounts are read from the contents of
                // entries 1 and 2; a shorter list throws IndexOutOfBoundsException.
                List<WalletCategory> categories = db.getCategories("");
                List<WalletData> content = db.getContent(categories.get(1).getName());

                // Account order is cash first, then the accounts from both categories, then
                // others. Each stored data string must contain a '|', and the text after the first
                // '|' is the account name, so "a|Savings|b" yields "Savings"; a string without '|'
                // throws ArrayIndexOutOfBoundsException.
                expenseAccounts.add(getActivity().getResources().getString(R.string.cash));
                for (int i = 0; i < content.size(); i++) {
                    expenseAccounts.add(content.get(i).getData().split("\\|")[1]);
                }

                content = db.getContent(categories.get(2).getName());
                for (int i = 0; i < content.size(); i++) {
                    expenseAccounts.add(content.get(i).getData().split("\\|")[1]);
                }
                expenseAccounts.add(getActivity().getResources().getString(R.string.others));

                // A transaction lands in the buckets of every listed account equal to its account
                // after trimming and ignoring case, so a name listed twice produces two identical
                // groups.
                for (int i = 0; i < expenseAccounts.size(); i++) {
                    ArrayList<WalletTransaction> expenses = new ArrayList<>();
                    ArrayList<WalletTransaction> incomes = new ArrayList<>();

                    // One pass fills both of this account's buckets.
                    for (int j = 0; j < transactions.size(); j++) {
                        if (transactions.get(j).getAccount().trim().equalsIgnoreCase(expenseAccounts.get(i).trim()) &&
                                transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.expense).trim())) {
                            expenses.add(transactions.get(j));

                        }
                        if (transactions.get(j).getAccount().trim().equalsIgnoreCase(expenseAccounts.get(i).trim()) &&
                                transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.income).trim())) {
                            incomes.add(transactions.get(j));

                        }
                    }
                    walletTransactions.add(expenses);
                    iWalletTransactions.add(incomes);

                }

                // Income buckets are appended after all expense buckets, so every account's
                // expense group is shown before any income group.
                for (int i = 0; i < iWalletTransactions.size(); i++) {
                    walletTransactions.add(iWalletTransactions.get(i));
                }

                for (int i = 0; i < walletTransactions.size(); i++) {
                    if (walletTransactions.get(i).size() > 0) {
                        groupItem = WalletPlusTools.getGroupItems(getActivity(), walletTransactions.get(i),
                                walletTransactions.get(i).get(0).getAccount() + " " + walletTransactions.get(i).get(0).getType());
                        groupItems.add(groupItem);
                    }
                }
                break;
        }


        // Groups keep the order built above; with no transactions in range the adapter gets an
        // empty list.
        ReportSummaryAdapter expandableListAdapter = new ReportSummaryAdapter(getActivity(), groupItems);

        reportSummary.setAdapter(expandableListAdapter);

        return view;

    }

}
