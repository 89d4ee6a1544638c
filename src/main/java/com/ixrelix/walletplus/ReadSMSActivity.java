/*
 * Scans the SMS inbox for bank-style messages and lists the amounts it finds in a multi-choice
 * dialog. Tapping readSMS queries the inbox newest first. It keeps messages from 9-character
 * senders whose lowercased body mentions a transaction, txn, credit or debit, and takes the first
 * token starting with rs or inr. Each hit becomes a line built from the sender, usually the date,
 * and the amount. Ticked rows are tracked by index in mSelectedItems; both buttons just dismiss
 * the dialog.
 */
package com.ixrelix.walletplus;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ReadSMSActivity extends AppCompatActivity {

    TextView readSMS;
    TextView smsContent;
    /**
     * Holds indexes into the expenses array, not the strings; it is cleared before each dialog so
     * indexes from an earlier scan do not carry over.
     */
    ArrayList<Integer> mSelectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_sms);

        readSMS = (TextView) findViewById(R.id.read_sms);
        smsContent = (TextView) findViewById(R.id.sms_content);
        mSelectedItems = new ArrayList();  // Where we track the selected items
        readSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsContent.setText("");
                // Reading this provider needs the READ_SMS permission; sorting by date descending
                // lists the newest messages first.
                String uri = "content://sms/inbox";
                Uri inboxURI = Uri.parse(uri);
                // The column order fixes the cursor indexes used below: 1 is address, 2 is date, 3
                // is body.
                String[] reqCols = new String[]{"_id", "address", "date", "body"};

                ContentResolver cr = getContentResolver();
                Cursor c = cr.query(inboxURI, reqCols, null, null, "date DESC");
                ArrayList<String> items = new ArrayList<String>();

                while (c.moveToNext()) {
                    // The body is lowercased once, so the keyword and prefix checks below are
                    // case-insensitive.
                    String smsBody = c.getString(3).toLowerCase();
                    String smsFrom = c.getString(1);
                    // The date column holds epoch milliseconds.
                    Date smsDate = new Date(c.getLong(2));
                    SimpleDateFormat sdf =
                            new SimpleDateFormat("MM/dd/yyyy",Locale.US);
                    String date = sdf.format(smsDate);
                    // Each pattern's trailing dot matches any one character, so "debit." matches
                    // "debited" or "debit " but not a body that ends right at "debit"; the sender
                    // must be exactly 9 characters long.
                    if((smsFrom.length()==9) && (Pattern.compile("transaction.").matcher(smsBody).find() || Pattern.compile("txn.").matcher(smsBody).find() || Pattern.compile("credit.").matcher(smsBody).find() || Pattern.compile("debit.").matcher(smsBody).find())) {
                        // Splitting on runs of whitespace turns "rs.500 debited from a/c" into
                        // rs.500, debited, from, a/c.
                        String msg[] = smsBody.split("\\s+");
                        for (int i = 0; i < msg.length; i++) {
                            // The amount follows the currency word unless it is attached to it
                            String next = i + 1 < msg.length ? msg[i + 1] : "";
                            if (msg[i].length() >= 3) {
                                // Worked cases: "rs.500" (6 chars, longer than 4) is added whole,
                                // giving sender-date-rs.500, while "inr" or "rs." is joined with
                                // the following word, giving sender-date inr 500. Any token that
                                // starts with rs or inr qualifies, not only exact currency words.
                                if (msg[i].substring(0, 2).equals("rs") || msg[i].substring(0, 3).equals("inr")) {
                                    if (msg[i].length() > 4) {
                                        items.add(smsFrom + "-" + date + "-" + msg[i]);
                                    } else {
                                        items.add(smsFrom + "-" + date + " " + msg[i] + " " + next);
                                    }
                                    // Moving i to the end stops the scan, so each message adds at
                                    // most one entry, taken from the first currency token.
                                    i = msg.length;
                                }
                            } else if (msg[i].length() == 2) {
                                // A bare two-letter "rs" token is paired with the following word,
                                // and unlike the branch above, the entry carries no date.
                                if (msg[i].substring(0, 2).equals("rs")) {
                                    if (msg[i].length() > 4) {
                                        items.add(smsFrom + "-" + msg[i]);
                                    } else {
                                        items.add(smsFrom + "-" + msg[i] + " " + next);
                                    }
                                    i = msg.length;
                                }
                            }
                        }
                    }
                }
                // Closed after the loop, since items already holds copies of every string that is
                // needed.
                c.close();
                // The dialog API takes an array, so the list is copied index for index; these
                // positions are what the multi-choice callback reports as which.
                final CharSequence[] expenses = new CharSequence[items.size()];
                for(int i=0;i<items.size();i++){
                    expenses[i]=items.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ReadSMSActivity.this);
                mSelectedItems.clear();  // Where we track the selected items
                builder.setTitle(getResources().getString(R.string.delete_udf_fields))
                        // Specify the list array, the items to be selected by default (null for none),
                        // and the listener through which to receive callbacks when items are selected
                        .setMultiChoiceItems(expenses, null,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which,
                                                        boolean isChecked) {
                                        // which is the tapped row's index in expenses.
                                        if (isChecked) {
                                            // If the user checked the item, add it to the selected items
                                            mSelectedItems.add(which);
                                        } else if (mSelectedItems.contains(which)) {
                                            // Else, if the item is already in the array, remove it
                                            for (int i = 0; i < mSelectedItems.size(); i++) {
                                                // get(i) unboxes, so == compares values, and
                                                // remove(int) removes by position rather than by
                                                // value.
                                                if (mSelectedItems.get(i) == which) {
                                                    mSelectedItems.remove(i);
                                                }
                                            }
                                        }
                                    }
                                })
                        // Set the action buttons
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // Closing with OK leaves the ticks in mSelectedItems until the next
                            // scan clears them.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
