/*
 * Shows a paged report of transactions between two dates taken from the starting intent. The dates
 * arrive as day, month abbreviation and year text and are rewritten as year-month-day strings for
 * the database query. Only the number of matching transactions goes to ReportsPagerAdapter.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewReportsActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    ReportsPagerAdapter mReportsPagerAdapter;
    ViewPager mViewPager;
    String fromDate, toDate;
    SimpleDateFormat sdf, insertFormat;
    private List<WalletTransaction> transactions;
    private WalletDatabaseHandler db;
    String minDate, maxDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reports);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.view_report));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));
        Intent intent = getIntent();
        fromDate = intent.getStringExtra("fromDate");
        toDate = intent.getStringExtra("toDate");
        // Locale.US keeps month abbreviations parsed in English whatever the device locale is.
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date fDate = sdf.parse(fromDate);
            Date tDate = sdf.parse(toDate);

            minDate = insertFormat.format(fDate);
            maxDate = insertFormat.format(tDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        db = new WalletDatabaseHandler(ViewReportsActivity.this);
        transactions = db.getTransaction(2, "", minDate, maxDate, 1);
        // Only the count of transactions is handed over; the loaded list itself stays in this
        // activity.
        mReportsPagerAdapter = new ReportsPagerAdapter(getSupportFragmentManager(), ViewReportsActivity.this, transactions.size());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mReportsPagerAdapter);
    }
}
