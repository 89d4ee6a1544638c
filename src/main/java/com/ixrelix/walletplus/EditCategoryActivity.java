/*
 * Shows one stored wallet entry as editable label/value pairs, lets the user add or remove
 * user-defined fields, and writes the entry back to the database. onCreate loads the entry's
 * pipe-separated record and its input-type and lock-type digit strings. It builds one label view
 * and one value view per pair and marks labels missing from the category definition as
 * user-defined. addCategoryItem and deleteCategoryItem change only the layout, the view lists and
 * the two digit strings. The database changes only when the OK handler rebuilds the record from
 * the layout's children, in order, and calls updateContent.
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

public class EditCategoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    /**
     * Index into the list from getCategories(""); it also picks the action bar and button colour.
     */
    int categoryPosition;
    String[] data;
    String[] fieldList;
    ArrayList<WalletTextView> fieldNames;
    ArrayList<WalletEditText> fieldValues;
    ArrayList<WalletTextView> udfFieldNames;
    ArrayList<WalletEditText> udfFieldValues;
    /**
     * Layout child index of the first user-defined label, shared by both field dialogs to place
     * and remove views.
     */
    int countViews;
    /**
     * Indices checked in the delete dialog, cleared each time that dialog opens.
     */
    private ArrayList<Integer> mSelectedItems;
    LinearLayout layout;
    TextView ok;
    /**
     * View ids for added fields; each added pair takes two consecutive ids, starting at 5000.
     */
    int udfTag = 5000;
    int uid;
    WalletDatabaseHandler db;
    /**
     * One digit per label/value pair, in record order, read with charAt(i) when each value view is
     * built.
     */
    String inputTypeString;
    String lockTypeString;
    ArrayList<Integer> udfFields;
    List<WalletCategory> walletCategories;
    List<WalletData> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_edit_category);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        WalletPlusTools.title = "";
        // Both positions default to 0, so a missing extra opens the first category's first entry.
        categoryPosition = intent.getIntExtra("position", 0);
        int itemPosition = intent.getIntExtra("itemPosition", 0);
        mSelectedItems = new ArrayList<>();
        layout = (LinearLayout) findViewById(R.id.wallet_edit_category_layout);
        fieldNames = new ArrayList<>();
        fieldValues = new ArrayList<>();
        udfFieldValues = new ArrayList<>();
        udfFieldNames = new ArrayList<>();

        db = new WalletDatabaseHandler(this);

        walletCategories = db.getCategories("");
        fieldList = walletCategories.get(categoryPosition).getFields().split("\\|");
        dataList =  db.getContent(walletCategories.get(categoryPosition).getName());
        // The -1 limit keeps trailing empty strings, so an empty last value still yields its slot
        // and pairs stay aligned.
        data = dataList.get(itemPosition).getData().split("\\|", -1);
        uid = dataList.get(itemPosition).getUid();
        inputTypeString = dataList.get(itemPosition).getInputType();
        lockTypeString = dataList.get(itemPosition).getLockType();
        // data[1] is the value of the first pair, shown after the edit prefix.
        getSupportActionBar().setTitle(getResources().getString(R.string.edit) + " " + data[1]);
        // Positions past the end of the colour table wrap around and skip index 0, e.g. with 10
        // colours, position 12 gives (12 - 1) % 9 + 1 = 3, as the wallet grid counts them.
        int color = categoryPosition;
        if (categoryPosition >= WalletPlusTools.actionbarColors.length)
            color = (categoryPosition - 1) % (WalletPlusTools.actionbarColors.length - 1) + 1;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategoryItem();
            }
        });

        // Stored data alternates label and value; the last argument selects the view style
        for (int i = 0; i < data.length / 2; i++) {
            fieldNames.add(new WalletTextView(this, i * 2, data[i * 2], 0));

            if (data[i * 2].trim().equalsIgnoreCase(getResources().getString(R.string.notes).trim())) {
                // The pair index i selects the i-th digit, so inputTypeString needs at least one
                // digit per pair or charAt throws.
                WalletEditText etv = new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))),
                        1);
                etv.setText(data[i * 2 + 1]);
                fieldValues.add(etv);
            }else if(data[i * 2].trim().equalsIgnoreCase(getResources().getString(R.string.bill_payment_day).trim())){
                WalletEditText etv = new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))),
                        2);
                etv.setText(data[i * 2 + 1]);
                fieldValues.add(etv);
            }else {
                WalletEditText etv = new WalletEditText(this, i * 2 + 1, Integer.parseInt(Character.toString(inputTypeString.charAt(i))),
                        0);
                etv.setText(data[i * 2 + 1]);
                fieldValues.add(etv);
            }
        }
        try {
            for (int i = 0; i < fieldNames.size(); i++) {
                layout.addView(fieldNames.get(i));
                layout.addView(fieldValues.get(i));
                // Only the pair labelled with the title string seeds WalletPlusTools.title, and
                // its watcher keeps that value current while the user types.
                if (fieldNames.get(i).getLabel().trim().equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                    WalletPlusTools.title = fieldValues.get(i).getText().toString();
                    fieldValues.get(i).addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                            WalletPlusTools.title = charSequence.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fields not defined by the category are user-defined
        for (int i = 0; i < fieldNames.size(); i++) {
            boolean flag = true;
            for (int j = 0; j < fieldList.length; j++) {
                if (fieldNames.get(i).getLabel().trim().equalsIgnoreCase(fieldList[j].trim()))
                    flag = false;
            }
            if (flag) {
                udfFieldNames.add(fieldNames.get(i));
                udfFieldValues.add(fieldValues.get(i));
            }
        }
        // Assumes the stored order is category pairs, then user-defined pairs, then one final
        // pair. For example, 5 pairs with 2 user-defined ones give 10 - 4 - 2 = 4, so user-defined
        // labels sit at children 4 and 6 and the final pair at 8 and 9.
        countViews = (fieldNames.size() * 2) - (udfFieldNames.size() * 2) - 2;
        ok = (TextView) findViewById(R.id.ok_edit_category);
        WalletPlusTools.initFieldValues(fieldNames.size());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletDatabaseHandler db = new WalletDatabaseHandler(EditCategoryActivity.this);
                String string = "";
                String label = "";
                String titleName = "";
                // A "|" in a label or value would shift the stored pairs, so such a save is refused.
                boolean separator = false;
                // Walks the children in display order, so added or removed pairs are saved exactly
                // as shown on screen.
                int count = layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = layout.getChildAt(i);
                    if (view instanceof WalletTextView) {
                        WalletTextView txtView = (WalletTextView) view;
                        // The latest label is kept so that the value view after it can tell
                        // whether it is the title.
                        label = txtView.getText().toString().trim();
                        separator |= label.contains("|");
                        string += label + "|";
                    }
                    if (view instanceof WalletEditText) {
                        WalletEditText etV = (WalletEditText) view;
                        if(label.equalsIgnoreCase(getResources().getString(R.string.title).trim())){
                            titleName = etV.getText().toString();
                        }
                        separator |= etV.getText().toString().contains("|");
                            // An empty value is stored as a space, so no slot of the record is
                            // empty.
                            if (etV.getText().toString().equals("")) {
                                string += " |";
                            } else {
                                string += etV.getText().toString() + "|";
                            }

                    }
                }

                // A blank title blocks saving before the separator check runs, so only one message
                // shows.
                if(titleName.trim().equals("")){
                    Snackbar.make(ok, R.string.title_error_message, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                }else if(separator){
                    Snackbar.make(ok, R.string.separator_error_message, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                }else {
                    // Drops the trailing separator added after the last value.
                    string = string.substring(0, string.length() - 1);
                    // The existing uid makes this an update of the same entry, carrying the type
                    // strings as changed by the dialogs.
                    db.updateContent(new WalletData(uid, walletCategories.get(categoryPosition).getName(), string,inputTypeString,lockTypeString));
                    Snackbar.make(ok, R.string.data_added, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                    finish();
                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            deleteCategoryItem();
            result=true;
        }else{
           result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void deleteCategoryItem() {
        final AlertDialog.Builder ad = new AlertDialog.Builder(this);
        mSelectedItems.clear();
        // Only user-defined fields are offered for deletion; with none, a snackbar is shown
        // instead.
        int size = udfFieldNames.size();
        if(size>0){
            final String[] items = new String[size];
            for(int i = 0; i< size; i++){
                items[i] = udfFieldNames.get(i).getLabel();
            }
            ad.setTitle(getResources().getString(R.string.delete_udf_fields))
                    .setMultiChoiceItems(items, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Checking adds the item index and unchecking removes it, so
                                    // the list holds only the currently checked items.
                                    if (isChecked) {
                                        mSelectedItems.add(which);
                                    } else {
                                        for (int i = 0; i < mSelectedItems.size(); i++) {
                                            if (mSelectedItems.get(i) == which) {
                                                mSelectedItems.remove(i);
                                            }
                                        }
                                    }
                                }
                            }
                    )
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Ascending order is what lets the loop below correct later indices by
                            // subtracting i.
                            Collections.sort(mSelectedItems);
                            for(int i = 0; i< mSelectedItems.size(); i++){
                                // Each earlier removal shifts the later views back by one pair,
                                // hence the i * 2 (selections sorted ascending above).
                                int index = countViews + (mSelectedItems.get(i) * 2) - (i * 2);
                                layout.removeViewAt(index);
                                // The same index again, because removing the label moves its value
                                // view into that position.
                                layout.removeViewAt(index);
                                // A loaded field also leaves the names that added ones must not repeat.
                                fieldNames.remove(udfFieldNames.get(mSelectedItems.get(i) - i));
                                // Integer minus int unboxes to int, so this removes by position,
                                // not by value. For example, selections [0, 1] remove position 0
                                // twice.
                                udfFieldNames.remove(mSelectedItems.get(i) - i);
                                udfFieldValues.remove(mSelectedItems.get(i) - i);
                                // Halving the child index turns it into the pair index, which is
                                // also that pair's digit in both type strings. For example, child
                                // 4 is pair 2.
                                index = index/2;
                                // Cutting out the digit at the pair index keeps both strings one
                                // digit per remaining pair.
                                inputTypeString = inputTypeString.substring(0,index) + inputTypeString.substring(index + 1);
                                lockTypeString = lockTypeString.substring(0,index) + lockTypeString.substring(index + 1);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();

        }else{
            Snackbar.make(ok,R.string.udf_field_error, Snackbar.LENGTH_SHORT).setAction(R.string.action,null).show();
        }

    }

    private void addCategoryItem() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_add_field, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_field_name);
        final RadioButton text = (RadioButton) view.findViewById(R.id.rb_text);
        final RadioButton number = (RadioButton) view.findViewById(R.id.rb_number);
        final RadioButton date = (RadioButton) view.findViewById(R.id.rb_date);
        final CheckBox mask = (CheckBox)view.findViewById(R.id.field_masking);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.add_field))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // inputType falls back to 1 when neither number nor date is chosen, and
                        // lockType stays 0 unless masking is checked.
                        int inputType = 0,lockType=0;
                        boolean result = false;
                        if (number.isChecked()) {
                            inputType = 2; //number
                        } else if (date.isChecked()) {
                            inputType = 4;//date
                        } else {
                            inputType = 1;
                        }

                        if(mask.isChecked()){
                            lockType= 1; //true
                        }
                        String titleName = editText.getText().toString();
                        titleName = titleName.trim();
                        // Compares the trimmed name against every label, ignoring case. Fields
                        // added in this dialog live only in udfFieldNames, hence the second loop.
                        for (int i = 0; i < fieldNames.size(); i++) {
                            if(fieldNames.get(i).getLabel().trim().equalsIgnoreCase(titleName)){
                                result = true;
                            }
                        }

                        for (int i = 0; i < udfFieldNames.size(); i++) {
                            if(udfFieldNames.get(i).getLabel().trim().equalsIgnoreCase(titleName)){
                                result = true;
                            }
                        }

                        if(titleName.equals("")){
                            Snackbar.make(ok, R.string.field_name_error_message, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                        }else if(result){
                            Snackbar.make(ok, R.string.field_name_exists, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                        }else {
                            udfFieldNames.add(new WalletTextView(EditCategoryActivity.this, udfTag, editText.getText().toString(), 0));
                            udfFieldValues.add(new WalletEditText(EditCategoryActivity.this, udfTag + 1, inputType, 0));
                            // The new pair goes after the existing user-defined pairs and before
                            // the final pair. For example, with countViews 4 and this being the
                            // third added field, the index is 4 + 4 = 8.
                            int index = (udfFieldNames.size() - 1) * 2;
                            layout.addView(udfFieldNames.get(udfFieldNames.size() - 1), countViews + index);
                            layout.addView(udfFieldValues.get(udfFieldValues.size() - 1), countViews + index + 1);
                            // Advances by two so the next label and value get fresh ids.
                            udfTag += 2;
                            // The new digit is inserted before the last digit, matching the view
                            // placed before the final pair. For example, "1114" with a number
                            // field becomes "11124".
                            inputTypeString = inputTypeString.substring(0, inputTypeString.length()-1) + Integer.toString(inputType) + inputTypeString.substring(inputTypeString.length()-1);
                            lockTypeString = lockTypeString.substring(0, lockTypeString.length()-1) + Integer.toString(lockType) + lockTypeString.substring(lockTypeString.length()-1);
                            // Adds one slot to the shared value list, keeping it in step with the
                            // field count that initFieldValues was given.
                            WalletPlusTools.fieldValues.add("");
                            dialog.dismiss();
                        }

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();

    }

}
