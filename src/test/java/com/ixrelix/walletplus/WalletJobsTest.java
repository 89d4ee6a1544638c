/*
 * Drives the wallet's screens end to end under Robolectric: each test starts an activity with
 * start(), acts through clicks, menu items and dialogs, then checks the result through a fresh
 * WalletDatabaseHandler, the "settings" preferences, snackbars and the next started intent. A
 * record is stored as one label|value string with two parallel digit strings, input type and lock,
 * one digit per field, and several tests check that the three stay in step as fields are added or
 * removed. Static state in WalletPlusTools is cleared before each test. The helpers at the end
 * build records directly, find form fields by label and render adapter views. FakeCalendar
 * replaces the calendar provider so that reminder events can be counted.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static android.Manifest.permission.*;
import static com.ixrelix.walletplus.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet: language, terms, master password, login, categories, records, bill reminders and
 * apply now, each started where a user starts it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/**
	 * The tests rely on an empty database and empty preferences at the start of each test, which
	 * Robolectric gives by creating a fresh application for every test.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * WalletPlusTools keeps title, resumeFlag and query in static fields, which outlive a single
	 * test in the same JVM; clearing them stops one test's typed title or search from reaching the
	 * next.
	 */
	@Before
	public void reset() {
		WalletPlusTools.title = "";
		WalletPlusTools.resumeFlag = false;
		WalletPlusTools.query = "";
	}

	@Test
	public void chooseLanguage() {
		ChooseLanguageActivity a = start(ChooseLanguageActivity.class, null);
		ListView list = (ListView) a.findViewById(R.id.language_list);
		// One row per language code, in resource order; row 0 is the entry that the click below
		// stores as en_US.
		assertEquals(app.getResources().getStringArray(R.array.language_codes).length, list.getAdapter().getCount());
		assertEquals("English (United States)", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		// The chosen locale is kept under "locale" in the "settings" preferences, which the second
		// start below reads.
		assertEquals("en_US", settings().getString("locale", null));
		next(a, StartActivity.class);
		// The language screen finishes itself after handing on to StartActivity.
		assertTrue(a.isFinishing());
		// once stored, launching goes straight on
		next(start(ChooseLanguageActivity.class, null), StartActivity.class);
	}

	@Test
	public void termsNewWalletOrRestore() throws Exception {
		StartActivity a = start(StartActivity.class, null);
		click(a.findViewById(R.id.eula));
		AlertDialog eula = dialog();
		InputStream in = app.getAssets().open("eula.fai");
		// The \A delimiter makes Scanner return the whole asset as one token, and the dialog must
		// show that text unchanged.
		String terms = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		// Without this, an empty asset would let the equality below pass trivially.
		assertTrue(terms.length() > 20);
		assertEquals(terms, ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
		ok(eula);
		click(a.findViewById(R.id.new_wallet));
		// Until the terms box is ticked, new wallet only shows this snackbar.
		assertEquals(app.getString(R.string.accept_terms_of_service), snackbarText(a));
		click(a.findViewById(R.id.restore_wallet));
		// Restore likewise starts nothing while the terms are not accepted.
		assertNull(shadowOf(a).getNextStartedActivity());
		((CheckBox) a.findViewById(R.id.accept_eula)).setChecked(true);
		click(a.findViewById(R.id.restore_wallet));
		next(a, RestoreWalletActivity.class);
		// The box is still ticked, so new wallet now proceeds to the master-password screen.
		click(a.findViewById(R.id.new_wallet));
		next(a, MainActivity.class);
	}

	@Test
	public void setMasterPassword() {
		MainActivity a = start(MainActivity.class, null);
		WalletDatabaseHandler db = new WalletDatabaseHandler(app);
		// A password of spaces only counts as blank and is refused.
		assertEquals(app.getString(R.string.master_password_blank_error), setPassword(a, "  ", "  "));
		// The comparison with the confirmation is case-sensitive: one changed letter is a
		// mismatch.
		assertEquals(app.getString(R.string.password_mismatch), setPassword(a, "secret", "secreT"));
		// A refused attempt changes nothing: no next screen, no stored password, the flag unset
		// and no categories seeded.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(db.getPassword());
		assertFalse(settings().getBoolean("isMasterPasswordSet", false));
		assertEquals(0, db.getExpenseCategories(0).size());

		// The returned snackbar text is ignored here; success is judged by the stored state below.
		setPassword(a, "secret", "secret");
		// stored hashed, in the database and in the preferences alike
		assertFalse(db.getPassword().contains("secret"));
		assertEquals(db.getPassword(), settings().getString("masterPassword", null));
		assertTrue(settings().getBoolean("isMasterPasswordSet", false));
		// Setting the password also records the locale and seeds expense (type 0) and income (type
		// 1) categories from their resource arrays, in order.
		assertEquals("en_US", db.getLocale());
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.expense_category)), names(db.getExpenseCategories(0)));
		assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.income_category)), names(db.getExpenseCategories(1)));
		next(a, LoginWalletActivity.class);
	}

	@Test
	public void login() {
		// The wallet is set up directly, a password row through the handler and the flag in
		// preferences, which StartActivity reads to choose the login screen.
		new WalletDatabaseHandler(app).addPassword("secret");
		settings().edit().putBoolean("isMasterPasswordSet", true).apply();
		// With the flag set, StartActivity goes straight to login; the intent it started is used
		// to build the login screen.
		LoginWalletActivity a = start(LoginWalletActivity.class, next(start(StartActivity.class, null), LoginWalletActivity.class));
		EditText password = (EditText) a.findViewById(R.id.master_password);
		// An empty password and one differing only in case both get the same snackbar and no
		// navigation.
		for (String wrong : new String[]{"", "Secret"}) {
			password.setText(wrong);
			click(a.findViewById(R.id.login));
			assertEquals(app.getString(R.string.login_wrong_password), snackbarText(a));
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		password.setText("secret");
		click(a.findViewById(R.id.login));
		next(a, ViewWalletActivity.class);
		assertTrue(a.isFinishing());

		// a database stored before passwords were hashed still opens with its password
		new WalletDatabaseHandler(app).getWritableDatabase().execSQL("UPDATE password SET value = 'plain' WHERE uid = 1");
		// Started with no intent, as the screen needs no extras; the unhashed value written above
		// must still log in when typed as is.
		a = start(LoginWalletActivity.class, null);
		((EditText) a.findViewById(R.id.master_password)).setText("plain");
		click(a.findViewById(R.id.login));
		next(a, ViewWalletActivity.class);
	}

	@Test
	public void walletHome() {
		ViewWalletActivity a = home();
		String[] names = app.getResources().getStringArray(R.array.wallet_categories);
		// The seeded categories follow four parallel resource arrays index by index: name, field
		// list, input digits and lock digits.
		List<WalletCategory> seeded = new WalletDatabaseHandler(app).getCategories("");
		assertEquals(names.length, seeded.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], seeded.get(i).getName());
			assertEquals(app.getResources().getStringArray(R.array.category_fields)[i], seeded.get(i).getFields());
			assertEquals(app.getResources().getStringArray(R.array.input_types)[i], seeded.get(i).getInputType());
			assertEquals(app.getResources().getStringArray(R.array.lock_types)[i], seeded.get(i).getLockType());
		}
		// a second visit seeds nothing more and counts the records
		addRecord("Bank Accounts", BANK, "Title", "HDFC");
		a = home();
		assertEquals(names.length, new WalletDatabaseHandler(app).getCategories("").size());
		GridView grid = grid(a);
		assertEquals(names.length, grid.getAdapter().getCount());
		// Tile 1 is the bank category, and its count label reflects the one record added directly
		// above, while tile 2 shows none.
		assertEquals("Bank Accounts", text(tile(a, 1), R.id.title));
		assertEquals("1", text(tile(a, 1), R.id.count));
		assertEquals("0", text(tile(a, 2), R.id.count));

		// Tile 0 opens the expense manager rather than a record list, with the tile position
		// passed as the colour index.
		grid.performItemClick(tile(a, 0), 0, 0);
		assertEquals(0, next(a, ExpenseManagerActivity.class).getIntExtra("color", -1));
		// Other tiles open the category view with the position as both category index and colour;
		// for position 3 both extras carry 3.
		grid.performItemClick(tile(a, 3), 3, 3);
		Intent view = next(a, ViewCategoryActivity.class);
		assertEquals(3, view.getIntExtra("position", -1));
		assertEquals(3, view.getIntExtra("color", -1));
	}

	@Test
	public void newCategoryTemplate() {
		ViewWalletActivity home = home();
		shadowOf(home).clickMenuItem(R.id.action_add);
		AddNewCategoryActivity a = start(AddNewCategoryActivity.class, next(home, AddNewCategoryActivity.class));
		// Each row of this layout is one extra field: a name box, type radio buttons and a mask
		// checkbox.
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.category_template_layout);
		EditText title = (EditText) a.findViewById(R.id.category_title);
		// Row 0 exists from the start; the fab adds row 1, which is filled next.
		fillRow(rows.getChildAt(0), "Member No", R.id.template_rb_number, true);
		click(a.findViewById(R.id.fab));
		fillRow(rows.getChildAt(1), "Locker", R.id.template_rb_date, false);

		// The duplicate check ignores case and surrounding spaces, so this title matches the
		// seeded bank category.
		title.setText(" bank accounts ");
		click(a.findViewById(R.id.new_category_ok));
		assertEquals(app.getString(R.string.category_title_exists), snackbarText(a));
		title.setText("  ");
		click(a.findViewById(R.id.new_category_ok));
		assertEquals(app.getString(R.string.category_title_blank), snackbarText(a));
		// Neither refused attempt saved anything, so the nine seeded categories are all that
		// exist.
		assertEquals(9, new WalletDatabaseHandler(app).getCategories("").size());

		title.setText("Gym");
		click(a.findViewById(R.id.new_category_ok));
		assertTrue(a.isFinishing());
		WalletCategory gym = new WalletDatabaseHandler(app).getCategories("Gym").get(0);
		// Title and Notes wrap the user's fields. Each field adds one input digit (text 1, number
		// 2, date 4) and one lock digit (1 when masked), so Member No gives 2 and 1 and Locker
		// gives 4 and 0.
		assertEquals("Title|Member No|Locker|Notes", gym.getFields());
		assertEquals("1241", gym.getInputType());
		assertEquals("0100", gym.getLockType());
	}

	@Test
	public void editUserCategory() {
		home();
		// Added after a first home() has seeded, so it lands after the nine seeded categories, at
		// position 9.
		new WalletDatabaseHandler(app).addCategory(new WalletCategory(0, "Gym", "Title|Member No|Locker|Notes", "1241", "0100"));
		ViewWalletActivity home = home();
		// Seeded tiles hide the edit button (tile 8 is the last seeded one); a user category's
		// tile shows it.
		assertEquals(View.INVISIBLE, tile(home, 8).findViewById(R.id.edit_item).getVisibility());
		click(tile(home, 9).findViewById(R.id.edit_item));
		Intent edit = next(home, EditNewCategoryActivity.class);
		assertEquals(9, edit.getIntExtra("categoryPosition", -1));
		EditNewCategoryActivity a = start(EditNewCategoryActivity.class, edit);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.category_template_layout);
		// The editor shows only the user's own fields, without Title and Notes, and restores each
		// row's type and mask from the stored digits.
		assertEquals(2, rows.getChildCount());
		assertEquals("Member No", text(rows.getChildAt(0), R.id.template_field_name));
		assertTrue(((RadioButton) rows.getChildAt(0).findViewById(R.id.template_rb_number)).isChecked());
		assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.template_field_mask)).isChecked());
		assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.template_rb_date)).isChecked());

		((EditText) a.findViewById(R.id.category_title)).setText("Gym Club");
		((EditText) rows.getChildAt(1).findViewById(R.id.template_field_name)).setText("Locker No");
		click(a.findViewById(R.id.fab));
		fillRow(rows.getChildAt(2), "Coach", R.id.template_rb_text, true);
		click(a.findViewById(R.id.new_category_ok));
		assertTrue(a.isFinishing());
		WalletCategory gym = new WalletDatabaseHandler(app).getCategories("").get(9);
		assertEquals("Gym Club", gym.getName());
		// The renamed field keeps its digits, and the added Coach row (text, masked) adds 1 and 1
		// before Notes, giving 1 2 4 1 1 and 0 1 0 1 0.
		assertEquals("Title|Member No|Locker No|Coach|Notes", gym.getFields());
		assertEquals("12411", gym.getInputType());
		assertEquals("01010", gym.getLockType());
	}

	@Test
	public void deleteUserCategories() {
		ViewWalletActivity a = home();
		shadowOf(a).clickMenuItem(R.id.action_delete);
		// With only seeded categories there is nothing to delete, so the menu item shows an error
		// instead of a dialog.
		assertEquals(app.getString(R.string.udf_category_error), snackbarText(a));

		WalletDatabaseHandler db = new WalletDatabaseHandler(app);
		db.addCategory(new WalletCategory(0, "Gym", "Title|Notes", "11", "00"));
		db.addCategory(new WalletCategory(0, "Club", "Title|Notes", "11", "00"));
		shadowOf(a).clickMenuItem(R.id.action_delete);
		AlertDialog d = dialog();
		// The dialog lists only user categories, in insertion order.
		assertEquals(Arrays.asList("Gym", "Club"), items(d.getListView()));
		// Ticking row 1 picks Club; OK deletes it, leaving nine seeded categories plus Gym, and
		// the grid reloads to match.
		d.getListView().performItemClick(null, 1, 1);
		ok(d);
		List<WalletCategory> left = db.getCategories("");
		assertEquals(10, left.size());
		assertEquals("Gym", left.get(9).getName());
		assertEquals(10, grid(a).getAdapter().getCount());
	}

	@Test
	public void viewRecords() {
		home();
		addRecord("Bank Accounts", BANK, "Title", "HDFC", "Bank Name", "HDFC Bank", "Account Number", "1234", "Contact Center No", "1800 22");
		addRecord("Bank Accounts", BANK, "Title", "SBI", "Bank Name", "State Bank");
		// a stored record whose last value is empty ends with the separator
		new WalletDatabaseHandler(app).addContent(new WalletData(1, "Bank Accounts", "Title|ICICI|Bank Name|ICICI Bank|Notes|", "111", "000"));
		// Position 1 is the bank category; the list shows one group per record, three here.
		ViewCategoryActivity a = start(ViewCategoryActivity.class, new Intent().putExtra("position", 1).putExtra("color", 1));
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.category_contents_list);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		// The group header shows the Bank Name value as its title and the Title value as field 2.
		assertEquals("HDFC Bank", text(group, R.id.category_title));
		assertEquals("HDFC", text(group, R.id.field_2_value));
		// Child rows list only fields with a value besides the two in the header, so the second
		// record has none and the first has Account Number, then Contact Center No.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));

		list.expandGroup(0);
		View account = child(list, 0);
		assertEquals("Account Number", text(account, R.id.field_2_name));
		// Account Number is masked (lock digit 1), so it shows one asterisk per character until
		// its lock is tapped; a second tap masks it again.
		assertEquals("****", text(account, R.id.field_2_value));
		click(account.findViewById(R.id.field_lock));
		assertEquals("1234", text(account, R.id.field_2_value));
		click(account.findViewById(R.id.field_lock));
		assertEquals("****", text(account, R.id.field_2_value));
		// Left unmasked, the row is clicked: its value goes to the clipboard and a snackbar
		// confirms the copy.
		click(account.findViewById(R.id.field_lock));
		list.performItemClick(account, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.copied_to_clipboard), snackbarText(a));
		// the row, reused for a plain value, has no lock to tap
		View reused = list.getExpandableListAdapter().getChildView(0, 1, false, account, list);
		// The view recycled from the masked row now holds a plain value, and tapping where the
		// lock was must leave that value as it is.
		click(reused.findViewById(R.id.field_lock));
		assertEquals("1800 22", text(reused, R.id.field_2_value));
		// Saving the third record unchanged turns its trailing empty value into a single space,
		// the form the other records use.
		EditCategoryActivity edit = start(EditCategoryActivity.class, new Intent().putExtra("position", 1).putExtra("itemPosition", 2));
		click(edit.findViewById(R.id.ok_edit_category));
		assertEquals("Title|ICICI|Bank Name|ICICI Bank|Notes| ", new WalletDatabaseHandler(app).getContent("Bank Accounts").get(2).getData());

		// the device's dialer takes tel: numbers
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		// Registers an activity with a DIAL filter for the tel: scheme, so that the dial intent
		// resolves in the test's package manager.
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		dial.addDataScheme("tel");
		ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
		View contact = child(list, 1);
		assertEquals("Contact Center No", text(contact, R.id.field_2_name));
		// Clicking the contact row starts a DIAL intent whose tel: URI carries the raw value,
		// space included.
		list.performItemClick(contact, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:1800 22", call.getData().toString());
	}

	@Test
	public void addRecord() {
		ViewWalletActivity home = home();
		// The add button on tile 1 opens the bank record form.
		click(tile(home, 1).findViewById(R.id.add_item));
		AddCategoryActivity a = start(AddCategoryActivity.class, next(home, AddCategoryActivity.class));
		LinearLayout form = (LinearLayout) a.findViewById(R.id.wallet_add_category_layout);
		// The form holds a label view and a value field per category field, so twice the field
		// count.
		assertEquals(BANK.split("\\|").length * 2, form.getChildCount());
		click(a.findViewById(R.id.ok_add_category));
		// Saving with an empty Title is refused and stores nothing.
		assertEquals(app.getString(R.string.title_error_message), snackbarText(a));
		assertEquals(0, new WalletDatabaseHandler(app).getContent("Bank Accounts").size());

		addField(a, "PIN", R.id.rb_number, true);
		addField(a, "Nick", R.id.rb_text, false);
		// Extra fields go in before Notes: ten bank fields fill children 0 to 19, PIN takes 18 and
		// 19, so Nick's label lands at 20 and Notes moves to 22.
		assertEquals("Nick", ((TextView) form.getChildAt(20)).getText().toString());
		shadowOf(a).clickMenuItem(R.id.action_delete);
		AlertDialog d = dialog();
		// The dialog lists only the fields added on this screen; PIN is picked and removed.
		assertEquals(Arrays.asList("PIN", "Nick"), items(d.getListView()));
		d.getListView().performItemClick(null, 0, 0);
		ok(d);

		value(form, "Title").setText("HDFC");
		// Typing into Title also updates the shared WalletPlusTools.title.
		assertEquals("HDFC", WalletPlusTools.title);
		value(form, "Nick").setText("main|home");
		click(a.findViewById(R.id.ok_add_category));
		// A value holding the | separator is refused, since the record is stored as one |-joined
		// string.
		assertEquals(app.getString(R.string.separator_error_message), snackbarText(a));
		value(form, "Nick").setText("main");
		click(a.findViewById(R.id.ok_add_category));
		assertTrue(a.isFinishing());
		WalletData saved = new WalletDatabaseHandler(app).getContent("Bank Accounts").get(0);
		assertEquals("Title|HDFC|Bank Name| |Account Number| |Account Holder| |Branch| |IFSC Code| |Customer ID| "
				+ "|Net Banking Password| |Contact Center No| |Nick|main|Notes| ", saved.getData());
		// Blank values are stored as a single space; Nick (text, unmasked) adds 1 and 0 before
		// Notes and the removed PIN leaves no digits, so 11 fields give 11 digits with Account
		// Number and Net Banking Password masked.
		assertEquals("11211111211", saved.getInputType());
		assertEquals("00100001000", saved.getLockType());
	}

	@Test
	public void editRecord() {
		home();
		addRecord("Bank Accounts", BANK, "Title", "HDFC", "Bank Name", "HDFC Bank");
		ViewCategoryActivity view = start(ViewCategoryActivity.class, new Intent().putExtra("position", 1).putExtra("color", 1));
		// A group's edit button opens the record editor, which loads the record's Title into
		// WalletPlusTools.title.
		click(group(view, 0).findViewById(R.id.item_edit));
		Intent edit = next(view, EditCategoryActivity.class);
		EditCategoryActivity a = start(EditCategoryActivity.class, edit);
		LinearLayout form = (LinearLayout) a.findViewById(R.id.wallet_edit_category_layout);
		assertEquals("HDFC", WalletPlusTools.title);
		value(form, "Title").setText("HDFC Salary");
		value(form, "Branch").setText("Pune");
		click(a.findViewById(R.id.fab));
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.edit_field_name)).setText("Branch");
		// A new field named like an existing one, here Branch, is refused with a snackbar.
		ok(d);
		assertEquals(app.getString(R.string.field_name_exists), snackbarText(a));
		// PIN, a masked number field, goes in before Notes and gives 2 and 1 in that slot.
		addField(a, "PIN", R.id.rb_number, true);
		value(form, "PIN").setText("43|21");
		click(a.findViewById(R.id.ok_edit_category));
		assertEquals(app.getString(R.string.separator_error_message), snackbarText(a));
		value(form, "PIN").setText("4321");
		click(a.findViewById(R.id.ok_edit_category));
		assertTrue(a.isFinishing());
		WalletData saved = new WalletDatabaseHandler(app).getContent("Bank Accounts").get(0);
		assertEquals("Title|HDFC Salary|Bank Name|HDFC Bank|Account Number| |Account Holder| |Branch|Pune|IFSC Code| "
				+ "|Customer ID| |Net Banking Password| |Contact Center No| |PIN|4321|Notes| ", saved.getData());
		assertEquals("11211111221", saved.getInputType());
		assertEquals("00100001010", saved.getLockType());

		// the extra fields are the record's own and can be removed again, picked in any order
		a = start(EditCategoryActivity.class, edit);
		// A second session starts from the saved record, so PIN is now one of the record's own
		// extra fields, listed before the two added here.
		addField(a, "Since", R.id.rb_date, false);
		addField(a, "Alias", R.id.rb_text, true);
		shadowOf(a).clickMenuItem(R.id.action_delete);
		d = dialog();
		assertEquals(Arrays.asList("PIN", "Since", "Alias"), items(d.getListView()));
		// Alias (row 2) and PIN (row 0) are removed, picked in that order; Since remains and keeps
		// its own digits, 4 and 0.
		d.getListView().performItemClick(null, 2, 2);
		d.getListView().performItemClick(null, 0, 0);
		ok(d);
		click(a.findViewById(R.id.ok_edit_category));
		saved = new WalletDatabaseHandler(app).getContent("Bank Accounts").get(0);
		assertEquals("Title|HDFC Salary|Bank Name|HDFC Bank|Account Number| |Account Holder| |Branch|Pune|IFSC Code| "
				+ "|Customer ID| |Net Banking Password| |Contact Center No| |Since| |Notes| ", saved.getData());
		assertEquals("11211111241", saved.getInputType());
		assertEquals("00100001000", saved.getLockType());
	}

	@Test
	public void deleteRecords() {
		home();
		for (String t : new String[]{"A", "B", "C"})
			addRecord("Bank Accounts", BANK, "Title", t, "Account Number", "99");
		// Kept as a controller so the activity can be paused and resumed at the end.
		ActivityController<ViewCategoryActivity> c = Robolectric.buildActivity(ViewCategoryActivity.class,
				new Intent().putExtra("position", 1).putExtra("color", 1)).setup();
		ViewCategoryActivity a = c.get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.category_contents_list);
		shadowOf(a).clickMenuItem(R.id.action_delete);
		AlertDialog d = dialog();
		// The dialog lists the records by their Title values.
		assertEquals(Arrays.asList("A", "B", "C"), items(d.getListView()));
		// Picking C and then A deletes exactly those two, leaving B.
		d.getListView().performItemClick(null, 2, 2);
		d.getListView().performItemClick(null, 0, 0);
		ok(d);
		assertEquals(Arrays.asList("B"), titles(new WalletDatabaseHandler(app).getContent("Bank Accounts")));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		click(group(a, 0).findViewById(R.id.item_delete));
		DialogActivity confirm = start(DialogActivity.class, next(a, DialogActivity.class));
		// The single-record delete opens DialogActivity, titled with the delete word and the
		// record's Title, which lists every field of the record.
		assertEquals(app.getString(R.string.delete) + " B", text(confirm.getWindow().getDecorView(), R.id.dialog_title));
		ListView shown = (ListView) confirm.findViewById(R.id.field_list);
		assertEquals(BANK.split("\\|").length, shown.getAdapter().getCount());
		// Row 2 is the masked Account Number, shown as one asterisk per character of its value.
		assertEquals("**", text(shown.getAdapter().getView(2, null, shown), R.id.view_field_value));
		click(confirm.findViewById(R.id.dialog_ok));
		assertTrue(confirm.isFinishing());
		assertEquals(0, new WalletDatabaseHandler(app).getContent("Bank Accounts").size());
		// Once the last record is gone, resuming leaves the list with no adapter at all rather
		// than an empty one.
		c.pause().resume();
		assertNull(list.getExpandableListAdapter());
	}

	@Test
	public void billReminders() {
		// Registers FakeCalendar under the calendar authority, so the app's calendar calls reach
		// it.
		FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
		// a fresh install asks at the launcher; the user allows
		ChooseLanguageActivity launcher = start(ChooseLanguageActivity.class, null);
		// The launcher requests calendar, SMS and storage permissions on first start; granting
		// them lets FakeCalendar's permission check pass.
		String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(READ_CALENDAR, WRITE_CALENDAR, READ_SMS, RECEIVE_SMS,
				READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)));
		shadowOf(launcher.getApplication()).grantPermissions(asked);
		home();
		// Position 2 is the card category, whose form has a Bill Payment Day field.
		ViewCategoryActivity cards = start(ViewCategoryActivity.class, new Intent().putExtra("position", 2).putExtra("color", 2));
		click(cards.findViewById(R.id.fab));
		AddCategoryActivity a = start(AddCategoryActivity.class, next(cards, AddCategoryActivity.class));
		LinearLayout form = (LinearLayout) a.findViewById(R.id.wallet_add_category_layout);
		value(form, "Title").setText("Visa card");
		EditText day = value(form, "Bill Payment Day");
		// Focusing the day field opens a dialog with a number picker whose maximum is 31.
		day.requestFocus();
		idle();
		AlertDialog d = dialog();
		NumberPicker picker = find(d.getWindow().getDecorView(), NumberPicker.class);
		assertEquals(31, picker.getMaxValue());
		picker.setValue(15);
		ok(d);
		assertEquals("15", day.getText().toString());
		// Confirming 15 fills the field and inserts one event titled with the record's Title and
		// repeating monthly on day 15, plus one reminder.
		assertEquals(1, calendar.events.size());
		ContentValues event = calendar.events.values().iterator().next();
		assertEquals("Visa card", event.getAsString(CalendarContract.Events.TITLE));
		assertEquals("FREQ=MONTHLY;BYMONTHDAY=15", event.getAsString(CalendarContract.Events.RRULE));
		assertEquals(1, calendar.reminders);
		// a new day for the same title moves its reminder
		value(form, "Title").requestFocus();
		// Focus leaves and returns, so the field gains focus anew and the picker opens again.
		day.requestFocus();
		idle();
		d = dialog();
		find(d.getWindow().getDecorView(), NumberPicker.class).setValue(20);
		ok(d);
		// FakeCalendar.update changes nothing, so one event carrying the new rule means the old
		// event was deleted and a new one inserted.
		assertEquals(1, calendar.events.size());
		assertEquals("FREQ=MONTHLY;BYMONTHDAY=20", calendar.events.values().iterator().next().getAsString(CalendarContract.Events.RRULE));

		ViewWalletActivity home = home();
		// The home menu item deletes the reminders after confirmation and reports how many, 1
		// here.
		shadowOf(home).clickMenuItem(R.id.action_delete_reminders);
		ok(dialog());
		assertTrue(calendar.events.isEmpty());
		assertEquals(app.getString(R.string.bill_reminders_deleted, 1), snackbarText(home));
	}

	@Test
	public void applyNow() {
		home();
		// Position 4 is Net Banking; its Apply menu item opens ApplyNowActivity with the category
		// name as title and the colour for that position.
		ViewCategoryActivity view = start(ViewCategoryActivity.class, new Intent().putExtra("position", 4).putExtra("color", 4));
		shadowOf(view).clickMenuItem(R.id.action_apply);
		ApplyNowActivity a = start(ApplyNowActivity.class, next(view, ApplyNowActivity.class));
		assertEquals("Net Banking", a.getSupportActionBar().getTitle().toString());
		assertEquals(app.getResources().getColor(WalletPlusTools.actionbarColors[4]), toolbarColor(a));
		// The screen shows the unavailable message among its texts.
		assertTrue(texts(a.getWindow().getDecorView()).contains(app.getString(R.string.apply_now_unavailable)));
	}

	// The form needs the wallet's categories: an SMS before the wallet is set up opens the launcher.
	@Test
	public void smsBeforeTheWalletIsSetUpOpensTheLauncher() {
		// The broadcast built by sms() reaches the app, which starts the transaction form.
		app.sendBroadcast(sms("Your a/c XX12 is debited with INR500 on 05-Mar"));
		idle();
		// The form is built from the intent that the application started.
		AddTransactionActivity a = start(AddTransactionActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// With no categories yet, the form finishes itself and hands on to the language launcher.
		assertTrue(a.isFinishing());
		next(a, ChooseLanguageActivity.class);
	}

	// Past the end of the colour table the grid hands out colours from 1 again; the record editor,
	// which only gets the category position, must arrive at the same colour.
	@Test
	public void colourWrapsAlikeInGridAndRecordEditor() {
		home();
		WalletDatabaseHandler db = new WalletDatabaseHandler(app);
		for (String name : new String[]{"Gym", "Club", "Locker"})
			db.addCategory(new WalletCategory(0, name, "Title|Notes", "11", "00"));
		ViewWalletActivity home = home();
		grid(home).performItemClick(tile(home, 10), 10, 10);
		Intent open = next(home, ViewCategoryActivity.class);
		// Position 10, Club, gets colour 3.
		assertEquals(3, open.getIntExtra("color", -1));
		// The record gives the view a group whose edit button can then be clicked.
		addRecord("Club", "Title|Notes", "Title", "Gold");
		ViewCategoryActivity view = start(ViewCategoryActivity.class, open);
		click(group(view, 0).findViewById(R.id.item_edit));
		EditCategoryActivity edit = start(EditCategoryActivity.class, next(view, EditCategoryActivity.class));
		// Both toolbars must have the same ColorDrawable colour.
		assertEquals(toolbarColor(view), toolbarColor(edit));
	}

	// Removing several extra fields, picked out of order, drops each one's own input and lock digit.
	@Test
	public void removingExtraFieldsKeepsDigitsInStep() {
		home();
		// Position 8 is the email category, started directly; its fields are Title, Email ID,
		// Password, Recovery Phone and Notes.
		AddCategoryActivity a = start(AddCategoryActivity.class, new Intent().putExtra("position", 8).putExtra("color", 1));
		LinearLayout form = (LinearLayout) a.findViewById(R.id.wallet_add_category_layout);
		addField(a, "Pin", R.id.rb_number, true);
		addField(a, "Since", R.id.rb_date, false);
		addField(a, "Alias", R.id.rb_text, true);
		shadowOf(a).clickMenuItem(R.id.action_delete);
		AlertDialog d = dialog();
		d.getListView().performItemClick(null, 2, 2);
		d.getListView().performItemClick(null, 1, 1);
		d.getListView().performItemClick(null, 0, 0);
		// Tapping row 1 a second time unticks Since, so only Pin and Alias are removed, and Since
		// keeps date digit 4 and lock 0 in the fifth slot.
		d.getListView().performItemClick(null, 1, 1);
		ok(d);
		value(form, "Title").setText("Mail");
		value(form, "Since").setText("01-Jan-2020");
		click(a.findViewById(R.id.ok_add_category));
		WalletData saved = new WalletDatabaseHandler(app).getContent("Email Accounts").get(0);
		assertEquals("Title|Mail|Email ID| |Password| |Recovery Phone| |Since|01-Jan-2020|Notes| ", saved.getData());
		assertEquals("111241", saved.getInputType());
		assertEquals("001000", saved.getLockType());
	}

	// Input digit 4 is the date class: such a field opens the calendar and takes dd-MMM-yyyy.
	@Test
	public void dateDigitOpensCalendar() {
		home();
		AddCategoryActivity a = start(AddCategoryActivity.class, new Intent().putExtra("position", 2).putExtra("color", 2));
		// Expiry Date on the card form is a date field.
		EditText expiry = value((LinearLayout) a.findViewById(R.id.wallet_add_category_layout), "Expiry Date");
		expiry.requestFocus();
		idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so month 0 is written as Jan.
		picker.updateDate(2027, 0, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("31-Jan-2027", expiry.getText().toString());
	}

	/**
	 * The seeded bank category's field list, in stored order; tests use it to count form rows and
	 * to build records.
	 */
	static final String BANK = "Title|Bank Name|Account Number|Account Holder|Branch|IFSC Code|Customer ID|Net Banking Password|Contact Center No|Notes";

	/** A calendar provider as the device supplies it: one calendar, events and their reminders. */
	public static class FakeCalendar extends ContentProvider {
		/**
		 * Inserted events keyed by the id that insert returned, kept in insertion order.
		 */
		Map<Long, ContentValues> events = new LinkedHashMap<>();
		/**
		 * Reminders are only counted, not stored.
		 */
		int reminders;
		/**
		 * One counter serves events and reminders, so no id repeats within a provider.
		 */
		long nextId = 1;

		public boolean onCreate() {
			return true;
		}

		// as the device's provider: refused without the calendar permissions
		private void check() {
			if (getContext().checkCallingOrSelfPermission(WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
				throw new SecurityException(WRITE_CALENDAR);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			check();
			MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
			// Only calendar queries get a row, a single calendar with id 7; any other query
			// returns an empty cursor.
			if (uri.getPath().startsWith("/calendars"))
				cursor.addRow(new Object[]{7L});
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			check();
			if (uri.getPath().startsWith("/reminders"))
				reminders++;
			else
				events.put(nextId, values);
			return ContentUris.withAppendedId(uri, nextId++);
		}

		public int delete(Uri uri, String selection, String[] args) {
			check();
			// Removes the event whose id ends the URI and reports 1 row, or 0 when there is no
			// such event.
			return events.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes nothing and reports no rows, so the app's only way to change an event is
			// delete and insert.
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Builds label|value pairs in the category's field order, taking the value after each label in
	 * labelValues or a single space when the label is missing, then stores them with the
	 * category's own digits. For example, Title|Notes with Title, Gold gives Title|Gold|Notes|
	 * followed by a space.
	 */
	private void addRecord(String category, String fields, String... labelValues) {
		List<String> given = Arrays.asList(labelValues);
		StringBuilder data = new StringBuilder();
		String[] labels = fields.split("\\|");
		for (String label : labels) {
			int k = given.indexOf(label);
			data.append(data.length() == 0 ? "" : "|").append(label).append('|').append(k < 0 ? " " : given.get(k + 1));
		}
		// The category is looked up by name so its input and lock digits are copied, matching a
		// record saved through the form.
		WalletCategory c = new WalletDatabaseHandler(app).getCategories(category).get(0);
		new WalletDatabaseHandler(app).addContent(new WalletData(1, category, data.toString(), c.getInputType(), c.getLockType()));
	}

	/**
	 * Types both fields, taps set and returns the snackbar text so that callers can check the
	 * error.
	 */
	private String setPassword(MainActivity a, String password, String confirm) {
		((EditText) a.findViewById(R.id.enter_master_password)).setText(password);
		((EditText) a.findViewById(R.id.confirm_master_password)).setText(confirm);
		click(a.findViewById(R.id.set_master_password));
		return snackbarText(a);
	}

	private static void fillRow(View row, String name, int type, boolean masked) {
		((EditText) row.findViewById(R.id.template_field_name)).setText(name);
		((RadioButton) row.findViewById(type)).setChecked(true);
		((CheckBox) row.findViewById(R.id.template_field_mask)).setChecked(masked);
	}

	/**
	 * Adds a field through the fab's dialog as a user would: name, type radio button and mask box,
	 * then OK.
	 */
	private static void addField(Activity a, String name, int type, boolean masked) {
		click(a.findViewById(R.id.fab));
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.edit_field_name)).setText(name);
		((RadioButton) d.findViewById(type)).setChecked(true);
		((CheckBox) d.findViewById(R.id.field_masking)).setChecked(masked);
		ok(d);
	}

	// the value field that follows the label
	private static EditText value(LinearLayout form, String label) {
		// Labels are WalletTextView and each value is the next child; the loop stops one short of
		// the end so i + 1 stays in range, and the first matching label wins.
		for (int i = 0; i < form.getChildCount() - 1; i++)
			if (form.getChildAt(i) instanceof WalletTextView && ((TextView) form.getChildAt(i)).getText().toString().equals(label))
				return (EditText) form.getChildAt(i + 1);
		throw new AssertionError("no field " + label);
	}

	private ViewWalletActivity home() {
		return start(ViewWalletActivity.class, null);
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.category_grid);
	}

	// the tile the grid shows at a position
	private static View tile(Activity a, int position) {
		GridView grid = grid(a);
		// With no convertView passed, the adapter builds a new tile view for the position.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static View group(Activity a, int position) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.category_contents_list);
		return list.getExpandableListAdapter().getGroupView(position, false, null, list);
	}

	private static View child(ExpandableListView list, int position) {
		// Children of group 0 only, which is where every caller looks.
		return list.getExpandableListAdapter().getChildView(0, position, false, null, list);
	}

	private static int toolbarColor(Activity a) {
		// The toolbar background must be a ColorDrawable, or this cast throws ClassCastException.
		return ((ColorDrawable) ((Toolbar) a.findViewById(R.id.toolbar)).getBackground()).getColor();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; idle() then runs
		// posted work before the test reads the screen.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return a;
	}

	private SharedPreferences settings() {
		// Mode 0 is MODE_PRIVATE; the app keeps its flags and locale in the file named settings.
		return app.getSharedPreferences("settings", 0);
	}

	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(list.getAdapter().getItem(i).toString());
		return out;
	}

	private static List<String> names(List<WalletExpenseCategory> categories) {
		List<String> out = new ArrayList<>();
		for (WalletExpenseCategory c : categories)
			out.add(c.getName());
		return out;
	}

	private static List<String> titles(List<WalletData> records) {
		List<String> out = new ArrayList<>();
		for (WalletData r : records)
			out.add(r.getData().split("\\|")[1]);
		return out;
	}

	/**
	 * Collects texts depth-first, hidden views included, unlike StartApp's print.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
