/*
 * Drives the settings and help screens under Robolectric, each opened by clicking a menu item on a
 * freshly set-up ViewWalletActivity and then building the target activity from the intent that
 * click started. Settings tests address rows of SettingsActivity's list by position, answer the
 * dialogs those rows open, and check stored preferences, the password kept by
 * WalletDatabaseHandler, started intents and snackbar texts. A fake taker activity is registered
 * before share or mail is expected to start, while the test with no takers expects the no-app
 * snackbars and no started activity. The help test walks every pager page and checks that the dot
 * row follows it.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

import static com.ixrelix.walletplus.JobTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and help, each started from ViewWalletActivity's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsHelpJobsTest {

	/**
	 * WalletPlusTools fields are static, so values one test leaves behind would otherwise carry
	 * into the next.
	 */
	@Before
	public void reset() {
		WalletPlusTools.resumeFlag = false;
		WalletPlusTools.query = "";
	}

	/** Opens the wallet home, picks the menu item and returns the intent it started. */
	private static Intent fromMenu(int itemId, Class<?> expected) {
		// setup runs the activity through create, start and resume; idle then runs the work it
		// posted before the menu is clicked.
		Activity home = Robolectric.buildActivity(ViewWalletActivity.class).setup().get();
		idle();
		shadowOf(home).clickMenuItem(itemId);
		// next fails the test unless the started intent targets the expected class.
		return next(home, expected);
	}

	private static SettingsActivity openSettings() {
		// Building from the menu's own intent gives SettingsActivity the same extras the real menu
		// sends.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
				fromMenu(R.id.action_settings, SettingsActivity.class)).setup().get();
		idle();
		return activity;
	}

	/**
	 * Rows are addressed by position: 0 database size, 1 auto backup, 2 backup option, 3 SMS
	 * expense, 4 change password, 5 share, 6 about, 7 apply now; getChildAt counts only laid-out
	 * children, so the tall h1000dp screen keeps all eight rows laid out.
	 */
	private static void tapRow(SettingsActivity activity, int row) {
		ListView list = activity.list;
		list.performItemClick(list.getChildAt(row), row, row);
		idle();
	}

	/**
	 * Checks containment rather than the last snackbar, so an earlier snackbar still on screen
	 * also passes; the failure message lists every text shown.
	 */
	private static void assertSnackbar(Activity activity, int resId) {
		idle();
		List<String> shown = snackbarTexts(activity);
		assertTrue(shown + "", shown.contains(activity.getString(resId)));
	}

	private static void changePassword(SettingsActivity activity, String current, String next) {
		// Row 4 opens the password dialog; OK then submits the current and new values typed into
		// it.
		tapRow(activity, 4);
		((EditText) dialog().findViewById(R.id.existing_password)).setText(current);
		((EditText) dialog().findViewById(R.id.new_password)).setText(next);
		ok();
	}

	private static void addTaker(SettingsActivity activity, String action, String type, String scheme) {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		ComponentName taker = new ComponentName("org.example.taker", "org.example.taker." + action);
		pm.addActivityIfNotPresent(taker);
		IntentFilter filter = new IntentFilter(action);
		// The DEFAULT category is needed for an implicit startActivity to match the filter; type
		// and scheme are added only when given.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			if (type != null)
				filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// Rethrown unchecked so the helper needs no throws clause.
			throw new AssertionError(e);
		}
		if (scheme != null)
			filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(taker, filter);
	}

	private static int resIdOf(ImageView dot) {
		// Reports which drawable resource the dot's image was created from, letting selected and
		// unselected dots be told apart.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsFromTheMenu() {
		// Stores "old" through a separate handler before settings opens, so both the settings
		// screen and the later login read it from the shared database.
		new WalletDatabaseHandler(Robolectric.buildActivity(Activity.class).get()).addPassword("old");
		SettingsActivity activity = openSettings();
		SharedPreferences settings = activity.getSharedPreferences("settings", 0);
		ListView list = activity.list;

		// database size
		File dbFile = activity.getDatabasePath("walletData");
		assertTrue(dbFile.exists());
		// Whole kilobytes by integer division: 20480 bytes gives "20 KB", 20479 gives "19 KB".
		assertEquals((dbFile.length() / 1024) + " KB",
				((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString());

		// toggles: auto backup starts off, SMS expense starts on
		CheckBox autoBackup = (CheckBox) list.getChildAt(1).findViewById(R.id.settings_check);
		CheckBox smsExpense = (CheckBox) list.getChildAt(3).findViewById(R.id.settings_check);
		// The backup option row is a choice row, so its check box is hidden.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.settings_check).getVisibility());
		autoBackup.performClick();
		// Each click flips the box and stores 1 or 0 under that row's settings name; the -1
		// default would show the key was never written.
		assertEquals(1, settings.getInt(WalletPlusTools.settingsNames[1], -1));
		autoBackup.performClick();
		assertEquals(0, settings.getInt(WalletPlusTools.settingsNames[1], -1));
		assertTrue(smsExpense.isChecked());
		smsExpense.performClick();
		assertEquals(0, settings.getInt(WalletPlusTools.settingsNames[3], -1));

		// backup option: 0 SD card, 1 Google Drive, 2 both
		tapRow(activity, 2);
		// Picks item 2, both targets, in the choice list before confirming.
		dialog().getListView().performItemClick(null, 2, 2);
		ok();
		assertEquals(2, settings.getInt(WalletPlusTools.settingsNames[2], -1));
		assertEquals(activity.getResources().getStringArray(R.array.settings_options_backup)[2],
				((TextView) list.getChildAt(2).findViewById(R.id.summary)).getText().toString());
		// Reopening and confirming without a new pick keeps the stored 2.
		tapRow(activity, 2);
		ok();
		assertEquals(2, settings.getInt(WalletPlusTools.settingsNames[2], -1));

		// change password: the new one is what login accepts
		changePassword(activity, "old", "new1");
		assertSnackbar(activity, R.string.password_changed);
		// A separately built login screen accepting "new1" shows the change reached the database.
		LoginWalletActivity login = Robolectric.buildActivity(LoginWalletActivity.class).setup().get();
		login.masterPassword.setText("new1");
		login.login.performClick();
		next(login, ViewWalletActivity.class);

		// share app: a send chooser with the message
		addTaker(activity, Intent.ACTION_SEND, "text/plain", null);
		tapRow(activity, 5);
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.app_share_message), send.getStringExtra(Intent.EXTRA_TEXT));

		// about: feedback mail and terms
		addTaker(activity, Intent.ACTION_SENDTO, null, "mailto");
		tapRow(activity, 6);
		AlertDialog about = dialog();
		about.findViewById(R.id.feedback).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.wallet_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		about.findViewById(R.id.terms).performClick();
		// The terms link opens a second dialog, which dialog() then returns as the latest.
		idle();
		TextView terms = (TextView) dialog().findViewById(android.R.id.message);
		assertTrue(terms.getText().toString().startsWith("TERMS OF USE"));

		// apply now
		tapRow(activity, 7);
		Intent apply = next(activity, ApplyNowActivity.class);
		assertEquals(0, apply.getIntExtra("position", -1));
		assertEquals(1, apply.getIntExtra("color", -1));
	}

	@Test
	public void changePasswordRefusesWrongCurrentAndBlankNew() {
		new WalletDatabaseHandler(Robolectric.buildActivity(Activity.class).get()).addPassword("old");
		SettingsActivity activity = openSettings();
		// Read before both refused attempts and compared after them, so neither a wrong current
		// password nor a spaces-only new one may change it.
		String stored = activity.db.getPassword();
		changePassword(activity, "wrong", "new1");
		assertSnackbar(activity, R.string.password_mismatch);
		changePassword(activity, "old", "   ");
		assertSnackbar(activity, R.string.new_password_cannot_be_blank);
		assertEquals(stored, activity.db.getPassword());
	}

	@Test
	public void shareAndMailWithoutATakerTellTheUser() {
		SettingsActivity activity = openSettings();
		tapRow(activity, 5);
		assertSnackbar(activity, R.string.no_app_for_share);
		tapRow(activity, 6);
		dialog().findViewById(R.id.feedback).performClick();
		assertSnackbar(activity, R.string.no_app_for_mail);
		// Without takers, neither share nor mail may start any activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void helpPagesFollowedByDots() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
				fromMenu(R.id.action_help, HelpActivity.class)).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dots);
		String[] texts = activity.getResources().getStringArray(R.array.help_page_texts);
		// Both the adapter and the dot row must hold one entry per help page.
		assertEquals(WalletPlusTools.HELP_NUM_PAGES, pager.getAdapter().getCount());
		assertEquals(WalletPlusTools.HELP_NUM_PAGES, dots.getChildCount());
		for (int p = 0; p < WalletPlusTools.HELP_NUM_PAGES; p++) {
			pager.setCurrentItem(p);
			idle();
			// Gets the page fragment for position p from the adapter to read its text and image.
			Fragment page = (Fragment) activity.adapter.instantiateItem(pager, p);
			assertEquals(texts[p], ((TextView) page.getView().findViewById(R.id.help_text)).getText().toString());
			assertNotNull(((ImageView) page.getView().findViewById(R.id.image)).getDrawable());
			// Exactly the dot at the current page index uses dot_selected; every other dot uses
			// dot_not_selected.
			for (int d = 0; d < dots.getChildCount(); d++)
				assertEquals(d == p ? R.drawable.dot_selected : R.drawable.dot_not_selected,
						resIdOf((ImageView) dots.getChildAt(d)));
		}
	}
}
