/*
 * Records an income or expense entry, and manages user-added categories and date-range deletion of
 * transactions. onCreateView reads every widget into fields and fills the category spinner from
 * the database according to the expense/income radio choice. It also fills the account spinner
 * from stored entries, picks a currency label from the network country and attaches all listeners.
 * The save listener converts the shown date to storage format, writes a WalletTransaction through
 * WalletDatabaseHandler, resets the form and asks the host ViewPager's adapter to refresh. The
 * options menu and the floating button open dialogs that delete categories, delete transactions or
 * add a category, and the add and delete category dialogs rebuild the category spinner from the
 * main radio state. The date formats, the database handler and the widget fields are created in
 * onCreateView, and all listeners and menu actions depend on them.
 */
package com.ixrelix.walletplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Widgets and lists are kept as fields so the anonymous listeners can read and replace them after
 * onCreateView has returned.
 */
public class AddTransactionFragment extends Fragment {
    /**
     * Created once per view creation; every read and write on this screen goes through this
     * handler.
     */
    WalletDatabaseHandler db;
    TextView transactionDate;
    RadioButton radioExpense;
    RadioButton radioIncome;
    EditText transactionValue;
    EditText transactionNotes;
    Spinner spinnerCategory;
    Spinner spinnerAccount;
    /**
     * Rows behind the category spinner; it is always replaced together with expenseCategoryNames
     * so that spinner position n names row n.
     */
    List<WalletExpenseCategory> expenseCategories;
    List<String> expenseCategoryNames;
    List<WalletCategory> categories;
    /**
     * Reused as scratch for the two account lookups, so after onCreateView it holds only the rows
     * of the second lookup.
     */
    List<WalletData> content;
    /**
     * Account spinner entries in order: cash, names from the first lookup, names from the second
     * lookup, then others; index 0 is cash, which the reset after saving selects.
     */
    List<String> expenseAccounts;
    ViewPager viewPager;
    /**
     * Display format for every date field on this screen; the save and delete handlers parse these
     * fields back with the same pattern.
     */
    private SimpleDateFormat sdf;
    /**
     * Storage format with numeric year, month and day, used for values passed to the database;
     * Locale.US keeps month text and digits independent of the device language.
     */
    private SimpleDateFormat insertFormat;
    TextView ok;
    ImageView calculator;
    private TextView currency;
    /**
     * Kept only when the telephony lookup throws; otherwise it is overwritten with the network's
     * ISO code.
     */
    String countryCode = "IN";
    /**
     * Storage-format date of the latest save, recomputed from the date field just before each
     * insert.
     */
    String convertedDate;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AddTransactionFragment() {
    }


