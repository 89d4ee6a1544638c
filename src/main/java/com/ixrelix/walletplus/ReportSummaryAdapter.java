/*
 * Adapts a list of ReportSummaryGroupItem to an expandable list. Group rows reuse the category
 * group layout to show a title and a precomputed total, and child rows reuse the recent
 * transaction layout. Ids are plain positions: the group index for groups, and the index within
 * its group for children.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds one group per report group (its title and total) and one child per transaction in it.
 */
public class ReportSummaryAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<ReportSummaryGroupItem> groupItems;

    public ReportSummaryAdapter(Context context, ArrayList<ReportSummaryGroupItem> groupItems) {
        this.context = context;
        this.groupItems = groupItems;
    }

    public int getGroupCount() {
        return groupItems.size();
    }

    public int getChildrenCount(int i) {
        // Children are the group's transactions, so an empty list gives a group with nothing to
        // expand.
        return groupItems.get(i).getTransactions().size();
    }

    public Object getGroup(int i) {
        return groupItems.get(i);
    }

    public Object getChild(int i, int j) {
        return groupItems.get(i).getTransactions().get(j);
    }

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
     * b is the expanded state; it picks the collapse or expand icon on every bind, because views
     * are recycled.
     */
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        ReportSummaryGroupItem group = (ReportSummaryGroupItem) getGroup(groupPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, and the icons are hidden only here, so a recycled group
            // view keeps them hidden.
            view = inflater.inflate(R.layout.view_category_group_item, null);
            // The record group's edit and delete icons have no use for a report group.
            view.findViewById(R.id.item_edit).setVisibility(View.GONE);
            view.findViewById(R.id.item_delete).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.category_title)).setText(group.getTitle());
        ((TextView) view.findViewById(R.id.field_2_value)).setText(group.getTotal());
        ((ImageView) view.findViewById(R.id.group_indicator)).setImageResource(b ? R.drawable.ic_collapse : R.drawable.ic_expand);
        return view;
    }

    /**
     * The value is shown with the pattern #,###,###.##, so "1234567.5" appears as 1,234,567.5 and
     * at most two decimals are kept. The stored value must parse as a double, or the bind throws.
     */
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        WalletTransaction transaction = (WalletTransaction) getChild(groupPosition, childPosition);
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.recent_transaction_list_item, null);
            // The popup view is hidden once at inflation, as with the group icons.
            view.findViewById(R.id.popup).setVisibility(View.GONE);
        }
        // Shown as in the recent transactions list: stored yyyy-MM-dd as dd-MMM-yyyy.
        String date = transaction.getDate();
        try {
            date = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            // If parsing fails, the stored text is shown as it is.
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.type)).setText(transaction.getCategory() + " " + transaction.getType());
        ((TextView) view.findViewById(R.id.date)).setText(date);
        ((TextView) view.findViewById(R.id.account)).setText(transaction.getAccount());
        ((TextView) view.findViewById(R.id.value)).setText(transaction.getCurrency() + " " + new DecimalFormat("#,###,###.##").format(Double.parseDouble(transaction.getValue())));
        return view;
    }

    /**
     * Every transaction row is selectable, so a child click listener on the list receives it.
     */
    public boolean isChildSelectable(int i, int j) {
        return true;
    }
}
