/*
 * Lets the user define a new category: a name plus a list of template rows, each with a field
 * name, an input kind and a masking box. The floating button appends another row and the delete
 * menu action removes chosen rows. On OK the name is checked against existing categories, then the
 * rows are read in order into a "|"-joined field list and two parallel digit strings. A title
 * field is placed first and a notes field last, and the result is stored through the database
 * handler.
 */
package com.ixrelix.walletplus;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class AddNewCategoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    /**
     * Holds one inflated add_new_field row per template field, in display order.
     */
    LinearLayout template;
    TextView ok;
    EditText title;
    ArrayList<Integer> mSelectedItems;
    /**
     * Set when the category name is blank or already used; reset on each OK press.
     */
    boolean errorFlag = false;

    WalletDatabaseHandler db;
    /**
     * Loaded once when the screen opens and used only for the name clash check.
     */
    List<WalletCategory> categories;

    /**
     * Number shown in the hint of the newest row; it only counts up, so hints are not renumbered
     * after rows are deleted.
     */
    int fieldCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_add_new_category);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSelectedItems = new ArrayList<>();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(
                getResources().getString(R.string.add_new_category));

        template = (LinearLayout) findViewById(R.id.category_template_layout);
        ok = (TextView) findViewById(R.id.new_category_ok);
        title = (EditText) findViewById(R.id.category_title);
        db = new WalletDatabaseHandler(AddNewCategoryActivity.this);
        categories = db.getCategories("");

        // The screen opens with one empty row hinted as field 1.
        View fieldView = getLayoutInflater().inflate(R.layout.add_new_field, null);
        EditText et = (EditText) fieldView.findViewById(R.id.template_field_name);
        et.setHint(getResources().getString(R.string.field_name) + " " + fieldCount);
        template.addView(fieldView);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(
                getResources().getColor(R.color.teal)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewCategoryField();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title field is fixed first with input digit 1 and lock digit 0; user rows
                // follow and notes is appended last.
                String fields = getResources().getString(R.string.title) + "|";
                String inputType = "1";
                String lockType = "0";
                final int count = template.getChildCount();
                String name = title.getText().toString();
                name = name.trim();
                errorFlag = false;
                // Names are compared trimmed and ignoring case; a clash and a blank name each show
                // their own message, and either one stops the save.
                for (int i = 0; i < categories.size(); i++) {
                    if (name.equalsIgnoreCase(categories.get(i).getName().trim())) {
                        errorFlag = true;
                        Snackbar.make(template, R.string.category_title_exists, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    }
                }
                if (name.equals("")) {
                    errorFlag = true;
                    Snackbar.make(template, R.string.category_title_blank, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }
                if (errorFlag == false) {
                    int flag = 0;
                    boolean duplicateFlag = false;
                    ArrayList<String> duplicatedFields = new ArrayList<>();
                    // Rows are read in display order. Example: rows PIN (number, masked) and Bank
                    // (text) give fields "Title|PIN|Bank|Notes", input digits "1211" and lock
                    // digits "0100".
                    for (int i = 0; i < count; i++) {
                        final View v1 = template.getChildAt(i);
                        EditText et = (EditText) v1.findViewById(R.id.template_field_name);
                        CheckBox cb = (CheckBox) v1.findViewById(R.id.template_field_mask);
                        RadioButton rbText = (RadioButton) v1.findViewById(R.id.template_rb_text);
                        RadioButton rbNumber = (RadioButton) v1.findViewById(R.id.template_rb_number);
                        RadioButton rbDate = (RadioButton) v1.findViewById(R.id.template_rb_date);
                        String fName = et.getText().toString().trim();
                        //check if field name is not blank and user has not added 'Notes' or
                        // 'Title' as one of the fields
                        if (fName.equals("")) {
                            // A blank row shows a message but does not stop the save; that row is
                            // just left out.
                            Snackbar.make(template, R.string.field_name_error_message, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();
                        } else if (fName.equalsIgnoreCase(getResources().getString(R.string.notes).trim())
                                || fName.equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                        } else {
                            duplicateFlag = false;
                            // A row whose trimmed name matches an earlier kept row, ignoring case,
                            // is dropped and counted in flag; the first one keeps its place.
                            for (int j = 0; j < duplicatedFields.size(); j++) {
                                if (duplicatedFields.get(j).trim().equalsIgnoreCase(fName)) {
                                    duplicateFlag = true;
                                }
                            }
                            if (duplicateFlag) {
                                flag += 1;
                            } else if (!duplicateFlag) {
                                fields = fields + fName + "|";
                                duplicatedFields.add(fName);
                                // Number maps to 2, date to 4 and anything else to 1, the same
                                // codes the add-field dialog on the record screen uses.
                                if (rbNumber.isChecked()) {
                                    inputType = inputType + "2";
                                } else if (rbDate.isChecked()) {
                                    inputType = inputType + "4";
                                } else {
                                    inputType = inputType + "1";
                                }
                                if (cb.isChecked()) {
                                    lockType = lockType + "1";
                                } else {
                                    lockType = lockType + "0";
                                }
                            }
                        }
                    }
                    // One message covers all dropped duplicates.
                    if (flag > 0) {
                        Snackbar.make(template, R.string.duplicate_fields_removed, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    }
                    // Notes is added last with input digit 1 and lock digit 0, so each digit
                    // string holds exactly one digit per field.
                    fields = fields + getResources().getString(R.string.notes);
                    lockType = lockType + "0";
                    inputType = inputType + "1";
                    // The category is saved even when rows were blank or duplicated, with those
                    // rows left out.
                    db.addCategory(new WalletCategory(0, name, fields, inputType, lockType));
                    Snackbar.make(template, R.string.category_added_successfully, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_new_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = false;
        // The delete menu item opens the row removal dialog; any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.action_delete) {
            deleteNewCategoryField();
            returnFlag = true;
        } else {
            returnFlag = super.onOptionsItemSelected(item);
        }
        return returnFlag;
    }

    /**
     * Builds the delete list from each row's current text, so rows left blank show as empty
     * entries; with no rows it does nothing.
     */
    private void deleteNewCategoryField() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        mSelectedItems.clear();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < template.getChildCount(); i++) {
            View v = template.getChildAt(i);
            EditText et = (EditText) v.findViewById(R.id.template_field_name);
            list.add(et.getText().toString());
        }

        String[] fieldName = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            fieldName[i] = list.get(i);
        }

        if (fieldName.length > 0) {
            alertDialog.setTitle(getResources().getString(R.string.delete))
                    .setMultiChoiceItems(fieldName, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which,
                                                    boolean isChecked) {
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
                            // Remove from the highest index down so earlier removals don't shift later ones
                            Collections.sort(mSelectedItems, Collections.<Integer>reverseOrder());
                            for (int i = 0; i < mSelectedItems.size(); i++) {
                                template.removeViewAt(mSelectedItems.get(i));
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Appends a blank row after the others and numbers its hint from the incremented fieldCount.
     */
    private void addNewCategoryField() {
        View fieldView = getLayoutInflater().inflate(R.layout.add_new_field, null);
        fieldCount += 1;
        EditText et = (EditText) fieldView.findViewById(R.id.template_field_name);
        et.setHint(getResources().getString(R.string.field_name) + " " + fieldCount);
        template.addView(fieldView);
    }
}