    /**
     * Inflates the layout, binds widgets, then loads data and attaches listeners; the formats and
     * db are created before anything that uses them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_transaction, container, false);
        // Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        spinnerCategory = (Spinner) rootView.findViewById(R.id.spinner_category);
        spinnerAccount = (Spinner) rootView.findViewById(R.id.spinner_account);
        radioIncome = (RadioButton) rootView.findViewById(R.id.radio_income);
        radioExpense = (RadioButton) rootView.findViewById(R.id.radio_expense);
        transactionDate = (TextView) rootView.findViewById(R.id.transaction_date);
        transactionValue = (EditText) rootView.findViewById(R.id.transaction_value);
        transactionNotes = (EditText) rootView.findViewById(R.id.expense_notes);
        currency = (TextView) rootView.findViewById(R.id.currency);
        ok = (TextView) rootView.findViewById(R.id.add_transaction);
        // Looked up on the host activity rather than rootView, because the pager lives in the
        // activity layout, which must contain R.id.pager.
        viewPager = (ViewPager) getActivity().findViewById(R.id.pager);
        calculator = (ImageView) rootView.findViewById(R.id.calculator);
        db = new WalletDatabaseHandler(getActivity());
        expenseAccounts = new ArrayList<>();

        // The field starts at today; the save handler parses whatever text it holds at click time,
        // including a date picked through displayCalendar.
        transactionDate.setText(sdf.format(Calendar.getInstance().getTime()));
        convertedDate = insertFormat.format(Calendar.getInstance().getTime());
        // AddTransactionActivity brings an SMS's amount and message (flag 1); they are used once.
        if (getActivity().getIntent().getIntExtra("flag", 0) == 1) {
            transactionValue.setText(getActivity().getIntent().getStringExtra("amount"));
            transactionNotes.setText(getActivity().getIntent().getStringExtra("message"));
            getActivity().getIntent().removeExtra("flag");
        }

        transactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save parses this field with sdf, so any text placed here must follow dd-MMM-yyyy
                // or the save shows the error snackbar.
                WalletPlusTools.displayCalendar(getActivity(),transactionDate);

            }
        });

        // category type: 0 = expense, 1 = income
        if (radioExpense.isChecked()) {
            expenseCategories = db.getExpenseCategories(0);
        } else {
            expenseCategories = db.getExpenseCategories(1);
        }

        // Names are copied in row order, keeping spinner positions aligned with expenseCategories.
        expenseCategoryNames = new ArrayList<>();
        for (int i = 0; i < expenseCategories.size(); i++) {
            expenseCategoryNames.add(expenseCategories.get(i).getName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseCategoryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);

        // Only entries 1 and 2 of this list are read, so it must hold at least three categories,
        // and each data string needs at least two "|"-separated fields.
        categories = db.getCategories("");
        content = db.getContent(categories.get(1).getName());

        // Cash is added before and others after the stored account names.
        expenseAccounts.add(getActivity().getResources().getString(R.string.cash));

        // the account name is the second "|"-separated field of each entry
        for(int i=0;i<content.size();i++){
            expenseAccounts.add(content.get(i).getData().split("\\|")[1]);
        }

        content = db.getContent(categories.get(2).getName());

        for(int i=0;i<content.size();i++){
            expenseAccounts.add(content.get(i).getData().split("\\|")[1]);
        }

        expenseAccounts.add(getActivity().getResources().getString(R.string.others));

        ArrayAdapter<String> accountsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseAccounts);
        accountsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAccount.setAdapter(accountsAdapter);

        // Relists expense categories only when this button ends up checked; the reset after saving
        // triggers this listener through callOnClick.
        radioExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radioExpense.isChecked()) {
                    expenseCategories = db.getExpenseCategories(0);
                    expenseCategoryNames = new ArrayList<>();
                    for (int i = 0; i < expenseCategories.size(); i++) {
                        expenseCategoryNames.add(expenseCategories.get(i).getName());
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseCategoryNames);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCategory.setAdapter(dataAdapter);
                }
            }
        });

        // Unlike the expense listener, this one reloads without checking whether the button is
        // checked.
        radioIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expenseCategories = db.getExpenseCategories(1);
                expenseCategoryNames = new ArrayList<>();
                for (int i = 0; i < expenseCategories.size(); i++) {
                    expenseCategoryNames.add(expenseCategories.get(i).getName());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseCategoryNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCategory.setAdapter(dataAdapter);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is read when the button is clicked, so edits made after the form was
                // built are included.
                String value = transactionValue.getText().toString();
                // String.valueOf turns an empty selection, such as a spinner with no items, into
                // the text "null" instead of throwing.
                String category = String.valueOf(spinnerCategory.getSelectedItem());
                String account = String.valueOf(spinnerAccount.getSelectedItem());
                String tDate = transactionDate.getText().toString();
                String notes = transactionNotes.getText().toString();
                // The stored currency is the label's current text: the country-based symbol or one
                // picked in the currency dialog.
                String currencySymbol = currency.getText().toString();

                String type;
                // The type is stored as the localized resource string, so a saved row carries the
                // wording of the device language at save time.
                if(radioExpense.isChecked()){
                    type = getActivity().getResources().getString(R.string.expense);
                }else{
                    type = getActivity().getResources().getString(R.string.income);
                }

                // Only blank input is rejected; any other text, numeric or not, is stored as
                // typed.
                if (value.trim().equals("")) {
                    Snackbar.make(transactionNotes, R.string.value_error_message, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                } else {
                    try {

                        // The display text is parsed and reformatted into the storage pattern;
                        // text that does not match dd-MMM-yyyy throws ParseException, which skips
                        // the insert.
                        Date d = sdf.parse(transactionDate.getText().toString());
                        convertedDate = insertFormat.format(d);

                        WalletTransaction transaction = new WalletTransaction(1, type, currencySymbol, value, category,account,
                                convertedDate, notes);
                        db.addTransaction(transaction);
                        Snackbar.make(transactionNotes, R.string.data_added, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    } catch (ParseException e) {
                        Snackbar.make(transactionNotes, R.string.error, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    }

                    // The reset runs after both a save and a parse failure; the click relists the
                    // expense categories.
                    radioExpense.setChecked(true);
                    radioExpense.callOnClick();
                    transactionValue.setText("");
                    // Position 0 is cash in the account list and the first entry of the freshly
                    // relisted expense categories.
                    spinnerCategory.setSelection(0);
                    spinnerAccount.setSelection(0);
                    transactionDate.setText(sdf.format(Calendar.getInstance().getTime()));
                    transactionNotes.setText("");

                    // Tells the pager adapter its data changed so the pager re-checks its pages
                    // after the insert.
                    viewPager.getAdapter().notifyDataSetChanged();
                }
            }
        });

        // Built once per view and captured by the currency dialog, so every opening of the dialog
        // reuses this list.
        final ArrayList<String> currencies = new ArrayList<>();
        String[] currencyNames = getActivity().getResources().getStringArray(R.array.currency_names);

        for(int i=0;i<currencyNames.length;i++){
            // Each resource entry must be "code|name"; an entry "ABC|Alpha" is listed as "(ABC)
            // Alpha", the shape the click handler relies on to recover the code.
            String item = "("+currencyNames[i].split("\\|")[0]+") " + currencyNames[i].split("\\|")[1];
            currencies.add(item);
        }

        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception falls back to the default code; an empty or lowercase ISO result from
            // the network is passed to getCurrencySymbol unchanged.
            countryCode = tm.getNetworkCountryIso();
        }catch(Exception e){
            countryCode = "IN";
        }

        currency.setText(WalletPlusTools.getCurrencySymbol(getActivity(),countryCode));

        currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog and adapter are made on each click, so a filter typed in an earlier
                // dialog does not carry over.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_choose_currency);
                dialog.setTitle(getActivity().getResources().getString(R.string.select_currency));

                EditText searchText = (EditText) dialog.findViewById(R.id.search_text);
                ListView searchResults = (ListView) dialog.findViewById(R.id.search_results);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, currencies);

                searchResults.setAdapter(adapter);

                searchText.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    public void onTextChanged(CharSequence s, int start, int count, int after) {
                        // ArrayAdapter's built-in filter keeps items whose text, or a
                        // space-separated word in it, starts with the typed text, ignoring case.
                        adapter.getFilter().filter(s);
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });

                searchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The code is read from the clicked row's text, not from currencies by
                        // position, because filtering changes which item sits at each position.
                        TextView item = (TextView) view.findViewById(android.R.id.text1);
                        // items look like "(XXX) name"; take the three-letter code
                        String code = item.getText().toString().substring(1,4);
                        currency.setText(Currency.getInstance(code).getSymbol(Locale.US));
                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        });

        calculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletPlusTools.displayCalculator(getActivity(),transactionValue);
            }
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Tints the add-category button; its click opens the add-category dialog.
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.blue)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addExpenseCategoryItem();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_expense_manager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true so the framework stops dispatching the item; other ids are
        // passed to the superclass.
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_delete_expense_category) {
            // 0 selects expense and 1 income categories, matching the type values used with
            // getExpenseCategories throughout this class.
            deleteExpenseCategoryitem(0);
            result = true;
        }else if (id == R.id.action_delete_income_category) {
            deleteExpenseCategoryitem(1);
            result = true;
        }else if (id == R.id.action_delete_transactions) {
            deletetransactions();
            result = true;
        }else if (id == R.id.action_currency_convert){
            WalletPlusTools.currencyConvertor(getActivity(),Currency.getInstance("USD").getSymbol(Locale.US),Currency.getInstance("INR").getSymbol(Locale.US),"1.00",0,null,null,currency,transactionValue);
            result = true;
        } else if (id == R.id.action_read_sms) {
            startActivity(new Intent(getActivity(), ReadSMSActivity.class));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Shows a dialog with two date fields, both preset to today, and on OK deletes every
     * transaction the database returns for that range.
     */
    private void deletetransactions() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_delete_transactions, null);

        final TextView fromDate = (TextView) view.findViewById(R.id.from_date);
        final TextView toDate = (TextView) view.findViewById(R.id.to_date);
        // Both fields start at today, so confirming without changes passes the from/to check
        // below.
        fromDate.setText(sdf.format(Calendar.getInstance().getTime()));
        toDate.setText(sdf.format(Calendar.getInstance().getTime()));

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletPlusTools.displayCalendar(getActivity(),fromDate);
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletPlusTools.displayCalendar(getActivity(),toDate);
            }
        });


        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.delete_transactions_between))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    // Storage-format bounds, assigned only after both date fields have parsed.
                    public String maxDate;
                    public String minDate;

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Defaults of now let the comparison below run even when parsing throws.
                        Date fDate = Calendar.getInstance().getTime();
                        Date tDate = Calendar.getInstance().getTime();

                        try {
                            fDate = sdf.parse(fromDate.getText().toString());
                            tDate = sdf.parse(toDate.getText().toString());

                            minDate = insertFormat.format(fDate);
                            maxDate = insertFormat.format(tDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Equal dates pass this check, so the same day may be chosen for both
                        // fields; a from date later than the to date deletes nothing and shows an
                        // error.
                        if(!fDate.after(tDate)) {
                            // Rows are fetched first and then deleted one at a time, so the
                            // message counts the rows this query returned.
                            List<WalletTransaction> transactions = db.getTransaction(2, "", minDate, maxDate,0);
                            for (int i = 0; i < transactions.size(); i++) {
                                db.deleteTransaction(transactions.get(i));
                            }

                            // With three rows deleted the message reads "3 " followed by the
                            // localized transactions_deleted text.
                            String notify = Integer.toString(transactions.size()) + " " + getActivity().getResources().getString(R.string.transactions_deleted);

                            Snackbar.make(transactionNotes, notify, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();

                        }else{
                            Snackbar.make(transactionNotes, R.string.from_date_error, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();
                        }

                        // Runs on both branches, so the pager refreshes whether or not rows were
                        // removed.
                        viewPager.getAdapter().notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Lists only the user-added categories of the given type in a multi-choice dialog and deletes
     * the checked ones on OK.
     */
    private void deleteExpenseCategoryitem(final int type) {

        // Taken before the dialog opens; checked positions are mapped back into this same list, so
        // they cannot drift if the database changes meanwhile.
        final List<WalletExpenseCategory> expenseCategoriesInner = db.getExpenseCategories(type);

        // Holds dialog positions counted from 0 within fieldList, not indexes into
        // expenseCategoriesInner.
        final ArrayList<Integer> mSelectedItems = new ArrayList<>();
        final int baseCount;

        // the first baseCount categories are built in; only the rest can be deleted
        if(type == 0){
            baseCount = getResources().getStringArray(R.array.expense_category).length;
        }else{
            baseCount = getResources().getStringArray(R.array.income_category).length;
        }

        // Example: with five built-in names and seven stored categories, fieldList gets two
        // entries, and dialog position 1 maps to category index 6.
        if(expenseCategoriesInner.size() > baseCount) {
            String[] fieldList = new String[expenseCategoriesInner.size() - baseCount];

            for (int i = baseCount; i < expenseCategoriesInner.size(); i++) {
                fieldList[i - baseCount] = expenseCategoriesInner.get(i).getName();
            }

            new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.delete_user_defined_category))
                    .setMultiChoiceItems(fieldList, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    if (isChecked) {
                                        mSelectedItems.add(which);
                                    } else {
                                        // remove(int) removes by index here; remove(Object) would
                                        // instead search for the value.
                                        for (int i = 0; i < mSelectedItems.size(); i++) {
                                            // The Integer from the list is unboxed for this
                                            // comparison, so values compare by number rather than
                                            // by object.
                                            if (mSelectedItems.get(i) == which) {
                                                mSelectedItems.remove(i);

                                            }
                                        }
                                    }
                                }
                            })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for(int i=0;i<mSelectedItems.size();i++) {
                                // Adding baseCount turns each dialog position back into its index
                                // in expenseCategoriesInner.
                                db.deleteExpenseCategory(expenseCategoriesInner.get(mSelectedItems.get(i)+baseCount));
                            }

                            // The spinner is rebuilt for the type chosen on the main form, which
                            // may differ from the type whose categories were just deleted.
                            if(radioExpense.isChecked()) {
                                expenseCategories = db.getExpenseCategories(0);
                            }else{
                                expenseCategories = db.getExpenseCategories(1);
                            }
                            expenseCategoryNames = new ArrayList<>();
                            for (int i = 0; i < expenseCategories.size(); i++) {
                                expenseCategoryNames.add(expenseCategories.get(i).getName());
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseCategoryNames);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerCategory.setAdapter(dataAdapter);

                            Snackbar.make(transactionNotes, R.string.category_deleted_successfully, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            // Shown when the stored list holds no more entries than the built-in names for this
            // type.
            Snackbar.make(transactionNotes, R.string.no_user_defined_categories, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    /**
     * Asks for a name and a type, rejects blank or duplicate names, stores the new category and
     * rebuilds the category spinner.
     */
    private void addExpenseCategoryItem() {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_add_expense_category, null);

        final EditText editText = (EditText) view.findViewById(R.id.edit_field_name);
        final RadioButton rbExpense = (RadioButton) view.findViewById(R.id.rb_expense);
        final RadioButton button = (RadioButton) view.findViewById(R.id.rb_income);

        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.add_new_category))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        int type;
                        // The type comes from the dialog's own radio buttons, independent of the
                        // main form's radio state.
                        if(rbExpense.isChecked()){
                            type = 0;
                        }else{
                            type = 1;
                        }

                        String titleName = editText.getText().toString();
                        titleName = titleName.trim();

                        // Loaded up front so the duplicate test compares only against categories
                        // of the chosen type.
                        List<WalletExpenseCategory> categories = db.getExpenseCategories(type);

                        if(titleName.equals("")){
                            Snackbar.make(transactionNotes, R.string.category_title_blank, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();
                        }else {
                            boolean flag = true;
                            for (int i = 0; i < categories.size(); i++) {
                                // Stored names are trimmed and compared ignoring case, so " Food "
                                // and "food" count as the same; each match shows the snackbar, and
                                // one match blocks the insert.
                                if (categories.get(i).getName().trim().equalsIgnoreCase(titleName)) {
                                    Snackbar.make(transactionNotes, R.string.category_title_exists, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                    flag =  false;
                                }
                            }

                            if (flag) {
                                db.addExpenseCategory(new WalletExpenseCategory(1, titleName, type));

                                // As in the delete dialog, the spinner follows the main form's
                                // radio state, so a category of the other type appears only after
                                // switching.
                                if(radioExpense.isChecked()) {
                                    expenseCategories = db.getExpenseCategories(0);
                                }else{
                                    expenseCategories = db.getExpenseCategories(1);
                                }
                                expenseCategoryNames = new ArrayList<>();
                                for (int i = 0; i < expenseCategories.size(); i++) {
                                    expenseCategoryNames.add(expenseCategories.get(i).getName());
                                }

                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, expenseCategoryNames);
                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinnerCategory.setAdapter(dataAdapter);

                                Snackbar.make(transactionNotes, R.string.category_added_successfully, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.action, null).show();
                            }
                            // Dismisses the dialog after a duplicate is reported or a category is
                            // added; a blank name takes the branch above instead.
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
