/*
 * Feeds an ExpandableListView with one group row per record and one child row per kept name/value
 * pair, reading from the list the caller passes in. Group rows show a title and a field line that
 * copies itself to the clipboard on tap, and their edit and delete icons open other screens with
 * the group index and category index as extras. Child rows show their value in clear, or masked
 * behind a lock icon that toggles it when the lock type is non-zero. Group and child ids are their
 * plain positions.
 */
package com.ixrelix.walletplus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewCategoryAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<ViewCategoryGroupItem> groupItems;
    /**
     * Category index forwarded as the "position" extra to the edit and delete screens.
     */
    int categoryPosition;
    public ViewCategoryAdapter(Context context, ArrayList<ViewCategoryGroupItem> groupItems, int categoryPosition) {
        this.context = context;
        this.groupItems = groupItems;
        this.categoryPosition = categoryPosition;
    }
    public int getGroupCount() {
        return groupItems.size();
    }

    public int getChildrenCount(int i) {
        ArrayList<ViewCategoryListItem> listItems = groupItems.get(i).getItems();
        return listItems.size();
    }

    public Object getGroup(int i) {
        return groupItems.get(i);
    }

    public Object getChild(int i, int j) {
        ArrayList<ViewCategoryListItem> listItems = groupItems.get(i).getItems();
        return listItems.get(j);
    }

    /**
     * Ids are positions; the activity replaces the whole adapter after each reload, so an id is
     * never reused for a different list.
     */
    public long getGroupId(int i) {
        return i;
    }

    public long getChildId(int i, int j) {
        return j;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * b tells whether the group is expanded and picks the collapse or expand icon.
     */
    public View getGroupView(final int groupPosition, boolean b, View view, final ViewGroup viewGroup) {
        final ViewCategoryGroupItem group = (ViewCategoryGroupItem) getGroup(groupPosition);
        // The group index matches the record's place in the activity's content list, since groups
        // are built in that order; it is sent as "itemPosition".
        final int itemPosition = groupPosition;
        if(view == null) {
            LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_category_group_item, null);
        }
        final TextView title = (TextView)view.findViewById(R.id.category_title);
        final TextView field = (TextView)view.findViewById(R.id.field_2_value);
        final ImageView expand = (ImageView)view.findViewById(R.id.group_indicator);
        ImageView edit = (ImageView)view.findViewById(R.id.item_edit);
        ImageView delete = (ImageView)view.findViewById(R.id.item_delete);
        title.setText(group.getTitle());
        field.setText(group.getField());
        // The listener is set again on each bind and reads the text at click time, so a reused row
        // copies its current field.
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy_currency_symbol), field.getText().toString());
                clipboard.setPrimaryClip(clip);
                Snackbar.make(viewGroup, R.string.copied_to_clipboard, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
            }
        });
        if (b) {
            expand.setImageResource(R.drawable.ic_collapse);
        } else {
            expand.setImageResource(R.drawable.ic_expand);
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditCategoryActivity.class);
                intent.putExtra("itemPosition", itemPosition);
                intent.putExtra("position", categoryPosition);
                context.startActivity(intent);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting goes through DialogActivity with the same extras the edit screen
                // receives.
                Intent intent = new Intent(context, DialogActivity.class);
                intent.putExtra("itemPosition", itemPosition);
                intent.putExtra("position", categoryPosition);
                context.startActivity(intent);
            }
        });

        return view;
    }

    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final ViewCategoryListItem child = (ViewCategoryListItem) getChild(groupPosition, childPosition);
        if(view == null) {
            LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_category_list_item, null);
        }
        final TextView fieldName = (TextView)view.findViewById(R.id.field_2_name);
        final TextView fieldValue = (TextView)view.findViewById(R.id.field_2_value);
        final ImageView image = (ImageView)view.findViewById(R.id.field_lock);
        fieldName.setText(child.getName());
        // Lock type 0 means the value is shown in clear with no lock icon.
        if (child.getLockType() == 0) {
            image.setImageDrawable(null);
            // A reused row may still carry the lock listener of a masked value.
            image.setOnClickListener(null);
            image.setClickable(false);
            fieldValue.setText(child.getValue());

        } else {
            image.setImageResource(R.drawable.ic_lock);
            // One asterisk string is added per character, so a four-character value shows four of
            // them and the mask reveals the value's length.
            String childValue = "";
            for (int j = 0; j < child.getValue().length(); j++) {
                childValue = childValue + context.getResources().getString(R.string.asterisk);
            }
            fieldValue.setText(childValue);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView)view;
                    // The state is read from the icon itself by comparing its constant state with
                    // ic_lock. Any other drawable counts as unlocked, so the first tap reveals the
                    // value and the next one masks it again.
                    String drawable = ((imageView).getDrawable().getConstantState().equals(ContextCompat.getDrawable(context, R.drawable.ic_lock).getConstantState()))?"locked":"unlocked";
                    if(drawable.equals("locked"))
                    {
                        image.setImageResource(R.drawable.ic_unlock);
                        fieldValue.setText(child.getValue());
                    } else {
                        image.setImageResource(R.drawable.ic_lock);
                        String childValue = "";
                        for (int j = 0; j < child.getValue().length(); j++) {
                            childValue = childValue + context.getResources().getString(R.string.asterisk);
                        }
                        fieldValue.setText(childValue);

                    }
                }
            });
        }
        return view;
    }

    /**
     * Returning true lets ExpandableListView pass child clicks on to the activity's child-click
     * listener.
     */
    public boolean isChildSelectable(int i, int j) {
        return true;
    }
}
