package com.ixrelix.walletplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the paused main looper, dialogs, started activities, snackbars and view texts. */
final class JobTestSupport {

	private JobTestSupport() {
	}

	/** Runs the work posted to the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View view) {
		view.performClick();
		idle();
	}

	/** The latest support AlertDialog, once posted work has run. */
	static AlertDialog dialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of a support or framework AlertDialog. */
	static void tap(Dialog dialog, int which) {
		(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
				: ((android.app.AlertDialog) dialog).getButton(which)).performClick();
		idle();
	}

	static void ok(AlertDialog dialog) {
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses OK on the latest dialog. */
	static void ok() {
		ok(dialog());
	}

	/** The next activity started from this one, which must be of the expected class. */
	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view of this type in the tree, depth first. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The texts of the snackbars the activity shows now. */
	static List<String> snackbarTexts(Activity activity) {
		List<String> shown = new ArrayList<>();
		collectSnackbarTexts(activity.getWindow().getDecorView(), shown);
		return shown;
	}

	private static void collectSnackbarTexts(View view, List<String> out) {
		if (view.getId() == android.support.design.R.id.snackbar_text)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectSnackbarTexts(((ViewGroup) view).getChildAt(i), out);
	}

	/** The text of the last snackbar the activity shows once posted work has run (null if none); then lets it time out. */
	static String snackbarText(Activity activity) {
		idle();
		List<String> shown = snackbarTexts(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	/** SMS_RECEIVED as the system sends it: a UCS-2 SMS-DELIVER PDU from 5556 with this body. */
	static Intent sms(String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x65, 0x00, 0x08, 0x42, 0x30, 0x50, 0x21, 0x43, 0x00, 0x00};
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(head, 0, head.length);
		pdu.write(ud.length);
		pdu.write(ud, 0, ud.length);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new byte[][]{pdu.toByteArray()}).putExtra("format", "3gpp");
	}
}
