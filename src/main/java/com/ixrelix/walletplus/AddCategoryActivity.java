/*
 * Shows an entry form for one existing category and saves what the user types as a new record of
 * that category. onCreate reads the category at the intent's position, builds one label view and
 * one input view per stored field, and adds them to the layout. The floating button opens a dialog
 * that inserts extra user-defined fields just before the last pair, and the delete menu action
 * removes chosen extra fields. inputTypeString and lockTypeString hold one digit per field and are
 * edited in step with those insertions and removals. The OK button walks the layout children in
 * order and stores the label/value pairs joined by "|" together with both digit strings.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddCategoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    LinearLayout layout;
    /**
     * Label and input views for the category's stored fields, in the order of fieldLabels; index i
     * of fieldNames pairs with index i of fieldValues.
     */
    ArrayList<WalletTextView> fieldNames;
    ArrayList<WalletEditText> fieldValues;
    /**
     * Label and input views for fields added on this screen through the add-field dialog, kept in
     * add order so a list index matches a row in the delete dialog.
     */
    ArrayList<WalletTextView> udfFieldNames;
    ArrayList<WalletEditText> udfFieldValues;
    /**
     * Indices of rows ticked in the delete dialog; cleared each time that dialog opens.
     */
    ArrayList<Integer> mSelectedItems;
    WalletDatabaseHandler db;

    /**
     * One decimal digit per field giving its input kind; the add-field dialog writes 1, 2 or 4 for
     * text, number or date, and the string is saved with the record.
     */
    String inputTypeString;
    /**
     * One digit per field, parallel to inputTypeString; the add-field dialog writes 1 when masking
     * is ticked and 0 otherwise.
     */
    String lockTypeString;

    /**
     * Child index at which the first extra field is inserted: the child count after onCreate adds
     * all stored pairs, minus 2, so extras go before the last pair. For three stored fields in a
     * layout holding only those six views it is 4.
     */
    int countViews;

    String[] fieldLabels;

    TextView ok;

    List<WalletCategory> categories;

    /**
     * Tag for the next extra label; its input gets udfTag + 1 and the counter then steps by 2, so
     * extras start at 50000 while stored fields use 0, 1, 2 and so on.
     */
    int udfTag = 50000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_add_category);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Index into the category list loaded below; defaults to 0 when the extra is absent, and
        // an index past the end of the list makes get throw.
        final int position = intent.getIntExtra("position", 0);

        layout = (LinearLayout) findViewById(R.id.wallet_add_category_layout);
        mSelectedItems = new ArrayList<>();
        fieldNames = new ArrayList<>();
        fieldValues = new ArrayList<>();
        udfFieldValues = new ArrayList<>();
        udfFieldNames = new ArrayList<>();

        db = new WalletDatabaseHandler(AddCategoryActivity.this);
        categories = db.getCategories("");
        // Cleared before the title watcher starts writing it, so a value left by an earlier screen
        // is not carried over.
        WalletPlusTools.title = "";
        getSupportActionBar().setTitle(getResources().getString(R.string.add) + " " + categories.get(position).getName());

        // Index into WalletPlusTools.actionbarColors, used for both the action bar and the
        // floating button; defaults to 1.
        int color = intent.getIntExtra("color", 1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(WalletPlusTools.actionbarColors[color])));

        inputTypeString = categories.get(position).getInputType();
        lockTypeString = categories.get(position).getLockType();

        // split takes a regular expression, so the pipe must be escaped; an unescaped "|" would
        // split between every character.
        fieldLabels = categories.get(position).getFields().split("\\|");

        // Label i gets tag i*2 and its input i*2+1. The input kind is the digit at position i of
        // inputTypeString, so that string needs at least as many digits as there are labels or
        // charAt or parseInt throws. The last constructor argument is 1 for the notes label, 2 for
        // the bill payment day label and 0 otherwise, matched trimmed and ignoring case.
        for (int i = 0; i < fieldLabels.length; i++) {
            fieldNames.add(new WalletTextView(this, i * 2, fieldLabels[i], 0));
            if (fieldLabels[i].trim().equalsIgnoreCase(getResources().getString(R.string.notes).trim())) {
                fieldValues.add(new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))), 1));
            } else if (fieldLabels[i].trim().equalsIgnoreCase(getResources().getString(R.string.bill_payment_day).trim())) {
                fieldValues.add(new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))), 2));
            } else {
                fieldValues.add(new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))), 0));
            }
        }

        // Views are added as label then input, so each field's two views sit next to each other
        // after any children the layout already had.
        for (int i = 0; i < fieldNames.size(); i++) {
            layout.addView(fieldNames.get(i));
            layout.addView(fieldValues.get(i));
            // Only the input under the title label mirrors each edit into WalletPlusTools.title.
            if (fieldNames.get(i).getLabel().trim().equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                fieldValues.get(i).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        WalletPlusTools.title = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }

        countViews = layout.getChildCount() - 2;

        ok = (TextView) findViewById(R.id.ok_add_category);
        // Sized to the stored field count; each extra field added later appends one empty entry so
        // the count stays matched.
        WalletPlusTools.initFieldValues(fieldNames.size());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletDatabaseHandler db = new WalletDatabaseHandler(AddCategoryActivity.this);

                String values = "";
                String label = "";
                String titleName = "";
                // A "|" in a label or value would shift the stored pairs, so such a save is refused.
                boolean separator = false;
                // Walks children in display order so extra fields are saved in their on-screen
                // position. label keeps the most recent label text, so each input pairs with the
                // label above it and the title input is found by that label. Example: Title
                // "Card", PIN empty, Notes "x" builds "Title|Card|PIN| |Notes|x|" before the
                // trailing pipe is cut.
                final int count = layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    final View v1 = layout.getChildAt(i);
                    if (v1 instanceof WalletTextView) {
                        WalletTextView labelView = (WalletTextView) v1;
                        label = labelView.getText().toString().trim();
                        separator |= label.contains("|");
                        values = values + label + "|";
                    }
                    if (v1 instanceof WalletEditText) {
                        WalletEditText valueView = (WalletEditText) v1;
                        if (label.equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                            titleName = valueView.getText().toString();
                        }
                        separator |= valueView.getText().toString().contains("|");
                        // An empty value is stored as a single space, so the joined string keeps
                        // one slot per field.
                        if (valueView.getText().toString().equals("")) {
                            values = values + " |";
                        } else {
                            values = values + valueView.getText().toString() + "|";
                        }
                    }
                }
                // A missing title is reported before a separator problem; in neither case is
                // anything saved or the screen closed.
                if (titleName.trim().equals("")) {
                    Snackbar.make(layout, R.string.title_error_message, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                } else if (separator) {
                    Snackbar.make(layout, R.string.separator_error_message, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                } else {
                    // Drops the last "|" so the string ends with the final value.
                    values = values.substring(0, values.length() - 1);
                    // The digit strings passed here already include any extra fields added or
                    // removed on this screen.
                    db.addContent(new WalletData(1, categories.get(position).getName(), values, inputTypeString, lockTypeString));
                    Snackbar.make(layout, R.string.data_added, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                    finish();
                }
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(
                (getResources().getColor(WalletPlusTools.actionbarColors[color]))));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategoryField();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = false;
        if (item.getItemId() == R.id.action_delete) {
            deleteCategoryField();
            returnFlag = true;
        } else {
            returnFlag = super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }

    /**
     * Opens a dialog asking for a field name, an input kind and a masking choice, then inserts the
     * new label/input pair before the last stored pair and updates both digit strings to match.
     */
    private void addCategoryField() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View fv = factory.inflate(R.layout.dialog_add_field, null);
        final EditText editText = (EditText) fv.findViewById(R.id.edit_field_name);
        final RadioButton rb_text = (RadioButton) fv.findViewById(R.id.rb_text);
        final RadioButton rb_number = (RadioButton) fv.findViewById(R.id.rb_number);
        final RadioButton rb_date = (RadioButton) fv.findViewById(R.id.rb_date);
        final CheckBox cb_lock = (CheckBox) fv.findViewById(R.id.field_masking);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.add_field))
                .setView(fv)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                boolean duplicateFields = false;

                                //Extract the selected input type from the radio button
                                int inputType = 1;
                                // Number maps to 2, date to 4, and anything else, including no
                                // radio checked, to 1.
                                if (rb_number.isChecked()) {
                                    inputType = 2;
                                } else if (rb_date.isChecked()) {
                                    inputType = 4;
                                } else {
                                    inputType = 1;
                                }

                                int lockType = 0;
                                if (cb_lock.isChecked()) {
                                    lockType = 1;
                                } else {
                                    lockType = 0;
                                }
                                String fName = editText.getText().toString();
                                fName = fName.trim();

                                // The name is compared trimmed and ignoring case against both
                                // stored and extra field names.
                                for (int i = 0; i < fieldNames.size(); i++) {
                                    if (fieldNames.get(i).getLabel().trim().equalsIgnoreCase(fName)) {
                                        duplicateFields = true;
                                    }
                                }
                                for (int i = 0; i < udfFieldNames.size(); i++) {
                                    if (udfFieldNames.get(i).getLabel().trim().equalsIgnoreCase(fName)) {
                                        duplicateFields = true;
                                    }
                                }
                                // A rejected name adds nothing and shows a message instead.
                                if (fName.equals("")) {
                                    Snackbar.make(layout, R.string.field_name_error_message, Snackbar.LENGTH_SHORT)
                                            .setAction("Action", null).show();
                                } else if (duplicateFields) {
                                    Snackbar.make(layout, R.string.field_name_exists, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                } else {
                                    // The label uses the text as typed, while the checks above
                                    // used the trimmed name.
                                    udfFieldNames.add(new WalletTextView(AddCategoryActivity.this, udfTag, editText.getText().toString(), 0));
                                    udfFieldValues.add(new WalletEditText(AddCategoryActivity.this, udfTag + 1, inputType, 0));

                                    // The nth extra pair, counting from 0, goes at countViews + 2n
                                    // and the slot after it, keeping extras in add order ahead of
                                    // the last stored pair. With countViews 4, the second extra
                                    // lands at children 6 and 7.
                                    int row = (udfFieldNames.size() - 1) * 2;
                                    layout.addView(udfFieldNames.get(udfFieldNames.size() - 1), countViews + row);
                                    layout.addView(udfFieldValues.get(udfFieldValues.size() - 1), countViews + row + 1);
                                    udfTag = udfTag + 2;
                                    // The new digit is inserted before the last digit, matching
                                    // where the views went: "111" plus a date field becomes
                                    // "1141"; the lock string is changed the same way.
                                    inputTypeString = inputTypeString.substring(0, inputTypeString.length() - 1)
                                            + Integer.toString(inputType) + inputTypeString.substring(inputTypeString.length() - 1);
                                    lockTypeString = lockTypeString.substring(0, lockTypeString.length() - 1)
                                            + Integer.toString(lockType) + lockTypeString.substring(lockTypeString.length() - 1);
                                    WalletPlusTools.fieldValues.add("");
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
        alertDialog.show();
    }

    /**
     * Lists only the extra fields for multi-choice removal; when there are none it shows a message
     * instead of a dialog.
     */
    private void deleteCategoryField() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        mSelectedItems.clear();
        String[] fieldName;
        final int count = udfFieldNames.size();
        if (count > 0) {
            fieldName = new String[count];
            for (int i = 0; i < count; i++) {
                fieldName[i] = udfFieldNames.get(i).getLabel();
            }

            alertDialog.setTitle(getResources().getString(R.string.delete_udf_fields))
                    .setMultiChoiceItems(fieldName, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
                                    // Ticks add the row index and unticks remove it by list
                                    // position, so the list holds the ticked rows when OK is
                                    // pressed.
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        mSelectedItems.add(which);
                                    } else {
                                        // Otherwise remove it from the selected items
                                        for (int i = 0; i < mSelectedItems.size(); i++) {
                                            if (mSelectedItems.get(i) == which) {
                                                mSelectedItems.remove(i);
                                            }
                                        }
                                    }
                                }
                            })
                            // Set the action buttons
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Removal offsets below assume ascending order
                            Collections.sort(mSelectedItems);
                            // Each earlier removal shifts later pairs down by two children and one
                            // list slot, so the ith removal subtracts 2i from the view index and i
                            // from the list index. Example with countViews 4 and rows 0 and 2
                            // ticked: the first removal is at child 4, the second at 4 + 4 - 2 = 6
                            // and list index 1.
                            for (int i = 0; i < mSelectedItems.size(); i++) {
                                final int distance = countViews + (mSelectedItems.get(i) * 2) - (i * 2);
                                // Half the child index is used as the digit position; with
                                // countViews 4 and row 0 this is digit 2, the same spot the add
                                // step inserted it.
                                final int difference = distance / 2;
                                // Removing at the same index twice takes out the label and then
                                // the input, which has moved into its place.
                                layout.removeViewAt(distance);
                                layout.removeViewAt(distance);
                                udfFieldNames.remove(mSelectedItems.get(i) - i);
                                udfFieldValues.remove(mSelectedItems.get(i) - i);
                                inputTypeString = inputTypeString.substring(0, difference) +
                                        inputTypeString.substring(difference + 1);
                                lockTypeString = lockTypeString.substring(0, difference) +
                                        lockTypeString.substring(difference + 1);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } else {
            Snackbar.make(layout, R.string.udf_field_error, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }
}
