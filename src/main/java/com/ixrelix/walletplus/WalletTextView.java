/*
 * Builds a label for a generated form: flag 1 makes a 60 dp centered, clickable row with a
 * list-item background, and any other flag a wrap-content label, both with 10 dp side and 5 dp
 * vertical margins and an integer tag.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WalletTextView extends TextView {

	LinearLayout.LayoutParams labelParams;
	String label;

	public String getLabel() {
		return label;
	}

	/**
	 * Only the stored label changes; the displayed text stays what the constructor set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	@SuppressWarnings("deprecation")
	public WalletTextView(Context context, int tag, String label, int flag) {
		super(context);

		this.label = label;
		setText(label);
		setTag(Integer.valueOf(tag));
		if (flag == 1) {
			labelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					WalletPlusTools.dpTopx(context, 60));
			setBackgroundResource(R.drawable.listview_item_background);
			setClickable(true);
			setGravity(Gravity.CENTER);
		} else
			labelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(WalletPlusTools.dpTopx(context, 10),
				WalletPlusTools.dpTopx(context, 5),
				WalletPlusTools.dpTopx(context, 10),
				WalletPlusTools.dpTopx(context, 5));
		setLayoutParams(labelParams);
	}
}
