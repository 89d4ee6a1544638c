/*
 * Builds an input field for a generated form. Flag 1 gives a 100 dp multi-line text box, and any
 * other flag a 50 dp field with the given input type; both get fixed margins and an integer tag
 * for later lookup. When the field gains focus it opens a calendar picker if the passed input type
 * is TYPE_CLASS_DATETIME, and a number picker if flag is 2.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class WalletEditText extends EditText {
	LinearLayout.LayoutParams labelParams;
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

	public WalletEditText(final Context context, int tag, final int inputType,
			final int flag) {
		super(context);

		if (flag == 1) {
			labelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					WalletPlusTools.dpTopx(context, 100));
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			setSingleLine(false);
			setLines(1000);
		} else {
			labelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					WalletPlusTools.dpTopx(context, 50));
			setInputType(inputType);
		}

		labelParams.setMargins(WalletPlusTools.dpTopx(context, 10),
				WalletPlusTools.dpTopx(context, 5),
				WalletPlusTools.dpTopx(context, 10),
				WalletPlusTools.dpTopx(context, 5));
		setLayoutParams(labelParams);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(R.drawable.edit_text_background);
		setHint(context.getResources().getString(R.string.enter_value));
		setTag(Integer.valueOf(tag));

		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean focused) {
				if (focused) {
					// This tests the constructor argument, not the field's current input type, so
					// with flag 1 a datetime inputType still opens the calendar; with flag 2 and a
					// datetime type both pickers open.
					if (inputType == InputType.TYPE_CLASS_DATETIME)
						WalletPlusTools.displayCalendar(context,
								WalletEditText.this);
					if (flag == 2)
						WalletPlusTools.displayNumberPicker(context,
								WalletEditText.this);
				}
			}
		});
	}
}
