/*
 * Builds the summary list of income and expense totals for today, the current month and the
 * current year. onCreateView picks a currency symbol from the network country, then loops over the
 * summary indexes. For each index it sets a yyyy-MM-dd date range and localized titles, queries
 * the database for transactions in that range, and sums those matching the type and currency. It
 * adds one WalletTransactionSummary per index in order, so list position 0, 1 and 2 match today,
 * month and year for TransactionSummaryAdapter's popup.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SummaryFragment extends Fragment {

    String currencySymbol;
    List<WalletTransaction> transactions;
    ListView summary;
    List<WalletTransactionSummary> transactionSummaries;
    TransactionSummaryAdapter adapter;
    WalletDatabaseHandler db;
    Calendar calendar;
    String expenseTitle, incomeTitle, minDate, maxDate;
    double incomeValue = 0, expenseValue = 0;
    private String countryCode;
    private SimpleDateFormat monthFormat, yearFormat;
    private SimpleDateFormat sdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        summary = (ListView) view.findViewById(R.id.transactions_summary);
        db = new WalletDatabaseHandler(getActivity());
        transactionSummaries = new ArrayList<WalletTransactionSummary>();
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // monthFormat uses the default locale, so the month name in titles is localized. The date
        // and year formats use Locale.US so the query strings and year digits stay in ASCII.
        monthFormat = new SimpleDateFormat("MMMM");
        yearFormat = new SimpleDateFormat("yyyy", Locale.US);

        // If the telephony service call throws, the code falls back to the "IN" country code for
        // the currency lookup.
        try {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = manager.getNetworkCountryIso();
        } catch (Exception e) {
            countryCode = "IN";
        }
        currencySymbol = WalletPlusTools.getCurrencySymbol(getActivity(), countryCode);
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");

        // Totals are reset on every pass, but minDate, maxDate and the titles are only set in the
        // switch. An index above 2 would reuse the year's range and titles.
        for (int i = 0; i < WalletPlusTools.NUMBER_OF_SUMMARY_ITEMS; i++) {
            incomeValue = 0;
            expenseValue = 0;
            switch (i) {
                case 0: // Today
                    minDate = sdf.format(Calendar.getInstance().getTime());
                    maxDate = sdf.format(Calendar.getInstance().getTime());
                    incomeTitle = getActivity().getResources().getString(R.string.todays) + " " + getActivity().getResources().getString(R.string.income);
                    expenseTitle = getActivity().getResources().getString(R.string.todays) + " " + getActivity().getResources().getString(R.string.expense);
                    break;
                case 1: // Monthly
                    // The range covers the first of the current month through its last day, which
                    // getActualMaximum gives as 28 to 31 depending on the month and year.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    minDate = sdf.format(calendar.getTime());
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    maxDate = sdf.format(calendar.getTime());
                    incomeTitle = monthFormat.format(calendar.getTime()) + " " + getActivity().getResources().getString(R.string.income);
                    expenseTitle = monthFormat.format(calendar.getTime()) + " " + getActivity().getResources().getString(R.string.expense);
                    break;
                case 2: // Year
                    calendar = Calendar.getInstance();
                    // The month is set before the day, so the range runs from the first day of
                    // month 0 to day 31 of month 11 of the current year.
                    calendar.set(Calendar.MONTH, 0);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    minDate = sdf.format(calendar.getTime());
                    calendar.set(Calendar.MONTH, 11);
                    calendar.set(Calendar.DAY_OF_MONTH, 31);
                    maxDate = sdf.format(calendar.getTime());
                    incomeTitle = getActivity().getResources().getString(R.string.year) + " " + yearFormat.format(calendar.getTime()) + " " + getActivity().getResources().getString(R.string.income);
                    expenseTitle = getActivity().getResources().getString(R.string.year) + " " + yearFormat.format(calendar.getTime()) + " " + getActivity().getResources().getString(R.string.expense);
                    break;
                default:
                    break;
            }
            transactions = db.getTransaction(2, "", minDate, maxDate, 0);
            for (int j = 0; j < transactions.size(); j++) {
                // Only transactions whose trimmed type equals the localized income or expense
                // word, ignoring case, and whose currency equals the local symbol are counted.
                // Transactions in other currencies are left out of every total.
                if (transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.income).trim())
                        && transactions.get(j).getCurrency().trim().equalsIgnoreCase(currencySymbol)) {
                    // The stored value is parsed with Double.valueOf, so a non-numeric value would
                    // throw NumberFormatException and stop the whole view from building.
                    incomeValue += Double.valueOf(transactions.get(j).getValue());
                }
                if (transactions.get(j).getType().trim().equalsIgnoreCase(getActivity().getResources().getString(R.string.expense).trim())
                        && transactions.get(j).getCurrency().trim().equalsIgnoreCase(currencySymbol)) {
                    expenseValue += Double.valueOf(transactions.get(j).getValue());
                }
            }
            // The pattern groups thousands and keeps at most two decimals, so 1234567.891 becomes
            // "1,234,567.89" and a zero total shows as "0".
            WalletTransactionSummary summary = new WalletTransactionSummary(i, expenseTitle, currencySymbol + " " + formatter.format(expenseValue),
                    incomeTitle, currencySymbol + " " + formatter.format(incomeValue));
            transactionSummaries.add(summary);
        }
        adapter = new TransactionSummaryAdapter(getActivity(), R.layout.summary_transaction_list_item, transactionSummaries);
        summary.setAdapter(adapter);
        return view;
    }
}
