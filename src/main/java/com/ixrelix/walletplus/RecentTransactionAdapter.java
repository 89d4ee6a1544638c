/*
 * Renders wallet transactions as list rows and supports text search over them. It keeps a full
 * copy of the transactions for filtering and a filtered copy that getView reads by position. The
 * filter replaces the filtered copy and refills the adapter's own list, so both stay the same
 * length. Each row shows category and type, a reformatted date, the account and a grouped amount.
 * A popup menu on each row opens delete or edit screens or a details dialog, copies the currency
 * to the clipboard, or starts a conversion through WalletPlusTools.
 */
package com.ixrelix.walletplus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecentTransactionAdapter extends ArrayAdapter<WalletTransaction> {
    Context context;
    /**
     * The full set captured at construction; every filter pass starts from this list, so clearing
     * the adapter's own list loses nothing.
     */
    List<WalletTransaction> valuesListItem;
    /**
     * The list getView indexes by position; it must stay in step with the superclass's list, whose
     * size drives getCount.
     */
    List<WalletTransaction> filteredListItem;

    public RecentTransactionAdapter(Context context, int resourceId, List<WalletTransaction> items) {
        super(context, resourceId, items);
        this.context = context;
        // Both are new ArrayList copies, independent of the items list that the superclass holds
        // and changes on clear and add.
        valuesListItem = new ArrayList<>(items);
        filteredListItem = new ArrayList<>(items);
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView type;
        TextView date;
        TextView account;
        TextView value;
        ImageView popUp;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final WalletTransaction transaction = filteredListItem.get(position);
        final ViewHolder holder;
        String date = "";
        // Dates are stored as yyyy-MM-dd and shown as dd-MMM-yyyy with English month
        // abbreviations.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        final SimpleDateFormat insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder attached; otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.recent_transaction_list_item, null);
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.account = (TextView) convertView.findViewById(R.id.account);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.popUp = (ImageView) convertView.findViewById(R.id.popup);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.type.setText(transaction.getCategory() + " " + transaction.getType());
        try {
            Date convertedDate = insertFormat.parse(transaction.getDate());
            date = sdf.format(convertedDate);
        } catch (ParseException e1) {
            // An unparseable stored date is shown as-is rather than left blank.
            date = transaction.getDate();
        }
        holder.date.setText(date);
        holder.account.setText(transaction.getAccount());
        // Groups thousands and keeps at most two decimals, so "1234567.891" shows as 1,234,567.89
        // and "50.0" as 50; getValue must hold a number or parseDouble throws
        // NumberFormatException.
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        holder.value.setText(transaction.getCurrency() + " " + formatter.format(Double.parseDouble(transaction.getValue())));
        // The listener is set again on every bind, so a recycled row's menu acts on the
        // transaction and position of its current binding.
        holder.popUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.recent_transactions, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete: {
                                Intent intent = new Intent(context, DialogActivity.class);
                                // position is the index in the filtered list and can differ from
                                // the index in the full list while a search is active; uid
                                // identifies the transaction regardless.
                                intent.putExtra("position", position);
                                intent.putExtra("uid", transaction.getUid());
                                intent.putExtra("flag", 1);
                                context.startActivity(intent);
                                return false;
                            }
                            case R.id.action_view: {
                                // The details dialog has six fixed lines: type, value, category,
                                // account, date, notes.
                                String[] values = new String[6];
                                values[0] = context.getResources().getString(R.string.type) + ": " + transaction.getType();
                                values[1] = context.getResources().getString(R.string.value) + ": " + transaction.getCurrency() + " " + formatter.format(Double.parseDouble(transaction.getValue()));
                                values[2] = context.getResources().getString(R.string.category) + ": " + transaction.getCategory();
                                values[3] = context.getResources().getString(R.string.account) + ": " + transaction.getAccount();
                                String tdate = transaction.getDate();
                                try {
                                    Date d = insertFormat.parse(transaction.getDate());
                                    tdate = sdf.format(d);
                                } catch (ParseException e) {
                                    // When parsing fails, tdate keeps the raw stored string.
                                    e.printStackTrace();
                                }
                                values[4] = context.getResources().getString(R.string.date) + ": " + tdate;
                                values[5] = context.getResources().getString(R.string.notes) + ": " + transaction.getNotes();
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.transaction_details)
                                        .setItems(values, new DialogInterface.OnClickListener() {
                                            // The item listener has an empty body, so tapping a
                                            // detail line triggers no action of its own.
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                return false;
                            }
                            case R.id.action_edit: {
                                Intent intent = new Intent(context, DialogTransactionEditActivity.class);
                                intent.putExtra("position", position);
                                intent.putExtra("uid", transaction.getUid());
                                context.startActivity(intent);
                                return false;
                            }
                            case R.id.action_copy_currency: {
                                ClipboardManager clipboard = (ClipboardManager)
                                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.copy_currency_symbol), transaction.getCurrency());
                                clipboard.setPrimaryClip(clip);
                                // The snackbar is anchored to parent, the list the rows belong to.
                                Snackbar.make(parent, R.string.currency_symbol_copied, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.action, null).show();
                                return false;
                            }
                            case R.id.action_currency_convert: {
                                // For USD, getSymbol(Locale.US) gives "$"; it is passed with the
                                // transaction's own currency and value, and with holder.value, the
                                // view that shows this row's amount.
                                Currency curSource = Currency.getInstance("USD");
                                WalletPlusTools.currencyConvertor(context, transaction.getCurrency(), curSource.getSymbol(Locale.US), transaction.getValue(), 1, transaction, holder.value, null, null);
                                return false;
                            }
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // results.values is either a fresh list of matches or valuesListItem itself when
                // the query is empty.
                filteredListItem = (List<WalletTransaction>) results.values;
                notifyDataSetChanged();
                // clear() and add() rewrite the superclass's list so that its count equals
                // filteredListItem's size, which getView relies on when it reads filteredListItem
                // by position.
                clear();
                int count = filteredListItem.size();
                for (int i = 0; i < count; i++) {
                    add(filteredListItem.get(i));
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults result = new Filter.FilterResults();
                // Lowercased once, so every contains check below is case-insensitive.
                CharSequence sequence = constraint.toString().toLowerCase();
                // An empty query skips the scan and restores the full list.
                if (sequence != null && sequence.length() != 0) {
                    ArrayList<WalletTransaction> originalList = new ArrayList<>(valuesListItem);
                    ArrayList<WalletTransaction> filterList = new ArrayList<>();
                    WalletTransaction p;

                    int count = originalList.size();
                    for (int i = 0; i < count; i++) {
                        p = originalList.get(i);
                        // Dates are matched in dd-MMM-yy form, with a two-digit year, not the
                        // four-digit form shown in the row.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy", Locale.US);
                        SimpleDateFormat insertFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String finalDate = p.getDate();
                        try {
                            Date d = insertFormat.parse(p.getDate());
                            finalDate = sdf.format(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A transaction matches when the query is a substring of any of seven
                        // fields, so "food" matches a category of "Food"; each getter must return
                        // non-null text, or toLowerCase throws.
                        if (p.getCurrency().toLowerCase().contains(sequence) ||
                                p.getValue().toLowerCase().contains(sequence) ||
                                p.getCategory().toLowerCase().contains(sequence) ||
                                p.getAccount().toLowerCase().contains(sequence) ||
                                finalDate.toLowerCase().contains(sequence) ||
                                p.getType().toLowerCase().contains(sequence) ||
                                p.getNotes().toLowerCase().contains(sequence)
                                ) {
                            filterList.add(p);
                        }
                    }
                    result.values = filterList;
                    result.count = filterList.size();
                } else {
                    result.values = valuesListItem;
                    result.count = valuesListItem.size();
                }
                return result;
            }
        };
        return filter;
    }
}
