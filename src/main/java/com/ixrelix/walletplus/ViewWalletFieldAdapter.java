/*
 * Binds ViewWalletField items to list rows that show a label, a value and a lock icon. Rows are
 * reused through a ViewHolder kept in each view's tag. Fields with a nonzero lock type show the
 * icon, and their value is replaced by asterisks.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ViewWalletFieldAdapter extends ArrayAdapter<ViewWalletField> {
    Context context;
    ViewHolder holder;
    String language = "english";

    public ViewWalletFieldAdapter(Context context, int resource, List<ViewWalletField> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        ViewWalletField walletField = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Zero-size layout params hide the lock icon while it stays in the layout; the visible
        // size is 24 dp converted to pixels.
        LinearLayout.LayoutParams invisible = new LinearLayout.LayoutParams(0, 0);
        LinearLayout.LayoutParams visible = new LinearLayout.LayoutParams(WalletPlusTools.dpTopx(context, 24), WalletPlusTools.dpTopx(context, 24));
        // Inflates and looks up child views only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.view_category_details_list_item, null);
            holder = new ViewHolder();

            holder.viewFieldLabel = (TextView) convertView
                    .findViewById(R.id.view_field_name);

            holder.viewFieldValue = (TextView) convertView
                    .findViewById(R.id.view_field_value);
            holder.lock = (ImageView) convertView.findViewById(R.id.lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.viewFieldLabel.setText(walletField.getViewFieldName());
        // Each bind resets the icon's tag to the current position, since recycled views keep their
        // old tags.
        holder.lock.setTag(position);
        // Both branches set the icon size and the value text every time, so a recycled row never
        // keeps a previous field's state.
        if (walletField.getLockType() == 0) {
            holder.lock.setLayoutParams(invisible);
            holder.viewFieldValue.setText(walletField.getViewFieldValue());
        } else {

            // Locked fields show the lock icon and a masked value
            holder.lock.setLayoutParams(visible);
            // One asterisk per character: a value of 1234 shows as ****, so only its length is
            // visible.
            String mask = "";
            for (int i = 0; i < walletField.getViewFieldValue().length(); i++)
                mask += "*";
            holder.viewFieldValue.setText(mask);
        }

        return convertView;
    }

    public class ViewHolder {
        TextView viewFieldLabel;
        TextView viewFieldValue;
        ImageView lock;
    }
}
