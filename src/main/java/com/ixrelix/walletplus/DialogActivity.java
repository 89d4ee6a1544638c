/*
 * Builds a list of ViewWalletField rows for one item, shows them through ViewWalletFieldAdapter,
 * and deletes on OK. Only one of the fields transaction and record is filled per launch, and the
 * OK handler picks the delete call by which one is set, so the two branches of onCreate must keep
 * that split.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms and deletes one item: with extra flag 1 the transaction whose uid is given
 * (RecentTransactionAdapter), otherwise the record at itemPosition of the category at position
 * (ViewCategoryAdapter). The item is shown field by field before the delete.
 */
public class DialogActivity extends AppCompatActivity {
    WalletDatabaseHandler db;
    WalletData record;
    WalletTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        db = new WalletDatabaseHandler(this);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        ArrayList<ViewWalletField> fields = new ArrayList<>();
        if (intent.getIntExtra("flag", 0) == 1) {
            int uid = intent.getIntExtra("uid", 0);
            // Scans the list returned for these arguments one by one; if several entries share the
            // uid, the last one wins.
            List<WalletTransaction> transactions = db.getTransaction(0, "", "", "", 0);
            for (int i = 0; i < transactions.size(); i++) {
                if (transactions.get(i).getUid() == uid)
                    transaction = transactions.get(i);
            }
            title.setText(getResources().getString(R.string.delete) + " " + transaction.getCategory());
            // Transaction fields all pass 0 as the third argument, where record fields pass their
            // lock digit.
            fields.add(new ViewWalletField(getResources().getString(R.string.type), transaction.getType(), 0));
            fields.add(new ViewWalletField(getResources().getString(R.string.value), transaction.getCurrency() + " " + transaction.getValue(), 0));
            fields.add(new ViewWalletField(getResources().getString(R.string.category), transaction.getCategory(), 0));
            fields.add(new ViewWalletField(getResources().getString(R.string.account), transaction.getAccount(), 0));
            fields.add(new ViewWalletField(getResources().getString(R.string.date), transaction.getDate(), 0));
            fields.add(new ViewWalletField(getResources().getString(R.string.notes), transaction.getNotes(), 0));
        } else {
            // position indexes getCategories(""), itemPosition that category's records
            String category = db.getCategories("").get(intent.getIntExtra("position", 0)).getName();
            record = db.getContent(category).get(intent.getIntExtra("itemPosition", 0));
            // The record is a pipe-separated list of name/value pairs, and the pipe is escaped
            // because split takes a regex. For "Name|Bank|Number|12", data[1] is "Bank", which
            // becomes the title.
            String[] data = record.getData().split("\\|");
            String lockType = record.getLockType();
            title.setText(getResources().getString(R.string.delete) + " " + data[1]);
            // Name/value pairs; pair i takes lock digit i
            for (int i = 0; i + 1 < data.length; i = i + 2) {
                // The loop bound drops an unpaired last element, so five items give two rows. With
                // lockType "01", the first pair gets digit 0 and the second gets digit 1.
                fields.add(new ViewWalletField(data[i], data[i + 1], Character.getNumericValue(lockType.charAt(i / 2))));
            }
        }
        ListView fieldList = (ListView) findViewById(R.id.field_list);
        fieldList.setAdapter(new ViewWalletFieldAdapter(this, R.layout.view_category_details_list_item, fields));
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A transaction is set only on the flag 1 path, so null here means a record was
                // shown.
                if (transaction != null) {
                    db.deleteTransaction(transaction);
                    // The transaction lists and their page titles reload on resume
                    WalletPlusTools.resumeFlag = true;
                } else
                    db.deleteContent(record);
                finish();
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without touching the database or resumeFlag.
                finish();
            }
        });
    }
}
