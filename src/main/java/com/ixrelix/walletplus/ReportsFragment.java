/*
 * Lets the user pick a date range and a grouping option, then opens ViewReportsActivity with them.
 * Both date fields start at today in dd-MMM-yyyy form and hand themselves to
 * WalletPlusTools.displayCalendar when tapped. The confirm view checks the range and passes the
 * dates, as displayed text, and the spinner position through the intent extras fromDate, toDate
 * and filter that the report fragments read back.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportsFragment extends Fragment {

    TextView fromDate;
    TextView toDate;
    TextView ok;
    Spinner filter;
    String[] filters;

    SimpleDateFormat sdf;
    SimpleDateFormat insertFormat;

    List<WalletCategory> categories;
    WalletDatabaseHandler db;

    public ReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);
        fromDate = (TextView) view.findViewById(R.id.from_date);
        toDate = (TextView) view.findViewById(R.id.to_date);
        ok = (TextView) view.findViewById(R.id.ok);
        filter = (Spinner) view.findViewById(R.id.spinner_filter);

        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        db = new WalletDatabaseHandler(getActivity());

        fromDate.setText(sdf.format(Calendar.getInstance().getTime()));
        toDate.setText(sdf.format(Calendar.getInstance().getTime()));


        // The same report_filter array the summary page loads, so a spinner position maps to its
        // grouping case 0, 1 or 2.
        filters = getActivity().getResources().getStringArray(R.array.report_filter);


        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filters);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        filter.setAdapter(filterAdapter);


        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletPlusTools.displayCalendar(getActivity(), fromDate);
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletPlusTools.displayCalendar(getActivity(), toDate);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These values of now are kept when a field's text fails to parse; if only the to
                // date fails, the from date is compared against the current moment.
                Date fDate = Calendar.getInstance().getTime();
                Date tDate = Calendar.getInstance().getTime();
                try {
                    fDate = sdf.parse(fromDate.getText().toString());
                    tDate = sdf.parse(toDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Equal dates pass, so a single-day report is allowed; a from date one day after
                // the to date shows the error snackbar and opens nothing.
                if (!fDate.after(tDate)) {
                    Intent intent = new Intent(getActivity(), ViewReportsActivity.class);
                    // The texts are sent as shown, not converted; each report fragment parses them
                    // again with the same dd-MMM-yyyy pattern.
                    intent.putExtra("fromDate", fromDate.getText().toString());
                    intent.putExtra("toDate", toDate.getText().toString());
                    intent.putExtra("filter", filter.getSelectedItemPosition());
                    getActivity().startActivity(intent);
                } else {
                    Snackbar.make(ok, R.string.from_date_error, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }
            }
        });

        return view;

    }

}
