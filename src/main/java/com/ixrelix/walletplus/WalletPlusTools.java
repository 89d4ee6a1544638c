/*
 * Static helpers and shared state for the app's screens: the mutable static fields hold values
 * that several screens read and write, and the rest are self-contained dialogs and actions. The
 * bill-day picker feeds setReminder, which reads the static title and records each calendar event
 * id it creates in the "reminders" preferences, so deleteReminders can remove those events later.
 * The calculator dialog evaluates its text with a small recursive-descent parser (evaluate,
 * parseSum, parseProduct, parseFactor) whose methods share one position array. SD card backup and
 * restore go through replaceFile, replaceDatabase and copyFile, which copy to a side file first
 * and only then rename it into place.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared state, constants and small dialogs used across the app's screens.
 */
public class WalletPlusTools {

    // Title value of the record being added or edited; the bill reminder is named after it.
    public static String title = "";
    /**
     * Replaced wholesale by initFieldValues, so anything still holding the old list does not see
     * the new one.
     */
    public static ArrayList<String> fieldValues = new ArrayList<>();
    // Set when a dialog activity changes a record or transaction so the lists reload on resume.
    public static boolean resumeFlag = false;
    public static String query = "";

    /**
     * Matches the length of settingsNames, which has 8 keys.
     */
    public static final int NUMBER_OF_SETTINGS = 8;
    public static final int NUMBER_OF_RECENT_TRANSACTIONS = 10;
    // today, this month, this year
    public static final int NUMBER_OF_SUMMARY_ITEMS = 3;
    /**
     * Equals the length of helpImages; helpPosition indexes that array with a page position, so
     * valid positions run from 0 to 4.
     */
    public static final int HELP_NUM_PAGES = 5;

    // Preference keys in "settings", one per settings row: 1 auto backup (0/1), 2 backup option
    // (0 SD card, 1 Google Drive, 2 both), 3 incoming SMS expenses (0/1).
    public static final String[] settingsNames = {"databaseSize", "autoBackup", "backupOption", "smsExpense",
            "changePassword", "shareApplication", "about", "applyNow"};

    // Index 0 is the expense manager; the grid hands out the others in turn.
    public static final int[] actionbarColors = {R.color.wallet_indigo, R.color.wallet_red, R.color.wallet_green,
            R.color.wallet_purple, R.color.wallet_orange, R.color.wallet_brown, R.color.wallet_cyan, R.color.wallet_pink};
    /**
     * The light shade of each actionbarColors entry, at the same index and in the same order; both
     * arrays have 8 entries.
     */
    public static final int[] colors = {R.color.wallet_indigo_light, R.color.wallet_red_light, R.color.wallet_green_light,
            R.color.wallet_purple_light, R.color.wallet_orange_light, R.color.wallet_brown_light, R.color.wallet_cyan_light,
            R.color.wallet_pink_light};
    // One tile per grid position; positions past the end (user categories) take the last one.
    public static final int[] walletImages = {R.drawable.wallet_tile_0, R.drawable.wallet_tile_1, R.drawable.wallet_tile_2,
            R.drawable.wallet_tile_3, R.drawable.wallet_tile_4, R.drawable.wallet_tile_5, R.drawable.wallet_tile_6,
            R.drawable.wallet_tile_7, R.drawable.wallet_tile_8, R.drawable.wallet_tile_9};

    private static final int[] helpImages = {R.drawable.help_image_0, R.drawable.help_image_1, R.drawable.help_image_2,
            R.drawable.help_image_3, R.drawable.help_image_4};

    /**
     * Used both with getDatabasePath for the live file and as the file name of the backup inside
     * BACKUP_FOLDER.
     */
    private static final String DATABASE_NAME = "walletData";
    /**
     * Appended to the external storage directory as a path string, which is why it starts with a
     * slash.
     */
    private static final String BACKUP_FOLDER = "/Wallet+";
    // preferences file: the title of each reminder the app set -> its calendar event id
    private static final String REMINDERS = "reminders";

