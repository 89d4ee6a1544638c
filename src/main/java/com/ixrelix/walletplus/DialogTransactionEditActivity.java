/*
 * Loads a transaction by uid, copies its fields into the form, and saves a new WalletTransaction
 * with the same uid and currency through updateTransaction. Dates pass through two formats: the
 * stored yyyy-MM-dd text is shown as dd-MMM-yyyy and parsed back on save. The type radios drive
 * setCategories, which reloads the category spinner from getExpenseCategories. The account spinner
 * is built once, in onCreate.
 */
package com.ixrelix.walletplus;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits the transaction whose uid it is given: value, type, category, account, date and notes.
 * Saving writes it back, sets WalletPlusTools.resumeFlag so the lists refresh, and finishes.
 */
public class DialogTransactionEditActivity extends AppCompatActivity {
    WalletDatabaseHandler db;
    WalletTransaction transaction;
    RadioButton radioExpense;
    RadioButton radioIncome;
    EditText transactionValue;
    EditText transactionNotes;
    Spinner spinnerCategory;
    Spinner spinnerAccount;
    TextView transactionDate;
    // Shown as dd-MMM-yyyy, stored as yyyy-MM-dd, as on the form.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    SimpleDateFormat insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_transaction_edit);
        radioExpense = (RadioButton) findViewById(R.id.radio_expense);
        radioIncome = (RadioButton) findViewById(R.id.radio_income);
        transactionValue = (EditText) findViewById(R.id.transaction_value);
        transactionNotes = (EditText) findViewById(R.id.expense_notes);
        spinnerCategory = (Spinner) findViewById(R.id.spinner_category);
        spinnerAccount = (Spinner) findViewById(R.id.spinner_account);
        transactionDate = (TextView) findViewById(R.id.transaction_date);
        db = new WalletDatabaseHandler(this);

        int uid = getIntent().getIntExtra("uid", 0);
        // Scans the list for the uid; if more than one entry matches, the last one wins.
        List<WalletTransaction> transactions = db.getTransaction(0, "", "", "", 0);
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).getUid() == uid)
                transaction = transactions.get(i);
        }

        transactionValue.setText(transaction.getValue());
        transactionNotes.setText(transaction.getNotes());
        String date = transaction.getDate();
        try {
            // Locale.US keeps the month abbreviation in English, so display and parse agree
            // whatever the device language.
            date = sdf.format(insertFormat.parse(date));
        } catch (ParseException e) {
            // If the stored text is not yyyy-MM-dd, it is shown unchanged.
            e.printStackTrace();
        }
        transactionDate.setText(date);
        transactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever the picker writes here must parse as dd-MMM-yyyy, or saving keeps the
                // stored date.
                WalletPlusTools.displayCalendar(DialogTransactionEditActivity.this, transactionDate);
            }
        });

        // The type is compared with the current language's income string, ignoring case and outer
        // spaces; any other text counts as expense.
        boolean income = transaction.getType().trim().equalsIgnoreCase(getResources().getString(R.string.income).trim());
        radioIncome.setChecked(income);
        radioExpense.setChecked(!income);
        setCategories(income ? 1 : 0);
        View.OnClickListener typeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding on every radio click also re-selects the transaction's original
                // category when the new type lists it, and otherwise the first entry.
                setCategories(radioIncome.isChecked() ? 1 : 0);
            }
        };
        radioExpense.setOnClickListener(typeListener);
        radioIncome.setOnClickListener(typeListener);

        // The accounts as the form lists them: cash, the records of categories 1 and 2, others.
        List<String> accounts = new ArrayList<>();
        accounts.add(getResources().getString(R.string.cash));
        List<WalletCategory> categories = db.getCategories("");
        for (int c = 1; c <= 2; c++) {
            List<WalletData> content = db.getContent(categories.get(c).getName());
            for (int i = 0; i < content.size(); i++) {
                // Each record's account name is field 1 of its pipe-separated data.
                accounts.add(content.get(i).getData().split("\\|")[1]);
            }
        }
        accounts.add(getResources().getString(R.string.others));
        spinnerAccount.setAdapter(spinnerAdapter(accounts));
        // indexOf gives -1 for an account that is no longer listed, and Math.max turns that into
        // 0, the cash entry.
        spinnerAccount.setSelection(Math.max(0, accounts.indexOf(transaction.getAccount())));

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = transactionValue.getText().toString();
                // Only a blank or all-space value is refused, and the text is saved untrimmed. The
                // snackbar is anchored on the notes field.
                if (value.trim().equals("")) {
                    Snackbar.make(transactionNotes, R.string.value_error_message, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                    return;
                }
                String date = transaction.getDate();
                try {
                    // Converts the shown dd-MMM-yyyy text back to yyyy-MM-dd; if parsing fails,
                    // the stored date read above is kept.
                    date = insertFormat.format(sdf.parse(transactionDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The type is stored as the localized string, which is what the comparison on
                // opening expects.
                String type = getResources().getString(radioIncome.isChecked() ? R.string.income : R.string.expense);
                // The selected spinner items are saved as their text, and the value is saved as
                // typed.
                db.updateTransaction(new WalletTransaction(transaction.getUid(), type, transaction.getCurrency(), value,
                        String.valueOf(spinnerCategory.getSelectedItem()), String.valueOf(spinnerAccount.getSelectedItem()),
                        date, transactionNotes.getText().toString()));
                WalletPlusTools.resumeFlag = true;
                finish();
            }
        });
    }

    /**
     * Fills the category spinner with the categories of the type (0 expense, 1 income), keeping
     * the transaction's own category selected when it is among them.
     */
    private void setCategories(int type) {
        List<WalletExpenseCategory> expenseCategories = db.getExpenseCategories(type);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < expenseCategories.size(); i++) {
            names.add(expenseCategories.get(i).getName());
        }
        spinnerCategory.setAdapter(spinnerAdapter(names));
        // As with accounts, a category missing from the list selects index 0.
        spinnerCategory.setSelection(Math.max(0, names.indexOf(transaction.getCategory())));
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        // Both spinners share this plain adapter with the platform's spinner layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
