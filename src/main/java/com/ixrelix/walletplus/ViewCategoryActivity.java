/*
 * Lists the stored records of one wallet category as an expandable list and lets the user add,
 * delete or apply from it. Each record is kept as a single '|'-separated string that is parsed
 * into a group item and its name/value child items, and the result is handed to
 * ViewCategoryAdapter. The category is picked by its index in db.getCategories(""), taken from the
 * "position" extra, and that index is forwarded to every screen this one opens. onResume calls
 * refresh, which reloads from the database, so the list picks up changes made on other screens.
 * The delete dialog relies on refresh having just filled deleteData and dataList from the same
 * query.
 */
package com.ixrelix.walletplus;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewCategoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    WalletDatabaseHandler db;
    List<WalletCategory> walletCategories;
    List<WalletData> dataList;
    String [] data;
    ArrayList<ViewCategoryGroupItem> groupItems;
    ExpandableListView categoryList;
    ViewCategoryAdapter adapter;
    /**
     * Index into the list from db.getCategories(""), fixed for the activity's life; it picks the
     * category whose records are shown and is sent as the "position" extra to the add, apply-now
     * and adapter-launched screens.
     */
    int categoryPositionPublic;
    /**
     * Index into WalletPlusTools.actionbarColors that tints the action bar and the floating
     * button; it comes from the "color" extra and is passed on unchanged.
     */
    int color = 1;
    /**
     * Positions checked in the delete dialog; they index deleteData and, because refresh fills
     * both from one query, dataList as well.
     */
    ArrayList<Integer> mSelectedItems;
    /**
     * Group field values shown as the delete dialog's choices, one per record, in dataList order.
     */
    String [] deleteData;
    String deleteTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_view_category);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        int categoryPosition = intent.getIntExtra("position", 0);
        color = intent.getIntExtra("color", 1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        categoryPositionPublic = categoryPosition;
        groupItems = new ArrayList<>();
        db = new WalletDatabaseHandler(this);
        walletCategories = db.getCategories("");
        getSupportActionBar().setTitle(walletCategories.get(categoryPosition).getName());
        deleteTitle = getResources().getString(R.string.delete) + " " + walletCategories.get(categoryPosition).getName();
        mSelectedItems = new ArrayList<>();
        // Records are looked up by the category's name, not by its index.
        dataList = db.getContent(walletCategories.get(categoryPosition).getName());
        categoryList = (ExpandableListView)findViewById(R.id.category_contents_list);
        Animation bounce = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        categoryList.startAnimation(bounce);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(WalletPlusTools.actionbarColors[color])));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCategoryItem();
            }
        });
        // With no records the adapter field keeps its null default, so the list is given no
        // adapter.
        if(dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                // Index 1 of a record is the group's field line, index 3 its title, and name/value
                // pairs start at index 4. For "a|f|c|t|Name|Value" the group gets title "t", field
                // "f" and one child Name=Value.
                data = dataList.get(i).getData().split("\\|");
                // Pair j reads lock character j/2, so the pair at 4 uses the third character and
                // the pair at 6 the fourth. Each is parsed as a single digit; the adapter shows 0
                // in clear and masks any other value.
                char[] lockType = dataList.get(i).getLockType().toCharArray();
                ArrayList<ViewCategoryListItem> listItems = new ArrayList<>();
                if (data.length > 4) {
                    // Pairs whose value is blank after trimming are left out, so a group can end
                    // up with no children. A record ending in an empty value splits to a last name
                    // without a value, which is left out too.
                    for (int j = 4; j + 1 < data.length; j = j + 2) {
                        if (!(data[j + 1].trim().equals(""))) {
                            ViewCategoryListItem listItem = new ViewCategoryListItem(Integer.valueOf(Character.toString(lockType[j / 2])), data[j], data[j + 1]);
                            listItems.add(listItem);
                        }
                    }
                }
                ViewCategoryGroupItem groupItem = new ViewCategoryGroupItem(data[3], listItems, data[1]);
                this.groupItems.add(groupItem);
            }
            adapter = new ViewCategoryAdapter(this, groupItems, categoryPosition);
        }
        categoryList.setAdapter(adapter);
        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                TextView fieldName = (TextView) view.findViewById(R.id.field_2_name);
                TextView fieldValue = (TextView) view.findViewById(R.id.field_2_value);
                // Both sides are trimmed and compared ignoring case. A child named like the
                // R.string.contact_center_no label is dialled; any other child has its value
                // copied to the clipboard.
                if (fieldName.getText().toString().trim().equalsIgnoreCase(getResources().getString(R.string.contact_center_no).trim())) {
                    WalletPlusTools.callNumber(ViewCategoryActivity.this, fieldValue.getText().toString(), true, categoryList);
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getResources().getString(R.string.copy_currency_symbol), fieldValue.getText().toString());
                    clipboard.setPrimaryClip(clip);
                    Snackbar.make(categoryList, R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
                }
                return true;
            }
        });
    }

    /**
     * Also runs right after onCreate, so the list built there is rebuilt at once. On return from
     * the add, edit or delete screens the list matches the database again.
     */
    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        // Items other than delete and apply fall through to the superclass, whose result is
        // returned.
        if (id == R.id.action_delete) {
            deleteCategoryItem();
        } else if(id == R.id.action_apply) {
            applyNow();
        } else handled = super.onOptionsItemSelected(item);
        return handled;
    }
    private void applyNow() {
        Intent newIntent = new Intent(this, ApplyNowActivity.class);
        newIntent.putExtra("position", categoryPositionPublic);
        newIntent.putExtra("color", color);
        startActivity(newIntent);
    }
    private void addCategoryItem() {
        Intent newIntent = new Intent(this, AddCategoryActivity.class);
        newIntent.putExtra("position", categoryPositionPublic);
        newIntent.putExtra("color", color);
        startActivity(newIntent);
    }
    /**
     * Shows a multi-choice dialog of the category's records and deletes the checked ones when OK
     * is pressed; it does nothing when the last loaded list was empty.
     */
    private void deleteCategoryItem() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mSelectedItems.clear();
        if(dataList.size() > 0) {
            // Reloads first so that deleteData and dataList come from one fresh query and dialog
            // positions map to the right records.
            refresh();
            // A null checked array starts every choice unchecked, which matches the cleared
            // mSelectedItems.
            builder.setTitle(deleteTitle).setMultiChoiceItems(deleteData, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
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
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every checked position is resolved against dataList before the list
                            // is reloaded, so each deletion refers to the records the dialog was
                            // built from.
                            for (int i = 0; i < mSelectedItems.size(); i++) {
                                db.deleteContent(dataList.get(mSelectedItems.get(i)));
                            }
                            // Rebuilds the list the same way refresh does but leaves deleteData as
                            // it was; the next dialog calls refresh first, which refills it.
                            dataList = db.getContent(walletCategories.get(categoryPositionPublic).getName());
                            groupItems = new ArrayList<>();
                            if(dataList.size() > 0) {
                                for (int i = 0; i < dataList.size(); i++) {
                                    data = dataList.get(i).getData().split("\\|");
                                    char[] lockType = dataList.get(i).getLockType().toCharArray();
                                    ArrayList<ViewCategoryListItem> listItems = new ArrayList<>();
                                    if (data.length > 4) {
                                        for (int j = 4; j + 1 < data.length; j = j + 2) {
                                            if (!(data[j + 1].trim().equals(""))) {
                                                ViewCategoryListItem listItem = new ViewCategoryListItem(Integer.valueOf(Character.toString(lockType[j / 2])), data[j], data[j + 1]);
                                                listItems.add(listItem);
                                            }
                                        }
                                    }
                                    ViewCategoryGroupItem groupItem = new ViewCategoryGroupItem(data[3], listItems, data[1]);
                                    groupItems.add(groupItem);
                                }
                                adapter = new ViewCategoryAdapter(ViewCategoryActivity.this, groupItems, categoryPositionPublic);
                            } else {
                                // With every record gone, a null adapter empties the list.
                                adapter = null;
                            }
                            categoryList.setAdapter(adapter);

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }
    /**
     * Reloads the category's records through a new database handler, rebuilds the groups and the
     * delete choices, and installs a new adapter rather than notifying the old one.
     */
    private  void refresh() {
        db = new WalletDatabaseHandler(this);
        dataList = db.getContent(walletCategories.get(categoryPositionPublic).getName());
        groupItems = new ArrayList<>();
        deleteData = new String[dataList.size()];
        if(dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                data = dataList.get(i).getData().split("\\|");
                char[] lockType = dataList.get(i).getLockType().toCharArray();
                ArrayList<ViewCategoryListItem> listItems = new ArrayList<>();
                if (data.length > 4) {
                    for (int j = 4; j + 1 < data.length; j = j + 2) {
                        if (!(data[j + 1].trim().equals(""))) {
                            ViewCategoryListItem listItem = new ViewCategoryListItem(Integer.valueOf(Character.toString(lockType[j / 2])), data[j], data[j + 1]);
                            listItems.add(listItem);
                        }
                    }
                }
                ViewCategoryGroupItem groupItem = new ViewCategoryGroupItem(data[3], listItems, data[1]);
                // Choice i of the delete dialog shows the field line of record i.
                deleteData[i] = data[1];
                groupItems.add(groupItem);
            }
            adapter = new ViewCategoryAdapter(ViewCategoryActivity.this, groupItems, categoryPositionPublic);
        } else {
            adapter = null;
        }
        categoryList.setAdapter(adapter);
    }
}
