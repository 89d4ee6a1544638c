/*
 * Binds SettingsItem rows to settings_item views through a cached ViewHolder and shows a checkbox
 * only on switch rows. Toggling a switch updates the row item and writes 0 or 1 to the "settings"
 * preferences under the key settingsNames[position], so the item list must follow the order of
 * WalletPlusTools.settingsNames.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

	Context context;

	public SettingsAdapter(Context context, int resourceId,
			List<SettingsItem> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/* private view holder class */
	private class ViewHolder {
		TextView title;
		TextView summary;
		CheckBox check;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final SettingsItem rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Views are inflated and their children looked up only when no recycled view comes in;
		// otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.settings_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.settings_title);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.check = (CheckBox) convertView.findViewById(R.id.settings_check);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.title.setText(rowItem.getTitle());
		holder.summary.setText(rowItem.getSummary());

		// rows with flag 0 open an action in SettingsActivity; the others are switches
		holder.check.setOnCheckedChangeListener(null);
		if (rowItem.getFlag() == 0) {
			holder.check.setVisibility(View.GONE);
		} else {
			holder.check.setVisibility(View.VISIBLE);
			// The old listener was cleared above, so setting the state of a recycled checkbox
			// cannot write another row's key.
			holder.check.setChecked(rowItem.getValue() == 1);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int value = isChecked ? 1 : 0;
					// Updating the item keeps the box correct when the row is bound again after
					// scrolling.
					rowItem.setValue(value);
					context.getSharedPreferences("settings", 0).edit()
							.putInt(WalletPlusTools.settingsNames[position], value).apply();
				}
			});
		}

		return convertView;
	}

}
