/*
 * Robolectric tests that run each expense feature from the screen or broadcast a user would start
 * it with. That covers adding transactions, categories, range deletes, the summary and report
 * pages, the recent list and its popup, the converter, the calculator, SMS-triggered entries, the
 * inbox reader and the widget. setUp sets a master password and opens the wallet home, and most
 * tests then reach ExpenseManagerActivity through the home grid. The pager pages are located by
 * fragment class. Results are checked both on screen and through the shared WalletDatabaseHandler,
 * and rows are seeded with add() so their category and account follow from the type.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.ixrelix.walletplus.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expense manager, its reports, the converter, the calculator, the
 * SMS receiver, the SMS inbox reader and the widget, each started where a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest {
	/**
	 * The application context, used for broadcasts, preferences and system services.
	 */
	private Context app;
	private ViewWalletActivity home;
	/**
	 * One handler shared by each test for seeding rows and checking what the screens stored.
	 */
	private WalletDatabaseHandler db;
	/**
	 * Kept by openExpenseManager so tests can pause and resume the screen to make it reload.
	 */
	private ActivityController<ExpenseManagerActivity> controller;
	/**
	 * Builds dates in the stored yyyy-MM-dd form, the same form the seeded rows use.
	 */
	private final SimpleDateFormat store = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/** The inbox the device supplies: rows of _id, address, date, body. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static so a test can fill the rows before registering the provider. Only
		 * readSmsFromFormMenuListsInboxTransactionMessages clears it.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection and sort order and returns every row, in list order.
		 */
		public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			// Each row array must have one value per requested column, in the same order, or
			// MatrixCursor.addRow throws.
			for (Object[] row : rows) c.addRow(row);
			return c;
		}
		/**
		 * Queries are the only operation supported; the other methods return null or 0.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		WalletPlusTools.resumeFlag = false;
		WalletPlusTools.query = "";
		app = RuntimeEnvironment.getApplication();
		// a wallet as a user sets it up: MainActivity stores the password and seeds the expense
		// and income categories; the home screen seeds the wallet categories
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.enter_master_password)).setText("pw");
		((EditText) main.findViewById(R.id.confirm_master_password)).setText("pw");
		main.findViewById(R.id.set_master_password).performClick();
		// Takes the intent MainActivity started off the queue, so a later getNextStartedActivity()
		// call does not return it.
		shadowOf(main).getNextStartedActivity();
		home = Robolectric.buildActivity(ViewWalletActivity.class).setup().get();
		db = new WalletDatabaseHandler(app);
	}

	// ---- add a transaction ----
	@Test
	public void addTransactionStoresEveryFieldAndRefusesEmptyValue() {
		// A Bank Accounts record whose title text includes "HDFC Savings"; the account spinner
		// lists it at index 1.
		db.addContent(new WalletData(0, "Bank Accounts", "Title|HDFC Savings|Notes|", "00", "00"));
		ExpenseManagerActivity act = openExpenseManager();
		View form = page(act, 0, AddTransactionFragment.class);
		// The count before any save, used to show that the refused click stored nothing and the
		// accepted one stored exactly one row.
		int before = db.getTransaction(0, "", "", "", 0).size();
		form.findViewById(R.id.add_transaction).performClick();
		assertEquals("Value cannot be empty", snackbarText(act));
		assertEquals(before, db.getTransaction(0, "", "", "", 0).size());

		// Income is chosen before the category, so index 1 refers to the income list; the expected
		// name comes from getExpenseCategories(1).get(1).
		form.findViewById(R.id.radio_income).performClick();
		((EditText) form.findViewById(R.id.transaction_value)).setText("250.5");
		Spinner category = form.findViewById(R.id.spinner_category);
		category.setSelection(1);
		Spinner account = form.findViewById(R.id.spinner_account);
		assertEquals("HDFC Savings", account.getAdapter().getItem(1));
		account.setSelection(1);
		form.findViewById(R.id.transaction_date).performClick();
		DatePickerDialog calendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is set to 5 March 2024 and confirmed, and the row stores it as 2024-03-05.
		calendar.updateDate(2024, Calendar.MARCH, 5);
		tap(calendar, DialogInterface.BUTTON_POSITIVE);
		((EditText) form.findViewById(R.id.expense_notes)).setText("march pay");
		form.findViewById(R.id.currency).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView currencies = chooser.findViewById(R.id.search_results);
		// The currency is found by its label, so the test does not depend on the list's order.
		int euro = indexOf(currencies.getAdapter(), "(EUR) Euro");
		currencies.performItemClick(currencies.getAdapter().getView(euro, null, currencies), euro, euro);
		// The field shows the symbol rather than the code EUR, and the symbol is what gets stored.
		assertEquals("€", text(form, R.id.currency));
		form.findViewById(R.id.add_transaction).performClick();

		assertEquals("Data saved", snackbarText(act));
		// With a last argument of 1 the newest row comes first; the recent-list test relies on the
		// same order.
		List<WalletTransaction> all = db.getTransaction(0, "", "", "", 1);
		WalletTransaction t = all.get(0);
		assertEquals(before + 1, all.size());
		assertEquals("Income|€|250.5|" + db.getExpenseCategories(1).get(1).getName() + "|HDFC Savings|2024-03-05|march pay",
				t.getType() + "|" + t.getCurrency() + "|" + t.getValue() + "|" + t.getCategory() + "|" + t.getAccount()
						+ "|" + t.getDate() + "|" + t.getNotes());
		// the form is cleared for the next entry, back on expense with the expense categories
		assertEquals("", text(form, R.id.transaction_value));
		// After a save the form goes back to expense, so the selected category is the first
		// expense category, not the income one.
		assertEquals(db.getExpenseCategories(0).get(0).getName(), category.getSelectedItem());
	}

	// ---- expense/income categories ----
	@Test
	public void categoriesAddedByFabShowInSpinnerAndOnlyUserOnesDelete() {
		ExpenseManagerActivity act = openExpenseManager();
		View form = page(act, 0, AddTransactionFragment.class);
		Spinner category = form.findViewById(R.id.spinner_category);
		// Number of built-in expense categories, before any user category is added.
		int builtIn = category.getAdapter().getCount();

		assertEquals("Category title cannot be blank", addCategory(act, form, "  "));
		// " food " is refused as a duplicate of the built-in Food, so the check ignores
		// surrounding spaces and case.
		assertEquals("A category with this title already exists", addCategory(act, form, " food "));
		assertEquals("Category added successfully", addCategory(act, form, "Pets"));
		assertEquals(builtIn + 1, category.getAdapter().getCount());
		// A new category is added after the built-in ones.
		assertEquals("Pets", category.getAdapter().getItem(builtIn));

		shadowOf(act).clickMenuItem(R.id.action_delete_income_category);
		// No income category has been added by the user, so nothing is offered for deletion.
		assertEquals("No user defined categories", snackbarText(act));
		shadowOf(act).clickMenuItem(R.id.action_delete_expense_category);
		AlertDialog offer = dialog();
		ListView items = offer.getListView();
		// Only user categories are offered for deletion; here that is just "Pets".
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Pets", items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		tap(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Category deleted successfully", snackbarText(act));
		assertEquals(builtIn, category.getAdapter().getCount());
		// The database loses the category too, not only the spinner.
		assertEquals(builtIn, db.getExpenseCategories(0).size());
	}

	/**
	 * Adds a category through the form's add button and returns the snackbar the dialog leaves.
	 */
	private String addCategory(Activity act, View form, String name) {
		form.findViewById(R.id.fab).performClick();
		AlertDialog add = dialog();
		((EditText) add.findViewById(R.id.edit_field_name)).setText(name);
		tap(add, DialogInterface.BUTTON_POSITIVE);
		return snackbarText(act);
	}

	// ---- delete transactions in a range ----
	@Test
	public void deleteTransactionsInRangeAndRefuseFromAfterTo() {
		add("Expense", "₹", "10", "2024-03-01");
		add("Expense", "₹", "20", "2024-03-05");
		add("Income", "₹", "30", "2024-03-09");
		add("Income", "₹", "40", "2024-03-10");
		ExpenseManagerActivity act = openExpenseManager();
		page(act, 0, AddTransactionFragment.class);

		// A from date after the to date is refused, and all four rows remain.
		assertEquals("From date cannot be after To date", deleteRange(act, "10-Mar-2024", "01-Mar-2024"));
		assertEquals(4, db.getTransaction(0, "", "", "", 0).size());
		// Both ends of the range count: the rows of 1, 5 and 9 March go and the row of 10 March
		// stays.
		assertEquals("3 transactions deleted", deleteRange(act, "01-Mar-2024", "09-Mar-2024"));
		List<WalletTransaction> left = db.getTransaction(0, "", "", "", 0);
		assertEquals(1, left.size());
		assertEquals("2024-03-10", left.get(0).getDate());
	}

	private String deleteRange(ExpenseManagerActivity act, String from, String to) {
		// The dialog takes dates as dd-MMM-yyyy while the rows store yyyy-MM-dd.
		shadowOf(act).clickMenuItem(R.id.action_delete_transactions);
		AlertDialog range = dialog();
		((TextView) range.findViewById(R.id.from_date)).setText(from);
		((TextView) range.findViewById(R.id.to_date)).setText(to);
		tap(range, DialogInterface.BUTTON_POSITIVE);
		return snackbarText(act);
	}

	// ---- summary ----
	@Test
	public void summaryTotalsLocalCurrencyPerPeriodAndRowOpensItsReport() {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// For a today of 2024-05-17, monthStart is "2024-05-" + "01" = 2024-05-01 and yearStart is
		// 2024-01-01.
		String today = store.format(now.getTime()), monthStart = today.substring(0, 8) + "01", yearStart = year + "-01-01";
		add("Income", "₹", "100", today);
		add("Expense", "₹", "40", today);
		add("Expense", "$", "5", today); // not the local currency: the network country gives none, so India
		add("Expense", "₹", "10", monthStart);
		add("Income", "₹", "1000", yearStart);
		// Last year's row falls outside every period shown.
		add("Expense", "₹", "7", (year - 1) + "-12-31");
		ExpenseManagerActivity act = openExpenseManager();
		ListView rows = page(act, 1, SummaryFragment.class).findViewById(R.id.transactions_summary);

		// Rows are today, this month and this year. The 1000 of yearStart counts today only on 1
		// January and this month only in January. On 17 May the expected values are income 100,
		// 100, 1100 and expense 40, 50, 50, with the $5 left out of every total.
		boolean firstOfMonth = today.equals(monthStart), january = today.startsWith(year + "-01");
		int[][] want = {{today.equals(yearStart) ? 1100 : 100, firstOfMonth ? 50 : 40},
				{january ? 1100 : 100, 50}, {1100, 50}};
		assertEquals(3, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			// "%,d" in the US locale groups thousands, so 1100 is shown as "₹ 1,100".
			assertEquals(String.format(Locale.US, "₹ %,d", want[i][0]), text(rows.getChildAt(i), R.id.value_income));
			assertEquals(String.format(Locale.US, "₹ %,d", want[i][1]), text(rows.getChildAt(i), R.id.value_expense));
		}

		// Row 2 is the year row, and its account action opens a report for 1 January to 31
		// December with filter 2.
		popup(rows.getChildAt(2).findViewById(R.id.popUp), R.id.action_account);
		Intent report = next(act, ViewReportsActivity.class);
		assertEquals("01-Jan-" + year + "|31-Dec-" + year + "|2",
				report.getStringExtra("fromDate") + "|" + report.getStringExtra("toDate") + "|" + report.getIntExtra("filter", -1));
		ViewReportsActivity reports = Robolectric.buildActivity(ViewReportsActivity.class, report).setup().get();
		idle();
		// This year has 5 rows: 100, 40, $5, 10 and 1000. Last year's 7 is left out, while the $
		// row counts.
		assertEquals("Transactions (5)", reports.mReportsPagerAdapter.getPageTitle(1));
		// The report groups by account and type, and the dollar amount appears beside the rupee
		// total of the same group rather than being added to it.
		assertEquals("[Cash Expense = ₹ 50, $ 5, Cash Income = ₹ 1,100]", groups(reports).toString());
	}

	// ---- recent transactions ----
	@Test
	public void recentListsNewestFirstAndItsPopupViewsEditsDeletesCopies() {
		// Eleven rows of 100 to 1100 rupees dated 11 to 21 March, so the 11th is the newest and
		// the largest.
		for (int i = 1; i <= 11; i++) add("Expense", "₹", Integer.toString(i * 100), "2024-03-" + (10 + i));
		ExpenseManagerActivity act = openExpenseManager();
		ListView list = page(act, 2, RecentTransactionFragment.class).findViewById(R.id.transaction_list);
		// The recent page shows 10 of the 11 rows, the newest ones.
		assertEquals("Recent (10)", act.mExpensePagerAdapter.getPageTitle(2));
		assertEquals(10, list.getAdapter().getCount());
		// Newest first: 1100 on 21 March, shown with a grouping comma and a dd-MMM-yyyy date.
		assertEquals("₹ 1,100", text(list.getChildAt(0), R.id.value));
		assertEquals("21-Mar-2024", text(list.getChildAt(0), R.id.date));
		assertEquals("₹ 1,000", text(list.getChildAt(1), R.id.value));
		View newest = list.getChildAt(0).findViewById(R.id.popup);

		popup(newest, R.id.action_view);
		ListAdapter details = dialog().getListView().getAdapter();
		assertEquals("Value: ₹ 1,100", details.getItem(1).toString());
		assertEquals("Date: 21-Mar-2024", details.getItem(4).toString());

		popup(newest, R.id.action_copy_currency);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("₹", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Currency symbol copied", snackbarText(act));

		// The edit screen opens with the stored value. Switching to Income changes the category to
		// Salary, though the row was stored with Food.
		popup(newest, R.id.action_edit);
		Intent edit = shadowOf(act).getNextStartedActivity();
		DialogTransactionEditActivity editor = Robolectric.buildActivity(DialogTransactionEditActivity.class, edit).setup().get();
		assertEquals("1100", text(editor.getWindow().getDecorView(), R.id.transaction_value));
		((EditText) editor.findViewById(R.id.transaction_value)).setText("1150");
		editor.findViewById(R.id.radio_income).performClick();
		editor.findViewById(R.id.ok).performClick();
		assertTrue(editor.isFinishing());
		WalletTransaction edited = db.getTransaction(0, "", "", "", 1).get(0);
		assertEquals("Income 1150 Salary 2024-03-21", edited.getType() + " " + edited.getValue() + " " + edited.getCategory() + " " + edited.getDate());
		// Pausing and resuming makes the screen reload, and the list view is looked up again after
		// it.
		controller.pause().resume();
		idle();
		list = page(act, 2, RecentTransactionFragment.class).findViewById(R.id.transaction_list);
		assertEquals("₹ 1,150", text(list.getChildAt(0), R.id.value));

		popup(list.getChildAt(0).findViewById(R.id.popup), R.id.action_delete);
		Intent delete = shadowOf(act).getNextStartedActivity();
		// The delete confirmation goes through DialogActivity with flag 1.
		assertEquals(1, delete.getIntExtra("flag", 0));
		DialogActivity confirm = Robolectric.buildActivity(DialogActivity.class, delete).setup().get();
		confirm.findViewById(R.id.dialog_ok).performClick();
		assertEquals(10, db.getTransaction(0, "", "", "", 0).size());
		// With the 1150 row gone, the newest row left is the 1000 of 20 March.
		assertEquals("1000", db.getTransaction(0, "", "", "", 1).get(0).getValue());
	}

	// ---- reports ----
	@Test
	public void reportsGroupByTypeCategoryAccountSearchAndRefuseFromAfterTo() throws InterruptedException {
		add("Expense", "₹", "10", "2024-03-01");
		add("Expense", "₹", "20", "2024-03-05");
		add("Income", "₹", "300", "2024-03-06");
		// A Travel/Others row noted "taxi" gives the category and account filters a second group
		// and gives the search exactly one match.
		db.addTransaction(new WalletTransaction(0, "Expense", "₹", "4", "Travel", "Others", "2024-03-07", "taxi"));
		// The April row lies outside every range used below.
		add("Expense", "₹", "99", "2024-04-01");
		ExpenseManagerActivity act = openExpenseManager();
		View form = page(act, 3, ReportsFragment.class);
		((TextView) form.findViewById(R.id.from_date)).setText("07-Mar-2024");
		((TextView) form.findViewById(R.id.to_date)).setText("01-Mar-2024");
		form.findViewById(R.id.ok).performClick();
		assertEquals("From date cannot be after To date", snackbarText(act));
		// The refused range starts no report.
		assertNull(shadowOf(act).getNextStartedActivity());

		((TextView) form.findViewById(R.id.from_date)).setText("01-Mar-2024");
		((TextView) form.findViewById(R.id.to_date)).setText("07-Mar-2024");
		((Spinner) form.findViewById(R.id.spinner_filter)).setSelection(1);
		form.findViewById(R.id.ok).performClick();
		Intent report = shadowOf(act).getNextStartedActivity();
		// Spinner position 1 is passed to the report as "filter" 1.
		assertEquals(1, report.getIntExtra("filter", -1));
		// Filter 0 groups by type, 1 by category and 2 by account. In the 1 to 7 March range,
		// expense is 10 + 20 + 4 = 34.
		String[] want = {"[Expense = ₹ 34, Income = ₹ 300]", "[Food Expense = ₹ 30, Travel Expense = ₹ 4, Salary Income = ₹ 300]",
				"[Cash Expense = ₹ 30, Others Expense = ₹ 4, Cash Income = ₹ 300]"};
		for (int filter = 0; filter < 3; filter++) {
			// The same intent is reused with only the filter changed.
			report.putExtra("filter", filter);
			assertEquals(want[filter], groups(Robolectric.buildActivity(ViewReportsActivity.class, report).setup().get()).toString());
		}

		ActivityController<ViewReportsActivity> shown = Robolectric.buildActivity(ViewReportsActivity.class, report).setup();
		ViewReportsActivity reports = shown.get();
		reports.mViewPager.setCurrentItem(1);
		idle();
		ListView list = fragmentView(reports, ReportTransactionFragment.class).findViewById(R.id.transaction_list);
		// The four rows of 1 to 7 March.
		assertEquals(4, list.getAdapter().getCount());
		SearchView search = (SearchView) ((Toolbar) reports.findViewById(R.id.toolbar)).getMenu()
				.findItem(R.id.actionbar_search).getActionView();
		search.setQuery("taxi", true);
		// Polls up to 200 times, every 10 ms, until the filtered list settles at one row.
		for (int i = 0; i < 200 && list.getAdapter().getCount() != 1; i++) { // the filter runs on a worker thread
			Thread.sleep(10);
			idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		// The search text is kept in the static WalletPlusTools.query, which is why setUp resets
		// it.
		assertEquals("taxi", WalletPlusTools.query);

		// a row deleted from the report's list: back on the report the list and its count follow
		settle();
		popup(list.getChildAt(0).findViewById(R.id.popup), R.id.action_delete);
		Robolectric.buildActivity(DialogActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get()
				.findViewById(R.id.dialog_ok).performClick();
		// Pausing and resuming refreshes both the page title count and the list, from 4 rows to 3.
		shown.pause().resume();
		idle();
		assertEquals("Transactions (3)", reports.mViewPager.getAdapter().getPageTitle(1));
		list = fragmentView(reports, ReportTransactionFragment.class).findViewById(R.id.transaction_list);
		assertEquals(3, list.getAdapter().getCount());
	}

	// ---- currency converter ----
	@Test
	public void converterFillsFormFromMenuRowFromPopupAndRunsFromWidget() {
		add("Expense", "₹", "835", "2024-03-05");
		ExpenseManagerActivity act = openExpenseManager();
		View form = page(act, 0, AddTransactionFragment.class);
		shadowOf(act).clickMenuItem(R.id.action_currency_convert);
		AlertDialog conv = dialog();
		((EditText) conv.findViewById(R.id.convert_amount)).setText("10");
		Spinner to = conv.findViewById(R.id.to_currency);
		// Choosing the target currency recomputes the conversion, and settle() lets it show.
		to.setSelection(indexOf(to.getAdapter(), "(EUR) Euro"));
		settle();
		assertEquals("€ 9.2", text(conv.getWindow().getDecorView(), R.id.converted_value));
		tap(conv, DialogInterface.BUTTON_POSITIVE);
		// Accepting copies both the converted amount and the target symbol into the form.
		assertEquals("9.2|€", text(form, R.id.transaction_value) + "|" + text(form, R.id.currency));

		ListView list = page(act, 2, RecentTransactionFragment.class).findViewById(R.id.transaction_list);
		// Accepting the row's dialog with its defaults changes the shown value, so the 835 rupees
		// now show as $ 10.
		popup(list.getChildAt(0).findViewById(R.id.popup), R.id.action_currency_convert);
		tap(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("$ 10", text(list.getChildAt(0), R.id.value));

		// Opened on its own, the converter activity shows its dialog at once, and cancelling it
		// finishes the activity.
		CurrencyConvertorActivity widget = Robolectric.buildActivity(CurrencyConvertorActivity.class).setup().get();
		AlertDialog own = dialog();
		assertEquals("₹ 83.5", text(own.getWindow().getDecorView(), R.id.converted_value));
		tap(own, DialogInterface.BUTTON_NEGATIVE);
		idle();
		assertTrue(widget.isFinishing());
	}

	// ---- calculator ----
	@Test
	public void calculatorWritesResultIntoFormRefusesBadInputAndRunsFromWidget() {
		ExpenseManagerActivity act = openExpenseManager();
		View form = page(act, 0, AddTransactionFragment.class);
		form.findViewById(R.id.calculator).performClick();
		AlertDialog calc = dialog();
		// 12 + 3×4 gives 24, so × is applied before +.
		assertEquals("24", press(calc, "1", "2", "+", "3", "×", "4", "="));
		// C clears the display, and dividing 7.5 by 0 gives the error text instead of a number.
		assertEquals("Invalid expression", press(calc, "C", "7", ".", "5", "÷", "0", "="));
		// Without "=" the display keeps the expression; accepting evaluates 1.5×3−0.5 = 4.5 − 0.5
		// = 4 into the form.
		assertEquals("1.5×3−0.5", press(calc, "1", ".", "5", "×", "3", "−", "0", ".", "5"));
		tap(calc, DialogInterface.BUTTON_POSITIVE);
		assertEquals("4", text(form, R.id.transaction_value));

		form.findViewById(R.id.calculator).performClick();
		calc = dialog();
		// Reopened with no keys pressed, the calculator still shows the last result.
		assertEquals("4", press(calc));
		// "5+×2" does not parse, so accepting reports an error and leaves the form's 4 as it was.
		press(calc, "C", "5", "+", "×", "2");
		tap(calc, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid expression", snackbarText(act));
		assertEquals("4", text(form, R.id.transaction_value));

		CalculatorActivity widget = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
		AlertDialog own = dialog();
		// 9÷4 gives 2.25.
		assertEquals("2.25", press(own, "9", "÷", "4", "="));
		tap(own, DialogInterface.BUTTON_POSITIVE);
		idle();
		assertTrue(widget.isFinishing());
	}

	/** Presses the calculator keys with these labels; returns the display. */
	private static String press(AlertDialog calc, String... keys) {
		// Keys are found by their label, so the test does not depend on their ids or layout. A
		// missing key fails the assertion below.
		ViewGroup pad = calc.findViewById(R.id.calculator_keys);
		for (String key : keys) {
			Button b = findButton(pad, key);
			assertTrue("key " + key, b != null);
			b.performClick();
		}
		return text(calc.getWindow().getDecorView(), R.id.calculator_display);
	}

	/**
	 * Depth-first search that returns the first Button whose text matches exactly, or null.
	 */
	private static Button findButton(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		return null;
	}

	// ---- transaction from an incoming SMS ----
	@Test
	public void bankSmsOpensAddTransactionWithItsAmountUnlessTheSettingIsOff() {
		// "INR1,200.50" gives the amount "1200.50": the currency prefix and the comma are removed.
		String body = "Your a/c XX12 is debited with INR1,200.50 on 05-Mar";
		app.sendBroadcast(sms(body));
		idle();
		// The receiver starts the activity through the application, so the intent is read from the
		// application's shadow.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddTransactionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1200.50", next.getStringExtra("amount"));
		View form = formAlone(next);
		assertEquals("1200.50", text(form, R.id.transaction_value));
		// The whole SMS body becomes the notes.
		assertEquals(body, text(form, R.id.expense_notes));

		// Setting "smsExpense" to 0 switches off the SMS-triggered entries.
		app.getSharedPreferences("settings", 0).edit().putInt("smsExpense", 0).commit();
		app.sendBroadcast(sms(body));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- read SMS inbox ----
	@Test
	public void readSmsFromFormMenuListsInboxTransactionMessages() {
		// A fixed epoch time in milliseconds, formatted below in the default time zone to build
		// the expected label.
		long when = 1709625600000L;
		String day = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(when);
		Inbox.rows.clear();
		// Columns follow the order _id, address, date, body.
		Inbox.rows.add(new Object[]{1, "AD-HDFCBK", when, "Rs.500 debited from a/c XX12"});
		Inbox.rows.add(new Object[]{2, "AD-ICICIB", when, "INR 1,200 credited to your account"});
		Inbox.rows.add(new Object[]{3, "AD-HDFCBK", when, "Hello, your statement is ready"});
		Inbox.rows.add(new Object[]{4, "9876543210", when, "txn of Rs.90 done"});
		// Registered under the authority "sms", so inbox queries reach Inbox.
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ExpenseManagerActivity act = openExpenseManager();
		page(act, 0, AddTransactionFragment.class);
		shadowOf(act).clickMenuItem(R.id.action_read_sms);
		Intent next = shadowOf(act).getNextStartedActivity();
		ReadSMSActivity reader = Robolectric.buildActivity(ReadSMSActivity.class, next).setup().get();
		reader.findViewById(R.id.read_sms).performClick();
		ListAdapter items = dialog().getListView().getAdapter();
		// Only the two bank messages with amounts are listed; the statement notice and the message
		// from a phone number are left out.
		assertEquals(2, items.getCount());
		// Each item joins sender, date and the amount token, lowercased.
		assertEquals("AD-HDFCBK-" + day + "-rs.500", items.getItem(0).toString());
		assertEquals("AD-ICICIB-" + day + " inr 1,200", items.getItem(1).toString());
	}

	// ---- home-screen widget ----
	@Test
	public void widgetButtonsOpenAppNewTransactionConverterAndCalculator() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Creates a widget instance and inflates its layout, so its buttons can be clicked like
		// views.
		int id = widgets.createWidget(WalletAppWidget.class, R.layout.wallet_app_widget);
		View widget = widgets.getViewFor(id);
		int[] buttons = {R.id.app_launch, R.id.add_expense, R.id.currency, R.id.calculator};
		Class<?>[] opens = {ChooseLanguageActivity.class, AddTransactionActivity.class, CurrencyConvertorActivity.class,
				CalculatorActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			widget.findViewById(buttons[i]).performClick();
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(opens[i].getName(), next.getComponent().getClassName());
			// The add-transaction target must also open the form alone.
			if (i == 1)
				formAlone(next);
		}
	}

	// ---- rules the jobs rest on ----
	@Test
	public void getAmountTakesTheNumberOutOfACurrencyToken() {
		// "inr1,200.50" loses its currency prefix and comma, and "₹500." loses its trailing dot.
		// "inr", with no digits, gives "".
		assertEquals("1200.50", WalletPlusTools.getAmount("inr1,200.50"));
		assertEquals("500", WalletPlusTools.getAmount("rs.500"));
		assertEquals("500", WalletPlusTools.getAmount("₹500"));
		assertEquals("500", WalletPlusTools.getAmount("₹500."));
		assertEquals("", WalletPlusTools.getAmount("inr"));
	}

	@Test
	public void currencyOfTheNetworkCountryFallsBackToIndia() {
		// An empty, null or unknown country code all fall back to the rupee and INR.
		for (String none : new String[]{"", null, "aq", "zz"}) {
			assertEquals("₹", WalletPlusTools.getCurrencySymbol(app, none));
			assertEquals("INR", WalletPlusTools.getCurrencyCode(app, none));
		}
		assertEquals("$ USD", WalletPlusTools.getCurrencySymbol(app, "us") + " " + WalletPlusTools.getCurrencyCode(app, "us"));
	}

	@Test
	public void smsAmountNextToTheLocalSymbolIsTaken() {
		// The amount is taken whether the symbol touches it or is followed by a space.
		app.sendBroadcast(sms("₹500 debited from a/c XX12"));
		idle();
		assertEquals("500", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("amount"));
		app.sendBroadcast(sms("a/c XX12 debited for ₹ 75.25 at shop"));
		idle();
		assertEquals("75.25", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("amount"));
		// Only the first amount is taken: "₹5" rather than the later "inr 2,000".
		app.sendBroadcast(sms("₹5 debited from a/c XX12, avl bal inr 2,000"));
		idle();
		assertEquals("5", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("amount"));
		// A message with an OTP starts nothing, even though it contains an amount.
		app.sendBroadcast(sms("OTP 4512 for INR 990 at shop"));
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void converterUsesCrossRatesAndRefusesNoNumber() {
		TextView label = new TextView(home);
		EditText value = new EditText(home);
		value.setText("7");
		AlertDialog conv = WalletPlusTools.currencyConvertor(home, "€", "£", "10", 0, null, null, label, value);
		settle();
		// €10 is shown as £8.48.
		assertEquals("£ 8.48", text(conv.getWindow().getDecorView(), R.id.converted_value));
		((EditText) conv.findViewById(R.id.convert_amount)).setText("1,000");
		// "1,000" is accepted with its comma and gives £847.83.
		assertEquals("£ 847.83", text(conv.getWindow().getDecorView(), R.id.converted_value));
		((EditText) conv.findViewById(R.id.convert_amount)).setText("ten");
		assertEquals("Cannot convert this amount", text(conv.getWindow().getDecorView(), R.id.converted_value));
		// With no number to convert, accepting leaves the value at "7" and the label empty.
		tap(conv, DialogInterface.BUTTON_POSITIVE);
		assertEquals("7", value.getText().toString());
		assertEquals("", label.getText().toString());
	}

	// ---- helpers ----

	private void add(String type, String currency, String value, String date) {
		// The category follows the type, Salary for Income and Food otherwise, and the account is
		// always Cash, which is what the report groups expect.
		db.addTransaction(new WalletTransaction(0, type, currency, value, type.equals("Income") ? "Salary" : "Food", "Cash", date, "n"));
	}

	/**
	 * Compares toString() of each item and fails the test if none matches.
	 */
	private static int indexOf(Adapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).toString().equals(item)) return i;
		throw new AssertionError("no " + item);
	}

	/** Wallet home, grid tile 0, as the user opens the expense manager. */
	private ExpenseManagerActivity openExpenseManager() {
		GridView grid = home.findViewById(R.id.category_grid);
		// Grid tile 0 is the expense manager.
		grid.performItemClick(null, 0, 0);
		controller = Robolectric.buildActivity(ExpenseManagerActivity.class, next(home, ExpenseManagerActivity.class)).setup();
		idle();
		return controller.get();
	}

	/** Opens AddTransactionActivity, whose pager must offer the form alone; returns the form. */
	private static View formAlone(Intent intent) {
		AddTransactionActivity opened = Robolectric.buildActivity(AddTransactionActivity.class, intent).setup().get();
		idle();
		// One page in the pager and one fragment in the manager, so the add-transaction screen
		// shows only the form.
		assertEquals(1, ((ViewPager) opened.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, opened.getSupportFragmentManager().getFragments().size());
		return fragmentView(opened, AddTransactionFragment.class);
	}

	/** Turns the pager to a page and returns its fragment's view. */
	private static View page(ExpenseManagerActivity act, int index, Class<? extends Fragment> kind) {
		// Selecting a page and idling lets its fragment create its view before the lookup.
		act.mViewPager.setCurrentItem(index);
		idle();
		return fragmentView(act, kind);
	}

	private static View fragmentView(FragmentActivity act, Class<? extends Fragment> kind) {
		for (Fragment f : act.getSupportFragmentManager().getFragments())
			if (kind.isInstance(f) && f.getView() != null) return f.getView();
		throw new AssertionError("no page " + kind);
	}

	/** "title = total" of each group the report's summary page shows. */
	private static List<String> groups(ViewReportsActivity reports) {
		idle();
		// Reads the summary page's expandable list and takes the title and total of each group in
		// order.
		ExpandableListAdapter a = ((ExpandableListView) fragmentView(reports, ReportSummaryFragment.class)
				.findViewById(R.id.transaction_summary)).getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getGroupCount(); i++) {
			ReportSummaryGroupItem g = (ReportSummaryGroupItem) a.getGroup(i);
			out.add(g.getTitle() + " = " + g.getTotal());
		}
		return out;
	}

	/** Opens the row's popup menu from its anchor and picks the item. */
	private static void popup(View anchor, int itemId) {
		click(anchor);
		// The popup is the most recently added window, so the last window view holds its menu
		// list.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView menu = find(windows.get(windows.size() - 1), ListView.class);
		ListAdapter items = menu.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				// Items are matched by menu id, not position, so their order in the menu does not
				// matter.
				menu.performItemClick(null, i, items.getItemId(i));
				idle();
				return;
			}
		throw new AssertionError("no menu item " + itemId);
	}

	private static void settle() {
		// Only 100 ms of looper time, with no real-time sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