    /**
     * Gives a fresh list of n empty strings, so later set(i, ...) calls have a slot for every
     * index below n; an n of 0 or less leaves the list empty.
     */
    public static void initFieldValues(int n) {
        fieldValues = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            fieldValues.add("");
        }
    }

    /**
     * Scales by the display density and rounds to the nearest pixel: 16 dp is 32 px at density 2.0
     * and 24 px at density 1.5.
     */
    public static int dpTopx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The inverse of dpTopx, but both directions round, so a round trip can be off by one: 25 px
     * at density 1.5 is 16.67, which rounds to 17 dp and maps back to 26 px.
     */
    public static int pxTodp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Both entries must be the same and not blank; otherwise a snackbar says why.
     */
    public static boolean masterPasswordCheck(Activity activity, String password, String confirm) {
        // Snackbars attach to the activity's content root, so they appear whatever layout the
        // activity has inflated.
        View view = activity.findViewById(android.R.id.content);
        // The trim applies only to the blank test; a password with spaces around its text still
        // passes and is compared exactly as typed.
        if (password.trim().equals("")) {
            Snackbar.make(view, R.string.master_password_blank_error, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
            return false;
        }
        if (!password.equals(confirm)) {
            Snackbar.make(view, R.string.password_mismatch, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the whole asset as UTF-8 in 4096-char chunks. On an IOException it returns whatever
     * was read before the failure, which is empty when opening the asset fails.
     */
    public static String getAssetContents(Context context, String name) {
        StringBuilder contents = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                contents.append(buffer, 0, read);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents.toString();
    }

    /**
     * Opens a date picker on the date shown in the view (today if none) and writes the picked
     * date back as dd-MMM-yyyy.
     */
    public static void displayCalendar(Context context, final TextView view) {
        // Locale.US fixes the month abbreviations, so text written here parses back here whatever
        // the device language is.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        try {
            // Empty or unparseable text throws ParseException, and the picker then opens on
            // today's date.
            calendar.setTime(sdf.parse(view.getText().toString()));
        } catch (ParseException e) {
            calendar = Calendar.getInstance();
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // A fresh calendar keeps the current time of day; only year, month (0-based, as
                // the picker reports it) and day are replaced.
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, day);
                view.setText(sdf.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Picks the bill payment day (1 to 31), writes it into the field and sets a monthly reminder
     * for that day in the device calendar.
     */
    public static void displayNumberPicker(final Context context, final EditText editText) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(1);
        picker.setMaxValue(31);
        try {
            // A day from 1 to 31 already in the field is preselected. Another number leaves the
            // picker's value as it is, and text that is not a number selects today's day of the
            // month.
            int day = Integer.parseInt(editText.getText().toString().trim());
            if (day >= 1 && day <= 31)
                picker.setValue(day);
        } catch (NumberFormatException e) {
            picker.setValue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.bill_payment_day)
                .setView(picker)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The day is written into the field before the reminder is attempted, so
                        // the field keeps the day even when no calendar is available.
                        int day = picker.getValue();
                        editText.setText(Integer.toString(day));
                        setReminder(context, day, editText);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Adds a monthly event on the given day to the first calendar of the device, with a reminder
     * a day ahead, in place of the one set before for the same title; its id is kept under the
     * title for deleteReminders.
     */
    private static void setReminder(Context context, int day, View view) {
        ContentResolver cr = context.getContentResolver();
        // A blank static title falls back to one generic name, so every untitled bill shares a
        // single reminder key and each new one replaces the last.
        String eventTitle = title == null || title.trim().equals("")
                ? context.getResources().getString(R.string.bill_payment_day) : title.trim();
        try {
            long calendarId = -1;
            // Takes the first calendar row the provider returns; there is no selection, account
            // filter or sort order.
            Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    calendarId = cursor.getLong(0);
                cursor.close();
            }
            // -1 means no calendar row was found.
            if (calendarId == -1) {
                Snackbar.make(view, R.string.no_calendar_available, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.action, null).show();
                return;
            }

            // first occurrence: the picked day of this month, or of next month once it has passed
            Calendar start = Calendar.getInstance();
            // Clamps the day to this month's length, so day 31 in a 30-day month falls on the
            // 30th.
            start.set(Calendar.DAY_OF_MONTH, Math.min(day, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
            start.set(Calendar.HOUR_OF_DAY, 9);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // For example, picking 5 on the 20th, or on the 5th after 09:00, moves the start to
            // the 5th of next month; picking 5 on the 5th before 09:00 keeps today.
            if (start.before(Calendar.getInstance())) {
                // Resets to the 1st before moving a month on, then clamps to the next month's
                // length; day 31 whose January date has passed starts on the last day of February.
                start.set(Calendar.DAY_OF_MONTH, 1);
                start.add(Calendar.MONTH, 1);
                start.set(Calendar.DAY_OF_MONTH, Math.min(day, start.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, eventTitle);
            event.put(CalendarContract.Events.DESCRIPTION, context.getResources().getString(R.string.bill_reminder_description,
                    context.getResources().getString(R.string.app_name)));
            // The calendar provider stores a recurring event as DTSTART plus DURATION and an RRULE
            // rather than an end time.
            event.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
            event.put(CalendarContract.Events.DURATION, "PT1H");
            // BYMONTHDAY uses the picked day unclamped, while the start above uses the clamped
            // day.
            event.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY;BYMONTHDAY=" + day);
            // Uses the device's default zone, so the 09:00 start stays at local time.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            // Flags the event as having the alert row that is inserted below.
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                Snackbar.make(view, R.string.no_calendar_available, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.action, null).show();
                return;
            }
            // The new event's id is the last path segment of the returned uri.
            long eventId = ContentUris.parseId(eventUri);

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
            // 24 * 60 minutes makes the alert fire one day before the 09:00 start.
            reminder.put(CalendarContract.Reminders.MINUTES, 24 * 60);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder);

            // Mode 0 is MODE_PRIVATE.
            SharedPreferences reminders = context.getSharedPreferences(REMINDERS, 0);
            // The old event for this title is deleted only after the new one has been inserted, so
            // a failed insert leaves the earlier reminder in place; the stored id is then
            // overwritten with the new one.
            if (reminders.contains(eventTitle))
                cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                        reminders.getLong(eventTitle, -1)), null, null);
            reminders.edit().putLong(eventTitle, eventId).apply();

            Snackbar.make(view, context.getResources().getString(R.string.bill_reminder_set, eventTitle, day),
                    Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
        } catch (RuntimeException e) {
            // no calendar provider, or calendar access not granted
            Snackbar.make(view, R.string.no_calendar_available, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    /**
     * Deletes the calendar events set by displayNumberPicker and tells how many went.
     */
    public static void deleteReminders(Activity activity, View view) {
        SharedPreferences reminders = activity.getSharedPreferences(REMINDERS, 0);
        int deleted = 0;
        try {
            ContentResolver cr = activity.getContentResolver();
            // The values are the event ids that setReminder stored with putLong. delete returns
            // the number of rows removed, so an event already deleted in the calendar app adds 0
            // to the count.
            for (Object id : reminders.getAll().values()) {
                deleted += cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, (Long) id),
                        null, null);
            }
            // The stored ids are cleared only after every delete has run; if the provider throws
            // partway, this line is skipped and the list is kept.
            reminders.edit().clear().apply();
            Snackbar.make(view, activity.getResources().getString(R.string.bill_reminders_deleted, deleted),
                    Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
        } catch (RuntimeException e) {
            Snackbar.make(view, R.string.no_calendar_available, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    /**
     * A calculator keypad; "=" shows the value of what was typed and OK writes it into the
     * field. Returns the dialog shown.
     */
    public static AlertDialog displayCalculator(final Activity activity, final EditText editText) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_calculator, null);
        final TextView display = (TextView) view.findViewById(R.id.calculator_display);
        // The display starts with the field's current text only when that text is a plain number,
        // so a blank or partial entry opens an empty display.
        String current = editText.getText().toString().trim();
        try {
            Double.parseDouble(current);
            display.setText(current);
        } catch (NumberFormatException e) {
            display.setText("");
        }
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every key is a Button whose label is the text it types, so C and = are
                // recognised by their labels.
                String key = ((Button) v).getText().toString();
                if (key.equals("C")) {
                    display.setText("");
                } else if (key.equals("=")) {
                    try {
                        // = replaces the expression with its result, written by formatNumber in a
                        // form that can be typed on and evaluated again.
                        display.setText(formatNumber(evaluate(display.getText().toString())));
                    } catch (RuntimeException e) {
                        display.setText(R.string.calculator_invalid_expression);
                    }
                } else {
                    String text = display.getText().toString();
                    // After an error message, the next key starts a new expression instead of
                    // being appended to the message.
                    if (text.equals(activity.getResources().getString(R.string.calculator_invalid_expression)))
                        text = "";
                    display.setText(text + key);
                }
            }
        };
        // setKeyListener walks the keypad's nested groups, so this one listener serves every
        // button.
        setKeyListener((ViewGroup) view.findViewById(R.id.calculator_keys), keyListener);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.calculator)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // OK evaluates the display again instead of using an earlier = result;
                            // a plain number evaluates to itself. An invalid expression throws
                            // before setText, so the field is left unchanged and a snackbar
                            // appears.
                            editText.setText(formatNumber(evaluate(display.getText().toString())));
                        } catch (RuntimeException e) {
                            Snackbar.make(editText, R.string.calculator_invalid_expression, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.action, null).show();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Recursive walk: buttons get the listener, nested groups are descended, and any other view is
     * skipped.
     */
    private static void setKeyListener(ViewGroup group, View.OnClickListener listener) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button)
                child.setOnClickListener(listener);
            else if (child instanceof ViewGroup)
                setKeyListener((ViewGroup) child, listener);
        }
    }

    /**
     * Value of an arithmetic expression of decimal numbers with + - × ÷ (or * /), multiplication
     * and division first, then left to right. Throws on anything else or a division by zero.
     */
    private static double evaluate(String expression) {
        // Maps ×, ÷ and the − sign to ASCII operators and strips all whitespace, so the parse
        // methods only ever see digits, dots and + - * /.
        String e = expression.replace('×', '*').replace('÷', '/').replace('−', '-').replaceAll("\\s+", "");
        // A one-element array, so the three parse methods share and advance a single read
        // position.
        int[] pos = {0};
        double value = parseSum(e, pos);
        // Any text left unread is an error, for example "2)" or "3x"; so are NaN and infinity, so
        // 1/0 and 0/0 throw instead of returning a value.
        if (pos[0] != e.length() || Double.isNaN(value) || Double.isInfinite(value))
            throw new IllegalArgumentException(expression);
        return value;
    }

    /**
     * Lowest precedence, applied left to right: "8-3-2" gives (8-3)-2 = 3.
     */
    private static double parseSum(String e, int[] pos) {
        double value = parseProduct(e, pos);
        while (pos[0] < e.length() && (e.charAt(pos[0]) == '+' || e.charAt(pos[0]) == '-')) {
            char op = e.charAt(pos[0]++);
            double right = parseProduct(e, pos);
            value = op == '+' ? value + right : value - right;
        }
        return value;
    }

    /**
     * Binds tighter than parseSum: in "2+3*4" this reads 3*4 first, giving 14, and "8/2/2" gives
     * 2.
     */
    private static double parseProduct(String e, int[] pos) {
        double value = parseFactor(e, pos);
        while (pos[0] < e.length() && (e.charAt(pos[0]) == '*' || e.charAt(pos[0]) == '/')) {
            char op = e.charAt(pos[0]++);
            double right = parseFactor(e, pos);
            value = op == '*' ? value * right : value / right;
        }
        return value;
    }

    private static double parseFactor(String e, int[] pos) {
        // Unary signs nest, so "--3" is 3, "2*-3" is -6 and "2--3" is 5.
        if (pos[0] < e.length() && (e.charAt(pos[0]) == '-' || e.charAt(pos[0]) == '+')) {
            char sign = e.charAt(pos[0]++);
            double value = parseFactor(e, pos);
            return sign == '-' ? -value : value;
        }
        int start = pos[0];
        // Collects a run of digits and dots; an empty run throws. A run such as "1.2.3" or "."
        // gets past this loop, but Double.parseDouble then throws NumberFormatException, which is
        // a RuntimeException that both callers catch.
        while (pos[0] < e.length() && (Character.isDigit(e.charAt(pos[0])) || e.charAt(pos[0]) == '.'))
            pos[0]++;
        if (start == pos[0])
            throw new IllegalArgumentException(e);
        return Double.parseDouble(e.substring(start, pos[0]));
    }

    // Plain digits with a "." and no grouping, so the value parses back with Double.parseDouble.
    private static String formatNumber(double value) {
        // Up to ten decimals with trailing zeros dropped, so 0.1+0.2 shows 0.3 and 2.50 shows 2.5.
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Converts an amount between two currencies with the rates shipped in R.array.currency_rates
     * (units per US dollar). flag 0: OK writes the result into valueEdit and the target symbol
     * into currencyView; flag 1: OK shows the result in valueView. Returns the dialog shown.
     */
    public static AlertDialog currencyConvertor(final Context context, String fromSymbol, String toSymbol, String amount,
                                                final int flag, WalletTransaction transaction, final TextView valueView,
                                                final TextView currencyView, final EditText valueEdit) {
        // Each currency_names entry is "code|name" and is shown as "(code) name"; codes keeps the
        // same order as the spinner items, so a selected position maps back to its code.
        String[] currencyNames = context.getResources().getStringArray(R.array.currency_names);
        final String[] codes = new String[currencyNames.length];
        List<String> items = new ArrayList<>();
        for (int i = 0; i < currencyNames.length; i++) {
            codes[i] = currencyNames[i].split("\\|")[0];
            items.add("(" + codes[i] + ") " + currencyNames[i].split("\\|")[1]);
        }
        final Map<String, Double> rates = new HashMap<>();
        // Each currency_rates entry is "code|rate"; if a code appears twice, the later rate
        // overwrites the earlier one.
        for (String entry : context.getResources().getStringArray(R.array.currency_rates)) {
            rates.put(entry.split("\\|")[0], Double.valueOf(entry.split("\\|")[1]));
        }

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_currency_convertor, null);
        final Spinner fromCurrency = (Spinner) view.findViewById(R.id.from_currency);
        final Spinner toCurrency = (Spinner) view.findViewById(R.id.to_currency);
        final EditText amountText = (EditText) view.findViewById(R.id.convert_amount);
        final TextView result = (TextView) view.findViewById(R.id.converted_value);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromCurrency.setAdapter(adapter);
        toCurrency.setAdapter(adapter);
        // indexOfSymbol accepts either a code or a symbol and falls back to the first position.
        fromCurrency.setSelection(indexOfSymbol(codes, fromSymbol));
        toCurrency.setSelection(indexOfSymbol(codes, toSymbol));
        amountText.setText(amount);

        // Grouped, with at most two decimals, and built with the default locale, so the separators
        // follow the device; it is used only for displayed text.
        final DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        // Recomputes the preview from the current spinners and amount; it runs on every selection,
        // every keystroke, and once below.
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                Double converted = convert(rates, codes[fromCurrency.getSelectedItemPosition()],
                        codes[toCurrency.getSelectedItemPosition()], amountText.getText().toString());
                // null covers a missing rate and an amount that is not a number, including an
                // empty field.
                if (converted == null)
                    result.setText(R.string.conversion_not_possible);
                else
                    result.setText(symbolOf(codes[toCurrency.getSelectedItemPosition()]) + " " + formatter.format(converted));
            }
        };
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                update.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        fromCurrency.setOnItemSelectedListener(selected);
        toCurrency.setOnItemSelectedListener(selected);
        amountText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                update.run();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Fills the preview before the user changes anything.
        update.run();

        return new AlertDialog.Builder(context)
                .setTitle(R.string.currency_converter)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK converts again from the current inputs instead of reading the preview
                        // text.
                        String to = codes[toCurrency.getSelectedItemPosition()];
                        Double converted = convert(rates, codes[fromCurrency.getSelectedItemPosition()], to,
                                amountText.getText().toString());
                        // When conversion fails, OK only closes the dialog and leaves every view
                        // unchanged.
                        if (converted != null) {
                            if (flag == 0) {
                                // The edit field gets Locale.US digits with at most two decimals
                                // and no grouping, unlike the grouped preview, so the value can be
                                // parsed back as a number.
                                if (valueEdit != null)
                                    valueEdit.setText(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(converted));
                                if (currencyView != null)
                                    currencyView.setText(symbolOf(to));
                            } else if (valueView != null) {
                                valueView.setText(symbolOf(to) + " " + formatter.format(converted));
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // amount in "from" expressed in "to"; null when a rate is missing or the amount is no number
    private static Double convert(Map<String, Double> rates, String from, String to, String amount) {
        // Converts through US dollars: amount / fromRate gives dollars, and multiplying by toRate
        // gives the target. With rates 80 and 0.9, an amount of 400 is 400 / 80 = 5 dollars, and 5
        // × 0.9 = 4.5.
        Double fromRate = rates.get(from);
        Double toRate = rates.get(to);
        if (fromRate == null || toRate == null)
            return null;
        try {
            // Grouping commas are stripped first, so "1,200" reads as 1200; a source rate of 0
            // gives infinity, not null.
            return Double.parseDouble(amount.trim().replace(",", "")) / fromRate * toRate;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * An unknown code makes Currency.getInstance throw, and the code itself is returned as the
     * symbol.
     */
    private static String symbolOf(String code) {
        try {
            return Currency.getInstance(code).getSymbol(Locale.US);
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    // position of the currency whose code or Locale.US symbol is the given text, else 0
    private static int indexOfSymbol(String[] codes, String symbol) {
        // Codes are matched first, ignoring case, and then symbols exactly, so "usd" matches a
        // "USD" code. Null, or no match, selects position 0.
        if (symbol == null)
            return 0;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equalsIgnoreCase(symbol.trim()))
                return i;
        }
        for (int i = 0; i < codes.length; i++) {
            if (symbolOf(codes[i]).equals(symbol.trim()))
                return i;
        }
        return 0;
    }

    // The country's currency; a blank or unknown country falls back to India.
    private static Currency currencyOf(String countryCode) {
        // Builds a Locale that has only a country part. Currency.getInstance throws for an
        // unsupported country and returns null for a country without a currency; both cases fall
        // back to IN.
        try {
            Currency currency = Currency.getInstance(new Locale("", countryCode == null ? "" : countryCode.trim()));
            if (currency != null)
                return currency;
        } catch (IllegalArgumentException e) {
            // falls back below
        }
        return Currency.getInstance(new Locale("", "IN"));
    }

    /**
     * Both public lookups go through currencyOf, so a blank or unknown country gives India's
     * currency; the symbol is in its Locale.US form.
     */
    public static String getCurrencySymbol(Context context, String countryCode) {
        return currencyOf(countryCode).getSymbol(Locale.US);
    }

    public static String getCurrencyCode(Context context, String countryCode) {
        return currencyOf(countryCode).getCurrencyCode();
    }

    /**
     * The number in a token such as "inr1,200.50" or "₹500.", without grouping commas ("1200.50");
     * empty when the token holds no digits.
     */
    public static String getAmount(String token) {
        // Only the first match counts, and it must start with a digit: "Rs. 2,500.75 on 3" gives
        // "2500.75", and a trailing comma is matched but stripped, so "1," gives "1".
        Matcher m = Pattern.compile("\\d[\\d,]*(\\.\\d+)?").matcher(token);
        if (m.find())
            return m.group().replace(",", "");
        return "";
    }

    /**
     * A report group: its title, its transactions and their total per currency, such as "₹ 1,500"
     * or "₹ 1,500, $ 20" when the group mixes currencies.
     */
    public static ReportSummaryGroupItem getGroupItems(Context context, List<WalletTransaction> transactions, String title) {
        // LinkedHashMap keeps currencies in the order they first appear, so the joined total lists
        // them in that order.
        Map<String, Double> totals = new LinkedHashMap<>();
        for (WalletTransaction transaction : transactions) {
            double value;
            // A value that is not a number counts as 0, but the transaction still stays in the
            // group.
            try {
                value = Double.parseDouble(transaction.getValue());
            } catch (NumberFormatException e) {
                value = 0;
            }
            Double sum = totals.get(transaction.getCurrency());
            // Sums per currency key; an empty transaction list gives an empty total string.
            totals.put(transaction.getCurrency(), sum == null ? value : sum + value);
        }
        // Built with the default locale, so the grouping and decimal marks follow the device.
        DecimalFormat formatter = new DecimalFormat("#,###,###.##");
        StringBuilder total = new StringBuilder();
        for (Map.Entry<String, Double> entry : totals.entrySet()) {
            if (total.length() > 0)
                total.append(", ");
            total.append(entry.getKey()).append(" ").append(formatter.format(entry.getValue()));
        }
        return new ReportSummaryGroupItem(title, transactions, total.toString());
    }

    /**
     * The transactions title carries the count in brackets, so a count of 12 appends " (12)".
     */
    public static String[] getReportPageTitles(Context context, int count) {
        return new String[]{context.getResources().getString(R.string.report_page_summary),
                context.getResources().getString(R.string.report_page_transactions) + " (" + count + ")"};
    }

    /**
     * helpImages has five entries, so a position of 5 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void helpPosition(Activity activity, int position, TextView textView, ImageView imageView) {
        String[] texts = activity.getResources().getStringArray(R.array.help_page_texts);
        textView.setText(texts[position]);
        imageView.setImageResource(helpImages[position]);
    }

    /**
     * Opens the dialer with the number (dial true) or calls it straight away (dial false).
     */
    public static void callNumber(Activity activity, String number, boolean dial, View view) {
        // ACTION_DIAL only fills in the dialer, while ACTION_CALL places the call and needs the
        // CALL_PHONE permission. resolveActivity checks that some app handles the intent, since
        // startActivity would otherwise throw.
        Intent intent = new Intent(dial ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Snackbar.make(view, R.string.no_app_for_call, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    /**
     * Sends plain text through a chooser every time, with the app name as the subject.
     */
    public static void shareApplication(Activity activity, String message, View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.share_app_via)));
        } else {
            Snackbar.make(view, R.string.no_app_for_share, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    public static void sendMail(Activity activity, String[] to, String subject, View view) {
        // A bare "mailto:" uri with ACTION_SENDTO limits the handlers to email apps; the
        // recipients come from EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Snackbar.make(view, R.string.no_app_for_mail, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    /**
     * Copies the database to Wallet+/walletData on external storage, stores the time as
     * "filePhoneSync" and tells the result on the status view.
     */
    public static void saveFileToSd(Activity activity, TextView status) {
        // Only storage that is mounted with read and write access passes this check.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            status.setText(R.string.external_storage_unavailable);
            return;
        }
        File dbFile = activity.getDatabasePath(DATABASE_NAME);
        File dir = new File(Environment.getExternalStorageDirectory() + BACKUP_FOLDER);
        // The backup folder is created on the first backup.
        if (!dir.exists())
            dir.mkdirs();
        File backUp = new File(dir, DATABASE_NAME);
        try {
            // replaceFile copies to walletData.new first, so an earlier backup survives a failed
            // copy; copyFile also folds any pending -wal changes into the live database before
            // reading it.
            replaceFile(dbFile, backUp);
            // The same 12-hour time string is stored under "filePhoneSync" in the "settings"
            // preferences and shown on the status view.
            String time = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US).format(Calendar.getInstance().getTime());
            activity.getSharedPreferences("settings", 0).edit().putString("filePhoneSync", time).apply();
            status.setText(activity.getResources().getString(R.string.drive_file_backed_up) + " " + time);
            Snackbar.make(status, R.string.backup_successful, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        } catch (IOException e) {
            // A failed copy leaves the earlier backup file and the stored time as they were.
            status.setText(R.string.sd_backup_failed);
        }
    }

    /**
     * Puts Wallet+/walletData from external storage in place of the database; false, with the
     * reason on the status view, when there is no backup or it cannot be copied.
     */
    public static boolean restoreFileFromSd(Activity activity, TextView status) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            status.setText(R.string.external_storage_unavailable);
            return false;
        }
        File backUp = new File(Environment.getExternalStorageDirectory() + BACKUP_FOLDER, DATABASE_NAME);
        if (!backUp.exists()) {
            status.setText(R.string.file_does_not_exist);
            return false;
        }
        File dbFile = activity.getDatabasePath(DATABASE_NAME);
        // Creates the databases folder in case it does not exist yet, so the copy beside it can be
        // written.
        dbFile.getParentFile().mkdirs();
        // The .download file sits in the same folder as the database, so the later rename stays on
        // one filesystem.
        File download = new File(dbFile.getPath() + ".download");
        try {
            // The backup is first read whole beside the database, so a failed read leaves it.
            copyFile(backUp, download);
            // Deletes the current database together with its side files, then renames the
            // downloaded copy into its place.
            replaceDatabase(download, dbFile);
            status.setText(R.string.restore_successful);
            return true;
        } catch (IOException e) {
            status.setText(R.string.error_restoring_data);
            return false;
        }
    }

    /**
     * Puts a whole downloaded copy in place of the database. The old file goes with its journal,
     * -wal and -shm, so no stale log is replayed onto the restored file.
     */
    public static void replaceDatabase(File download, File dbFile) throws IOException {
        SQLiteDatabase.deleteDatabase(dbFile);
        if (!download.renameTo(dbFile))
            throw new IOException(download + " not renamed");
    }

    /**
     * Copies a file to a ".new" file beside the target and only then puts it in place of the
     * target, so a failed copy leaves the old target as it was.
     */
    public static void replaceFile(File from, File to) throws IOException {
        // For example, a target named walletData is first written as walletData.new beside it.
        File newFile = new File(to.getPath() + ".new");
        copyFile(from, newFile);
        // Between this delete and the rename below, the target is briefly absent.
        if (to.exists())
            to.delete();
        // A failed rename throws and leaves the .new copy in place.
        if (!newFile.renameTo(to))
            throw new IOException(newFile + " not renamed");
    }

    /**
     * Copies a file. A source that has a -wal beside it is an SQLite database whose latest
     * changes may still sit in that log, so they are first checkpointed into the file itself.
     */
    public static void copyFile(File from, File to) throws IOException {
        // The check is on the source file, so it applies when the live database passed by
        // saveFileToSd has a -wal beside it.
        if (new File(from.getPath() + "-wal").exists()) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openDatabase(from.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                Cursor cursor = database.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
                cursor.moveToFirst();
                cursor.close();
                database.close();
            } catch (SQLiteException e) {
                // An SQLite failure is rethrown as IOException, so callers handle every copy
                // failure in one catch.
                throw new IOException(e);
            }
        }
        // The nested finally blocks close the output and then the input, even when a read or write
        // throws.
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing the output writes out anything still buffered; a failure on close also
                // propagates as IOException.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
