/*
 * Binds each WalletTransactionSummary row's income and expense titles and amounts, and gives it a
 * popup menu that opens ViewReportsActivity. getView reuses row views through a ViewHolder kept in
 * the view tag. On every bind it attaches a click listener that captures the row position. When a
 * menu item is chosen, that position is turned back into a today, current-month or current-year
 * date range, and the item is mapped to a filter number. Both are passed as intent extras.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TransactionSummaryAdapter extends ArrayAdapter<WalletTransactionSummary> {

    Context context;
    /**
     * This field is replaced on every getView call and read later by the menu handler, which
     * formats dates as day, three-letter English month and four-digit year.
     */
    private SimpleDateFormat sdf;

    public TransactionSummaryAdapter(Context context, int resource, List<WalletTransactionSummary> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WalletTransactionSummary summary = getItem(position);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A fresh row looks up its views once and stores them in the tag; recycled rows reuse the
        // stored holder and skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.summary_transaction_list_item, null);
            holder = new ViewHolder();
            holder.incomeTitle = (TextView)convertView.findViewById(R.id.income_title);
            holder.incomeValue = (TextView)convertView.findViewById(R.id.value_income);
            holder.expenseTitle = (TextView)convertView.findViewById(R.id.expense_title);
            holder.expenseValue = (TextView)convertView.findViewById(R.id.value_expense);
            holder.popUp = (ImageView)convertView.findViewById(R.id.popUp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.incomeTitle.setText(summary.getIncomeTitle());
        holder.expenseTitle.setText(summary.getExpenseTitle());
        holder.incomeValue.setText(summary.getIncomeValue());
        holder.expenseValue.setText(summary.getExpenseValue());
        sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // The listener is set again on each bind so that a recycled row's popup uses its current
        // position rather than the one it was first created for.
        holder.popUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.transaction_summary, popup.getMenu());
                final Intent intent = new Intent(context, ViewReportsActivity.class);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {public boolean onMenuItemClick(MenuItem item) {
                    String minDate = null, maxDate = null;
                    // The positions must follow SummaryFragment's insertion order, where 0 is
                    // today, 1 is the current month and 2 is the current year. The ranges are
                    // recomputed when the menu item is clicked.
                    switch (position) {
                        case 0:
                            minDate = sdf.format(Calendar.getInstance().getTime());
                            maxDate = sdf.format(Calendar.getInstance().getTime());
                            break;
                        case 1:
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            minDate = sdf.format(calendar.getTime());
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            maxDate = sdf.format(calendar.getTime());
                            break;
                        case 2:
                            calendar = Calendar.getInstance();
                            calendar.set(Calendar.MONTH, 0);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            minDate = sdf.format(calendar.getTime());
                            calendar.set(Calendar.MONTH, 11);
                            calendar.set(Calendar.DAY_OF_MONTH, 31);
                            maxDate = sdf.format(calendar.getTime());
                            break;
                        // Any other position leaves both dates null, and they are still put into
                        // the intent.
                        default:
                            break;
                    }
                    intent.putExtra("fromDate", minDate);
                    intent.putExtra("toDate", maxDate);
                    // Currency, category and account map to filter 0, 1 and 2. An unknown item
                    // adds no filter extra but still starts the activity.
                    switch (item.getItemId()) {
                        case R.id.action_currency:
                            intent.putExtra("filter", 0);
                            break;
                        case R.id.action_category:
                            intent.putExtra("filter", 1);
                            break;
                        case R.id.action_account:
                            intent.putExtra("filter", 2);
                            break;
                        default:
                            break;
                    }
                    context.startActivity(intent);
                    return false;
                }
                });
                popup.show();
            }
        });
        return convertView;
    }
    private class ViewHolder {
        TextView incomeTitle, incomeValue, expenseTitle, expenseValue;
        ImageView popUp;
    }
}
