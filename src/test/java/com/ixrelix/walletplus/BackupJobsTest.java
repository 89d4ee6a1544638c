/*
 * Robolectric tests that drive the SD card, Google Drive and automatic backups through the screens
 * a user clicks. They check the files written, the preferences the app records and the status or
 * snackbar text shown. The system property walletplus.drive.dir points the app at a per-test
 * temporary folder, and driveFiles() reads the Drive backups from it. The "settings" preferences
 * carry the results between steps: "fileId" for Drive and "filePhoneSync" for the SD card. Drive
 * work finishes on other threads, so tests poll the main looper with waitFor until the expected
 * state appears.
 */
package com.ixrelix.walletplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ixrelix.walletplus.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SD card and Google Drive backup from ViewWalletActivity's menu, restore on a new install from
 * StartActivity, automatic backup on leaving ViewWalletActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

	/**
	 * JUnit creates a fresh temporary folder tree for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Folder named by walletplus.drive.dir, where the tests look for Drive backup files.
	 */
	private File driveDir;
	/**
	 * The app's "settings" preferences, where backup results are recorded and read back by the
	 * assertions.
	 */
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		// These WalletPlusTools statics outlive a single test, so they are reset before each one.
		WalletPlusTools.resumeFlag = false;
		WalletPlusTools.query = "";
		driveDir = temp.newFolder("drive");
		// Set before any screen is built in the test, so the backup code sees this test's folder.
		System.setProperty("walletplus.drive.dir", driveDir.getPath());
		// Storage starts out mounted; unmountedStorageAndMissingBackupToldOnTheStatus unmounts it
		// partway through.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	@After
	public void tearDown() {
		// Cleared so later test classes do not get the path of a folder JUnit has already deleted.
		System.clearProperty("walletplus.drive.dir");
	}

	// ---- helpers ----

	/** Runs the main looper (and its clock) until the app's own threads have got there. */
	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// At most 500 rounds, each advancing the looper clock 20 ms and sleeping 5 ms of real
		// time. That gives 10 s of looper time and about 2.5 s of sleep before the AssertionError.
		for (int i = 0; i < 500; i++) {
			// Advancing the looper runs callbacks that worker threads posted to the main thread.
			// The real sleep below gives those threads time to post them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call())
				return;
			Thread.sleep(5);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Runs the main looper a while for work that should not happen. */
	private static void settle() throws Exception {
		// Twenty rounds of 50 ms give 1 s of looper time with no exit condition, so callers assert
		// afterwards that nothing happened.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	private static boolean snackbar(Activity activity, int resId) {
		// Looks for the exact resolved string among all snackbar texts found, not just the latest
		// one.
		return snackbarTexts(activity).contains(activity.getString(resId));
	}

	/** Wallet home -> menu Backup -> ChooseBackupDestinationActivity -> the given row. */
	private static Intent chooseDestination(int row, Class<?> expected) {
		Activity home = Robolectric.buildActivity(ViewWalletActivity.class).setup().get();
		idle();
		shadowOf(home).clickMenuItem(R.id.action_backup);
		// The intent the home screen started is passed to the new activity, so it opens with
		// whatever extras the app put in it.
		Activity choose = Robolectric.buildActivity(ChooseBackupDestinationActivity.class,
				next(home, ChooseBackupDestinationActivity.class)).setup().get();
		choose.findViewById(row).performClick();
		return next(choose, expected);
	}

	private PhoneSyncActivity openPhoneSync() {
		return Robolectric.buildActivity(PhoneSyncActivity.class,
				chooseDestination(R.id.backup_sd_card, PhoneSyncActivity.class)).setup().get();
	}

	private DriveSyncActivity openDriveSync() throws Exception {
		final DriveSyncActivity drive = Robolectric.buildActivity(DriveSyncActivity.class,
				chooseDestination(R.id.backup_google_drive, DriveSyncActivity.class)).setup().get();
		// Connecting finishes off the main thread, and the sync button is enabled only once that
		// happens, so the test polls for it.
		waitFor("connected", () -> drive.syncData.isEnabled());
		assertEquals(drive.getString(R.string.drive_connection_successful), drive.status1.getText().toString());
		return drive;
	}

	private void driveBackup(final DriveSyncActivity drive) throws Exception {
		// Keeps the previous id so a repeat backup counts as done only once the id changes.
		// Without it, the second call in driveBackupRestoreAndDelete would return at once on the
		// old id.
		final String before = settings.getString("fileId", null);
		drive.syncData.performClick();
		ok();
		// Waits for all three signs of a finished backup: an id is stored, it is new, and the
		// status line says the file is backed up.
		waitFor("Drive backup", () -> settings.getString("fileId", null) != null
				&& !settings.getString("fileId", null).equals(before)
				&& drive.status2.getText().toString().startsWith(drive.getString(R.string.drive_file_backed_up)));
	}

	private File sdBackup() {
		return new File(Environment.getExternalStorageDirectory(), "Wallet+/walletData");
	}

	/** The files kept in the Drive app folder (each has a ".properties" file beside it). */
	private List<String> driveFiles() {
		List<String> files = new ArrayList<>();
		// Each backup also leaves a ".properties" file, so a single backup gives two names in the
		// folder but a count of 1.
		for (String name : driveDir.list())
			if (!name.endsWith(".properties"))
				files.add(name);
		return files;
	}

	/** A handler as the next screen opens it (a restore puts a new file in place). */
	private static WalletDatabaseHandler db() {
		// A new handler is opened on every call. After a restore replaces the database file, later
		// counts therefore read the restored file.
		return new WalletDatabaseHandler(RuntimeEnvironment.getApplication());
	}

	private static void addRecord(String title) {
		// Adds one row to the "Bank Accounts" category, the one records() counts.
		db().addContent(new WalletData(0, "Bank Accounts", title + "|123", "1|1", "0|0"));
	}

	private static void addTransaction(String value) {
		// Rows differ only in value, so the tests compare counts rather than contents.
		db().addTransaction(new WalletTransaction(0, "0", "inr", value, "Food", "Cash", "2024-05-01", "lunch"));
	}

	private static int records() {
		WalletDatabaseHandler db = db();
		// Each count opens its own handler and closes it before returning.
		int n = db.getContent("Bank Accounts").size();
		db.close();
		return n;
	}

	private static int transactions() {
		WalletDatabaseHandler db = db();
		int n = db.getTransaction(0, null, null, null, 0).size();
		db.close();
		return n;
	}

	/** The app's data as a new install has it. */
	private void wipe() {
		// With the database deleted and the preferences cleared, nothing is left of the
		// master-password flag, "fileId" or "filePhoneSync".
		RuntimeEnvironment.getApplication().deleteDatabase("walletData");
		// commit() writes synchronously, so the next screen built already reads the empty
		// preferences.
		settings.edit().clear().commit();
	}

	// ---- SD card backup ----

	@Test
	public void sdCardBackupAndRestore() {
		addRecord("Savings");
		PhoneSyncActivity sync = openPhoneSync();
		// No SD backup time is stored yet, so the status shows the not-backed-up text.
		assertEquals(sync.getString(R.string.sd_file_not_backed_up), sync.status3.getText().toString());

		sync.backupSd.performClick();
		ok();
		assertTrue(sdBackup().isFile());
		// The status ends with the backup time stored in "filePhoneSync", so the expected text is
		// built from the stored value.
		String time = settings.getString("filePhoneSync", null);
		assertEquals(sync.getString(R.string.drive_file_backed_up) + " " + time, sync.status3.getText().toString());

		addRecord("Later");
		assertEquals(2, records());
		// The backup was taken before "Later" was added, so restoring takes the count from 2 back
		// to 1.
		sync.restoreSd.performClick();
		ok();
		assertEquals(sync.getString(R.string.restore_successful), sync.status3.getText().toString());
		assertEquals(1, records());
	}

	@Test
	public void unmountedStorageAndMissingBackupToldOnTheStatus() {
		addRecord("Savings");
		PhoneSyncActivity sync = openPhoneSync();
		// Storage is unmounted only after the screen has opened, so only the backup click sees it
		// unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		sync.backupSd.performClick();
		ok();
		assertEquals(sync.getString(R.string.external_storage_unavailable), sync.status3.getText().toString());
		assertFalse(sdBackup().exists());
		assertNull(settings.getString("filePhoneSync", null));

		// Remounting first makes the restore fail because the file is missing, not because storage
		// is unavailable.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sync.restoreSd.performClick();
		ok();
		assertEquals(sync.getString(R.string.file_does_not_exist), sync.status3.getText().toString());
		// The failed restore leaves the existing record in place.
		assertEquals(1, records());
	}

	// ---- Google Drive backup ----

	@Test
	public void driveBackupRestoreAndDelete() throws Exception {
		addRecord("Savings");
		addTransaction("500");
		final DriveSyncActivity drive = openDriveSync();
		// The database has data but nothing has been uploaded yet, so no "fileId" is stored.
		assertEquals(drive.getString(R.string.drive_file_not_backed_up), drive.status2.getText().toString());

		driveBackup(drive);
		assertEquals(1, driveFiles().size());
		// driveBackup waits for a new "fileId", so the second upload has finished before the
		// folder is counted.
		driveBackup(drive);
		assertEquals("a backup replaces the one before", 1, driveFiles().size());

		addRecord("Later");
		addTransaction("700");
		// The Drive copy holds one record and the "500" transaction, so the restore takes both
		// counts from 2 back to 1.
		drive.downloadData.performClick();
		ok();
		waitFor("restored", () -> snackbar(drive, R.string.restore_successful));
		assertEquals(1, records());
		assertEquals(1, transactions());

		// Deleting clears "fileId", resets the status and removes the file from the folder.
		drive.deleteData.performClick();
		ok();
		waitFor("deleted", () -> settings.getString("fileId", null) == null
				&& drive.status2.getText().toString().equals(drive.getString(R.string.drive_file_not_backed_up)));
		assertTrue(driveFiles().isEmpty());

		// With no backup left, the download reports a missing file and leaves the database as it
		// was.
		drive.downloadData.performClick();
		ok();
		waitFor("no backup", () -> snackbar(drive, R.string.file_does_not_exist));
		assertEquals(1, records());
	}

	@Test
	public void backupOfAMissingDatabaseUploadsNothing() throws Exception {
		final DriveSyncActivity drive = openDriveSync();
		// The database is deleted only after the screen has connected, so the backup click finds
		// no database file.
		RuntimeEnvironment.getApplication().deleteDatabase("walletData");
		drive.syncData.performClick();
		ok();
		// Either snackbar ends the wait; the assertions below must hold whichever one appears.
		waitFor("the backup to end", () -> snackbar(drive, R.string.error) || snackbar(drive, R.string.backup_successful));
		assertTrue(driveFiles().isEmpty());
		assertNull(settings.getString("fileId", null));
	}

	// ---- restore on a new install ----

	/** StartActivity with the terms ticked -> restore -> RestoreWalletActivity. */
	private RestoreWalletActivity openRestore() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The terms box is ticked before the restore click, as a user does on first run.
		start.acceptEula.setChecked(true);
		start.restoreWallet.performClick();
		return Robolectric.buildActivity(RestoreWalletActivity.class,
				next(start, RestoreWalletActivity.class)).setup().get();
	}

	private void assertRestoredAndLogin(Intent login) {
		// wipe() cleared this flag, so it can only be true again if the restore brought it back
		// along with the data.
		assertTrue(settings.getBoolean("isMasterPasswordSet", false));
		assertEquals(2, records());
		assertEquals(2, transactions());
		LoginWalletActivity activity = Robolectric.buildActivity(LoginWalletActivity.class, login).setup().get();
		// The password set through MainActivity in restoreOnANewInstallFromSdAndDrive.
		activity.masterPassword.setText("secret");
		activity.login.performClick();
		// Asserts that a successful login leads on to the wallet home.
		next(activity, ViewWalletActivity.class);
	}

	@Test
	public void restoreOnANewInstallFromSdAndDrive() throws Exception {
		// The master password is set before any backup is made, so both backups carry it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.enter_master_password)).setText("secret");
		((EditText) main.findViewById(R.id.confirm_master_password)).setText("secret");
		main.findViewById(R.id.set_master_password).performClick();
		next(main, LoginWalletActivity.class);
		addRecord("Savings");
		addRecord("Salary");
		addTransaction("500");
		addTransaction("1200");

		// Both backups are made from the same state of two records and two transactions.
		PhoneSyncActivity sync = openPhoneSync();
		sync.backupSd.performClick();
		ok();
		driveBackup(openDriveSync());

		// SD card
		wipe();
		assertEquals(0, records());
		RestoreWalletActivity restore = openRestore();
		// The SD restore leads straight to login, with no screen in between.
		restore.restoreSd.performClick();
		assertRestoredAndLogin(next(restore, LoginWalletActivity.class));

		// Google Drive
		wipe();
		restore = openRestore();
		// The Drive restore goes through RestoreGoogleWalletActivity, which finishes itself once
		// the download is done.
		restore.downloadData.performClick();
		final RestoreGoogleWalletActivity google = Robolectric.buildActivity(RestoreGoogleWalletActivity.class,
				next(restore, RestoreGoogleWalletActivity.class)).setup().get();
		waitFor("Drive restore", () -> google.isFinishing());
		assertRestoredAndLogin(next(google, LoginWalletActivity.class));
	}

	// ---- automatic backup on leaving ----

	private void leaveWallet(int autoBackup, int option) {
		// The tests call this with 1, 2 to back up to both places on leaving and with 0, 2 for no
		// backup.
		settings.edit().putInt(WalletPlusTools.settingsNames[1], autoBackup)
				.putInt(WalletPlusTools.settingsNames[2], option).commit();
		ActivityController<ViewWalletActivity> home = Robolectric.buildActivity(ViewWalletActivity.class).setup();
		idle();
		// The record is added after the home screen opened, so a backup made on leaving must
		// include it.
		addRecord("Savings");
		// Taking the home screen through pause, stop and destroy is what sets off the automatic
		// backup.
		home.pause().stop().destroy();
	}

	@Test
	public void autoBackupToBothOnLeaving() throws Exception {
		leaveWallet(1, 2);
		// The SD copy is checked at once, with no waiting, while the Drive upload below has to be
		// waited for.
		assertTrue(sdBackup().isFile());
		assertTrue(settings.getString("filePhoneSync", null) != null);
		waitFor("Drive backup", () -> settings.getString("fileId", null) != null);
		assertEquals(1, driveFiles().size());

		// the Drive copy holds the record added last
		wipe();
		// Built with no intent, and it still restores from Drive.
		final RestoreGoogleWalletActivity google = Robolectric.buildActivity(RestoreGoogleWalletActivity.class).setup().get();
		waitFor("Drive restore", () -> google.isFinishing());
		assertEquals(1, records());
	}

	@Test
	public void aMissingDatabaseKeepsTheOldSdBackupAndUploadsNothing() throws Exception {
		// An existing backup holding "old" lets the test show that a failed backup leaves it
		// untouched.
		sdBackup().getParentFile().mkdirs();
		Files.write(sdBackup().toPath(), "old".getBytes());
		settings.edit().putInt(WalletPlusTools.settingsNames[1], 1).putInt(WalletPlusTools.settingsNames[2], 2).commit();
		ActivityController<ViewWalletActivity> home = Robolectric.buildActivity(ViewWalletActivity.class).setup();
		idle();
		// The database is deleted after the home screen is set up but before leaving it.
		RuntimeEnvironment.getApplication().deleteDatabase("walletData");
		home.pause().stop().destroy();
		assertEquals("old", new String(Files.readAllBytes(sdBackup().toPath())));
		assertEquals(home.get().getString(R.string.sd_backup_failed), ShadowToast.getTextOfLatestToast());
		// Gives any Drive upload time to happen before the test checks that none did.
		settle();
		assertTrue(driveFiles().isEmpty());
	}

	@Test
	public void noBackupWhenAutoBackupIsOff() throws Exception {
		// Auto backup is off (0) even though a destination (2) is set.
		leaveWallet(0, 2);
		settle();
		assertFalse(sdBackup().exists());
		assertTrue(driveFiles().isEmpty());
		assertNull(settings.getString("fileId", null));
	}
}
