/*
 * Lets the user edit an existing wallet category. onCreate loads every category, picks the one at
 * the intent's categoryPosition and builds one add_new_field row inside template for each of its
 * custom fields. The fab appends blank rows, and the delete menu removes rows the user ticks. A
 * category stores its field names joined by "|", with the title entry first and the notes entry
 * last, plus lockType and inputType strings that hold one character per field at the same index.
 * Pressing ok checks the name, reads the rows back in order into those three strings and saves
 * them under the category's existing uid before finishing.
 */
package com.ixrelix.walletplus;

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
import java.util.List;

public class EditNewCategoryActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Holds the field rows, each an add_new_field view. Their child order is the order fields are
     * saved in and the index the delete dialog uses.
     */
    LinearLayout template;
    WalletDatabaseHandler db;
    WalletCategory selectedCategory;
    TextView ok;
    EditText title;
    List<WalletCategory> categories;
    /**
     * Set by any failed name check in the ok handler and reset at the start of each click, so an
     * earlier error does not block a later save.
     */
    boolean errorFlag=false;
    /**
     * Indexes of the template rows ticked in the delete dialog. It is cleared each time the dialog
     * is built.
     */
    ArrayList<Integer> mSelectedItems;
    Intent intent;
    /**
     * Index into the list from getCategories(""), not a uid. It defaults to 0 when the extra is
     * missing, and it also exempts this category from the duplicate-name check.
     */
    int categoryPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_add_new_category);
        intent=getIntent();
        categoryPosition=intent.getIntExtra("categoryPosition",0);
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        mSelectedItems=new ArrayList<>();
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        template=(LinearLayout)findViewById(R.id.category_template_layout);
        ok=(TextView)findViewById(R.id.new_category_ok);
        title=(EditText)findViewById(R.id.category_title);
        db=new WalletDatabaseHandler(this);
        categories=db.getCategories("");
        // Assumes the list is in the same order as when the caller chose categoryPosition. An
        // index past the end throws.
        selectedCategory=categories.get(categoryPosition);
        getSupportActionBar().setTitle(getResources().getString(R.string.edit)+" "+selectedCategory.getName());
        //Getting color from its id and changing the action bar color
        int color=intent.getIntExtra("color",1);
        // color defaults to 1 and is used directly as an index into actionbarColors; the same
        // index tints the fab below.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        title.setText(selectedCategory.getName());
        // The regex escape is needed because a bare "|" is an empty alternation and would split
        // between every character.
        String[] fieldNames=selectedCategory.getFields().split("\\|");
        String lockType=selectedCategory.getLockType();
        String inputType=selectedCategory.getInputType();
        LayoutInflater inflater=getLayoutInflater();
        // i counts every stored field, including the skipped title and notes entries, so it stays
        // aligned with the characters in lockType and inputType. For example, with fields
        // "Title|Card|PIN|Notes" and lockType "0010", PIN at i=2 reads "1" and its mask box is
        // ticked.
        for(int i=0;i<fieldNames.length;i++){
            // Title and notes are fixed fields that the save handler adds itself, so they get no
            // editable row. The match ignores case and the trimmed resource text.
            if(!fieldNames[i].equalsIgnoreCase(getResources().getString(R.string.notes).trim()) && !fieldNames[i].equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                final View view = inflater.inflate(R.layout.add_new_field, null);
                template.addView(view);
                EditText fieldName = (EditText) view.findViewById(R.id.template_field_name);
                CheckBox mask = (CheckBox) view.findViewById(R.id.template_field_mask);
                RadioButton rbText = (RadioButton) view.findViewById(R.id.template_rb_text);
                RadioButton rbNumber = (RadioButton) view.findViewById(R.id.template_rb_number);
                RadioButton rbDate = (RadioButton) view.findViewById(R.id.template_rb_date);
                fieldName.setText(fieldNames[i]);
                if (lockType.substring(i, i + 1).equals("0")) {
                    mask.setChecked(false);
                } else {
                    mask.setChecked(true);
                }
                // Code 1 selects text and 2 selects number. Any other character selects date,
                // which the save handler writes back as 4.
                if (inputType.substring(i, i + 1).equals("1")) {
                    rbText.setChecked(true);
                } else if (inputType.substring(i, i + 1).equals("2")){
                    rbNumber.setChecked(true);
                }
                else{
                    rbDate.setChecked(true);
                }
            }
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorFlag=false;
                // Starts with the fixed title field as text (1) and unmasked (0), so all three
                // strings begin aligned at index 0.
                String fields=getResources().getString(R.string.title)+"|";
                String inputType="1";
                String lockType="0";
                int count=template.getChildCount();
                String name=title.getText().toString();
                //Remove white space
                name=name.trim();
                // Rejects a name that matches another category, ignoring case. Skipping the entry
                // at categoryPosition lets the category keep its own name.
                for(int i=0;i<categories.size();i++){
                    if(name.equalsIgnoreCase(categories.get(i).getName())  && i!=categoryPosition){
                        errorFlag=true;
                        Snackbar.make(ok, R.string.category_title_exists, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                    }
                }
                if(name.equals("")){
                    errorFlag=true;
                    Snackbar.make(ok, R.string.category_title_blank, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();

                }
                if(!errorFlag) {
                    int duplicate=0;
                    ArrayList<String> fieldNames=new ArrayList<String>();
                    // Walks the rows in view order. A row with an empty name is skipped with a
                    // message but does not stop the save. A row named like title or notes is
                    // dropped silently, and a name already taken in this pass (ignoring case) is
                    // dropped and counted. For example, rows "PIN" (number, masked) and "pin"
                    // (text) give fields "Title|PIN|Notes", inputType "121", lockType "010" and
                    // duplicate 1.
                    for (int i = 0; i < count; i++) {
                        View view = template.getChildAt(i);
                        EditText fieldName = (EditText) view.findViewById(R.id.template_field_name);
                        CheckBox mask= (CheckBox) view.findViewById(R.id.template_field_mask);
                        RadioButton rbText= (RadioButton) view.findViewById(R.id.template_rb_text);
                        RadioButton rbNumber= (RadioButton) view.findViewById(R.id.template_rb_number);
                        RadioButton rbDate= (RadioButton) view.findViewById(R.id.template_rb_date);
                        String string=fieldName.getText().toString().trim();
                        if(!string.equals("")){
                            if(!string.equalsIgnoreCase(getResources().getString(R.string.notes).trim()) && !string.equalsIgnoreCase(getResources().getString(R.string.title).trim())) {
                                boolean flag = false;
                                for (int j = 0; j < fieldNames.size(); j++) {
                                    if (fieldNames.get(j).trim().equalsIgnoreCase(string)) {
                                        flag = true;
                                    }
                                }
                                if (flag) {
                                    duplicate++;
                                } else {
                                    fields+=string+"|";
                                    fieldNames.add(string);
                                    // A row with no button checked falls through to text, code 1.
                                    if(rbNumber.isChecked()){
                                        inputType+="2";
                                    }
                                    else if(rbDate.isChecked()){
                                        inputType+="4";
                                    }
                                    else{
                                        inputType+="1";
                                    }
                                    if(mask.isChecked()){
                                        lockType+="1";
                                    }
                                    else{
                                        lockType+="0";
                                    }
                                }
                            }
                        }
                        else{

                            Snackbar.make(ok, R.string.field_name_error_message, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                        }
                    }
                    if(duplicate>0){
                        Snackbar.make(ok, R.string.duplicate_fields_removed, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                    }
                    // Closes the strings with the notes field as text and unmasked, which keeps
                    // all three the same length.
                    fields+=getResources().getString(R.string.notes);
                    lockType+="0";
                    inputType+="1";
                    // Reuses the original uid so the stored category is updated in place.
                    db.updateCategory(new WalletCategory(selectedCategory.getUid(),name,fields,inputType,lockType));
                    Snackbar.make(ok,R.string.category_added_successfully, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                    finish();
                }
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        //Set the color of fab button
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        // Each tap appends an empty row, which is saved only if a name is typed into it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewCategoryField();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_new_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The delete action opens the row-removal dialog; any other item gets the default
        // handling.
        if(item.getItemId()==R.id.action_delete){
            deleteNewCategoryField();
            result=true;
        }
        else{
            result= super.onOptionsItemSelected(item);
        }
        return  result;
    }
    /**
     * Lists each row's current name text in template order, so a checked position equals a child
     * index. Nothing is shown when there are no rows.
     */
    private void deleteNewCategoryField(){
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        mSelectedItems.clear(); // Where we track the selected items
        ArrayList<String> deleteList=new ArrayList<>();
        for(int i=0;i<template.getChildCount();i++){
            View view=template.getChildAt(i);
            EditText editText=(EditText)view.findViewById(R.id.template_field_name);
            deleteList.add(editText.getText().toString());
        }
        String[] deletedItems=new String[deleteList.size()];
        for(int i=0;i<deleteList.size();i++){
            deletedItems[i]=deleteList.get(i);
        }
        if(deletedItems.length>0) {
            builder.setTitle(getResources().getString(R.string.delete))
                    .setMultiChoiceItems(deletedItems, null,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // Unchecking removes the matching index, so OK deletes only
                                    // the rows that are still ticked.
                                    if (isChecked) {
                                        // If the user checked the item, add it to the selected items
                                        mSelectedItems.add(which);
                                    } else {
                                        for (int i = 0; i < mSelectedItems.size(); i++) {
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
                            // Look up the views first so removing one doesn't shift the others' indexes
                            List<View> selectedViews = new ArrayList<>();
                            for (int i = 0; i < mSelectedItems.size(); i++) {
                                selectedViews.add(template.getChildAt(mSelectedItems.get(i)));
                            }
                            for (View selectedView : selectedViews) {
                                template.removeView(selectedView);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
    /**
     * Appends a blank field row at the end of template, which the save handler reads like any
     * loaded row.
     */
    private void addNewCategoryField(){

        final View view = getLayoutInflater().inflate(R.layout.add_new_field,null);
        template.addView(view);
    }
}
