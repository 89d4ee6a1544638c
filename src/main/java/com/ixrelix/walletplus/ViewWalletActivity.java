/*
 * Shows the wallet's categories as a grid, each with its entry count and a cycled color flag, and
 * sends menu actions to screens for adding categories, backup, settings and help, or handles
 * deletion and reminder clearing here. On first run onCreate seeds the built-in categories into
 * WalletDatabaseHandler. onResume and the delete dialog rebuild the grid from the database in the
 * same way. When the activity is destroyed and backup is enabled in settings, it copies the
 * database file to external storage, starts a Google Drive connection, or both. On Drive, the
 * onConnected callback replaces every file in the app folder with a fresh upload. The settings
 * preferences keep the seed flag and the last sync ids and times across these steps.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ViewWalletActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Reopened in onResume, and used for seeding, entry counts and deletions.
     */
    WalletDatabaseHandler db;
    /**
     * Grid rows, one per database category, rebuilt on every refresh; item clicks read each cell's
     * color flag from here by position.
     */
    List<WalletContent> categories;
    List<WalletCategory> data;
    WalletContentAdapter adapter;
    GridView gv;
    /**
     * Indexes checked in the delete dialog, counted from the first user-defined category rather
     * than from the start of the full category list.
     */
    ArrayList<Integer> mSelectedItems;
    /**
     * Parallel resource arrays: entry i of each describes built-in category i, so the three arrays
     * below must hold at least as many entries as this one.
     */
    String[] walletCategoryNames;
    String[] walletCategoryFields;
    String[] walletInputTypes;
    String[] walletLockTypes;
    /**
     * Becomes 1 once the built-in categories are in the database; loaded from and saved to the
     * settings preferences.
     */
    int categoryAdded = 0;
    Context context;
    SharedPreferences settings;
    /**
     * Next color index; see the cycling rule in onCreate.
     */
    int count = 0;
    SimpleDateFormat sdf;
    private Toolbar mToolbar;
    private GoogleApiClient mGoogleApiClient;
    String TAG = "drive";
    /**
     * Set from the stored fileId preference at the start of each Drive upload.
     */
    String driveFileId;
    /**
     * Encoded DriveId strings of the app folder's children, gathered by the listing callback and
     * deleted by the worker thread in saveFileToDrive.
     */
    private ArrayList<String> driveIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        setContentView(R.layout.activity_view_wallet);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.wallet_contents);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_blue)));
        context = this;
        // Mode 0 is private mode; these preferences hold the seed flag, the backup choices and the
        // sync results.
        settings = getSharedPreferences("settings", 0);
        categoryAdded = settings.getInt("categoryAdded", 0);
        categories = new ArrayList<WalletContent>();
        data = new ArrayList<WalletCategory>();
        gv = (GridView) findViewById(R.id.category_grid);
        db = new WalletDatabaseHandler(this);
        driveIds = new ArrayList<String>();
        // Formats the Drive sync time as day, short month name, year, 12-hour clock time and an
        // AM/PM marker.
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        walletCategoryNames = getResources().getStringArray(R.array.wallet_categories);
        walletCategoryFields = getResources().getStringArray(R.array.category_fields);
        walletInputTypes = getResources().getStringArray(R.array.input_types);
        walletLockTypes = getResources().getStringArray(R.array.lock_types);
        mSelectedItems = new ArrayList<Integer>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Approximate dots per inch: density is a scale over 160 dpi, so a density of 3.0 gives
        // 480.
        float density  = dm.density * DisplayMetrics.DENSITY_DEFAULT;
        double x = dm.widthPixels;
        // Screen width in inches; for example, 1080 px at 480 dpi is 2.25, which is under 3.0 and
        // gives two columns.
        double screenInchesX = x / density;
        if(screenInchesX < 3.0)
            gv.setNumColumns(2);
        else if(screenInchesX < 4.0)
            gv.setNumColumns(3);
        else
            gv.setNumColumns(4);
        // Seeds the built-in categories only on first run; the saved flag stops them from being
        // added again on later launches.
        if(categoryAdded == 0)
        {
            for (int i = 0; i < walletCategoryNames.length; i++) {
                db.addCategory(new WalletCategory(0,walletCategoryNames[i], walletCategoryFields[i], walletInputTypes[i], walletLockTypes[i]));
            }
            settings.edit().putInt("categoryAdded",1).apply();
        }

        // deleteCategory treats the first walletCategoryNames.length entries of this list as the
        // built-in categories, so their order here matters.
        data = db.getCategories("");
        count = 0;
        for (int i = 0; i < data.size(); i++) {
            categories.add(new WalletContent(data.get(i).getName(), db.getContentCount(data.get(i).getName()), count));
            // Color flags cycle 0, 1, and so on up to colors.length-1, then restart at 1, so index
            // 0 is used only by the first category; with four colors the flags run
            // 0,1,2,3,1,2,3,1.
            if (count < (WalletPlusTools.colors.length-1))
                count++;
            else
                count = 1;
        }
        adapter = new WalletContentAdapter(this, R.layout.wallet_content_list_item, categories);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // The first grid cell opens the expense manager and every other cell opens the
              // category view; both receive the grid position and the cell's color flag.
              if(position == 0)
              {
                  Intent intent = new Intent(ViewWalletActivity.this, ExpenseManagerActivity.class);
                  intent.putExtra("position",position);
                  intent.putExtra("color",categories.get(position).getFlag());
                  startActivity(intent);
              }
                else {
                  Intent intent = new Intent(ViewWalletActivity.this, ViewCategoryActivity.class);
                  intent.putExtra("position", position);
                  intent.putExtra("color",categories.get(position).getFlag());
                  startActivity(intent);
              }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs right after onCreate and again on return from any screen started here, so
        // rebuilding here shows current categories and counts.
        db = new WalletDatabaseHandler(this);
        data = db.getCategories("");
        categories = new ArrayList<WalletContent>();
        count = 0;
        for (int i = 0; i < data.size(); i++) {
            categories.add(new WalletContent(data.get(i).getName(), db.getContentCount(data.get(i).getName()), count));
            if (count < (WalletPlusTools.colors.length - 1))
                count++;
            else
                count = 1;
        }
        // A new adapter replaces the old one because the categories list itself was replaced.
        adapter = new WalletContentAdapter(this, R.layout.wallet_content_list_item, categories);
        gv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        // Only unmatched ids fall through to the superclass; every matched action reports the item
        // as handled.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_add) {
            addCategory();
        }

        else if(id == R.id.action_delete) {
            deleteCategory();
        }
        else if(id == R.id.action_apply) {
            Intent newIntent = new Intent(this,
                    ApplyNowActivity.class);
            newIntent.putExtra("position", 0);
            newIntent.putExtra("color", 1);
            startActivity(newIntent);
        }
        else if(id == R.id.action_backup)
        {
            syncData();
        }
        else if(id ==  R.id.action_delete_reminders)
        {
            deleteReminders();
        }
        else if (id == R.id.action_settings) {

            i = new Intent(this,
                    SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.action_help) {
            i = new Intent(this,
                    HelpActivity.class);
            startActivity(i);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void deleteReminders()
    {
        // Nothing is deleted unless OK is pressed; Cancel only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewWalletActivity.this);
        builder.setTitle(R.string.delete_reminders);
        builder.setMessage(getResources().getString(R.string.delete_reminders_message));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                WalletPlusTools.deleteReminders(ViewWalletActivity.this,gv);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void addCategory()
    {
        Intent intent = new Intent (this, AddNewCategoryActivity.class);
        startActivity(intent);
    }
    public void deleteCategory()
    {
        // Snapshot taken when the dialog opens; the OK handler deletes from this same list, so
        // checked indexes match the names shown.
        final List<WalletCategory> list = db.getCategories("");
        final int count;
        final int baseCount;
        String[] categoryList;
        // Count of built-in categories, taken from the resource array used for seeding.
        baseCount = walletCategoryNames.length;
        mSelectedItems.clear();
        // Only categories beyond the built-in ones can be deleted
        if(list.size() > baseCount)
            count = list.size() - baseCount;
        else
            count = 0;
        // Example: 10 built-in names and 12 rows give count 2, and the dialog lists rows 10 and
        // 11.
        if(count > 0) {
            categoryList = new String[count];
            for (int i = 0; i < count; i++) {
                categoryList[i] = list.get(i + baseCount).getName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewWalletActivity.this);
            builder.setTitle(R.string.delete_user_defined_category);
            builder.setMultiChoiceItems(categoryList, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // A checked index is added, and unchecking removes it again.
                        mSelectedItems.add(which);
                    } else {
                        for (int i = 0; i < mSelectedItems.size(); i++) {
                            if (mSelectedItems.get(i) == which) {
                                mSelectedItems.remove(i);
                            }
                        }
                    }
                }
            });

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    for (int i = 0; i < mSelectedItems.size(); i++) {
                        // Adds baseCount back to reach the row in the full list; in the example
                        // above, choice 1 deletes list entry 11.
                        db.deleteCategory(list.get(mSelectedItems.get(i) + baseCount));
                    }
                    // Rebuilds the grid with the same color cycling as onCreate, so flags stay in
                    // sequence after removals.
                    data = db.getCategories("");
                    int count = 0;
                    categories = new ArrayList<WalletContent>();
                    for (int i = 0; i < data.size(); i++) {
                        categories.add(new WalletContent(data.get(i).getName(), db.getContentCount(data.get(i).getName()), count));
                        if (count < (WalletPlusTools.colors.length - 1))
                            count++;
                        else
                            count = 1;
                    }
                    adapter = new WalletContentAdapter(ViewWalletActivity.this, R.layout.wallet_content_list_item, categories);
                    gv.setAdapter(adapter);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
      else
        {
          // No user-defined categories exist, so only a short snackbar is shown.
          Snackbar.make(gv, R.string.udf_category_error, Snackbar.LENGTH_SHORT).setAction(R.string.action, null).show();
        }
    }

    public void syncData()
    {
        Intent intent = new Intent(this, ChooseBackupDestinationActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Backup destination 1 or 2 includes Google Drive
        if(settings.getInt(WalletPlusTools.settingsNames[1], 0) == 1 && (settings.getInt(WalletPlusTools.settingsNames[2], 0) == 1 || settings.getInt(WalletPlusTools.settingsNames[2], 0) == 2)) {
            // Drive backup is tried only with a network connection; otherwise it is skipped with
            // no message.
            ConnectionDetector cd = new ConnectionDetector(this);
            if (cd.isConnectingToInternet()) {
                // The client is built once per activity instance and reused if onDestroy runs
                // again.
                if(mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addApi(Drive.API)
                            .addScope(Drive.SCOPE_FILE)
                            .addScope(Drive.SCOPE_APPFOLDER)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
                }
                // connect returns at once; the upload starts later from onConnected.
                mGoogleApiClient.connect();
            }
        }
        // Backup destination 0 or 2 includes external storage
        if(settings.getInt(WalletPlusTools.settingsNames[1], 0) == 1 && (settings.getInt(WalletPlusTools.settingsNames[2], 0) == 0 || settings.getInt(WalletPlusTools.settingsNames[2], 0) == 2))
            saveFileToSd();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Starts the Drive upload once the connection succeeds.
        saveFileToDrive();

    }

    /**
     * Left empty, so a suspended connection does nothing here.
     */
    @Override
    public void onConnectionSuspended(int i) {


    }

    /**
     * Left empty: a failed connection ends the Drive backup without a retry or a message.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void saveFileToDrive() {
        driveFileId = settings.getString("fileId", null);
        driveIds.clear();
        // Step 1 lists the app folder's children asynchronously and collects their ids in the
        // callback.
        Drive.DriveApi.getAppFolder(mGoogleApiClient).listChildren(
                mGoogleApiClient)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (result.getStatus().isSuccess()) {
                            MetadataBuffer metadata = result.getMetadataBuffer();
                            for (int i = 0; i < metadata.getCount(); i++) {
                                driveIds.add(metadata.get(i).getDriveId().toString());
                            }
                            // The buffer is closed before the worker thread runs, which is why the
                            // ids are copied out as strings first.
                            metadata.close();
                            // Replace all existing backups in the app folder with a fresh copy
                            Thread t = new Thread() {
                                public void run() {
                                    // await blocks, so the deletes run on this worker thread one
                                    // at a time, each finishing before the next starts and before
                                    // new contents are requested.
                                    if (driveIds.size() > 0) {
                                        for (int i = 0; i < driveIds.size(); i++) {
                                            DriveFile db = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(driveIds.get(i)));
                                            db.delete(mGoogleApiClient).await();
                                        }
                                    }
                                    // Step 2 requests empty contents; its callback starts a second
                                    // thread for the file I/O.
                                    Drive.DriveApi.newDriveContents(mGoogleApiClient)
                                            .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

                                                @Override
                                                public void onResult(DriveApi.DriveContentsResult result) {
                                                    if (result.getStatus().isSuccess()) {
                                                        Thread t = new Thread() {
                                                            public void run() {

                                                                OutputStream outputStream = result.getDriveContents().getOutputStream();
                                                                try {
                                                                    // Loads the whole walletData database file into a
                                                                    // byte array sized by its length, then writes it to
                                                                    // the Drive contents.
                                                                    File dbFile = getDatabasePath("walletData");
                                                                    int size = (int) dbFile.length();
                                                                    byte[] bytes = new byte[size];
                                                                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(dbFile));
                                                                    try {
                                                                        buf.read(bytes, 0, bytes.length);
                                                                    } finally {
                                                                        buf.close();
                                                                    }
                                                                    outputStream.write(bytes);
                                                                } catch (IOException e) {
                                                                    // On a read or write error the upload ends here and
                                                                    // no Drive file is created.
                                                                    return;
                                                                }
                                                                String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType("db");

                                                                MetadataChangeSet metadataChangeSet =
                                                                        new MetadataChangeSet.Builder()
                                                                                .setMimeType(mimeType)
                                                                                .setTitle("walletData.db")
                                                                                .build();
                                                                // Step 3 creates walletData.db in the app folder
                                                                // from the written contents.
                                                                Drive.DriveApi.getAppFolder(mGoogleApiClient)
                                                                        .createFile(mGoogleApiClient, metadataChangeSet, result.getDriveContents())
                                                                        .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                                            @Override
                                                                            public void onResult(DriveFolder.DriveFileResult driveFileResult) {
                                                                                // Only a successful create stores the new encoded
                                                                                // DriveId under fileId and the sync time under
                                                                                // fileLastSync.
                                                                                if (driveFileResult.getStatus().isSuccess()) {
                                                                                    String time = sdf.format(Calendar.getInstance().getTime());
                                                                                    settings.edit().putString("fileId", driveFileResult.getDriveFile().getDriveId().encodeToString()).apply();
                                                                                    settings.edit().putString("fileLastSync", time).apply();
                                                                                }
                                                                            }
                                                                        });

                                                            }

                                                        };
                                                        t.start();
                                                    }
                                                }
                                            });
                                }
                            };
                            t.start();
                        }
                    }
                });

    }
    private void saveFileToSd(){
        String state = Environment.getExternalStorageState();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);
        // Without mounted external storage the method returns without backing up or telling the
        // user.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dbFile = getDatabasePath("walletData");
            // Backup folder Wallet+ at the external storage root, created on first use.
            File dir = new File(Environment.getExternalStorageDirectory() + "/Wallet+");
            if(!dir.exists())
                dir.mkdirs();
            File backUp = new File(dir, "walletData");
            try {
                // The old backup goes only once the new copy is whole.
                WalletPlusTools.replaceFile(dbFile, backUp);
                String date = sdf.format(Calendar.getInstance().getTime());
                // Records the phone backup time under filePhoneSync, and only after the copy has
                // succeeded.
                settings.edit().putString("filePhoneSync", date).apply();
            } catch (IOException e) {
                // On failure the previous filePhoneSync value stays and a toast is shown.
                Toast.makeText(this, R.string.sd_backup_failed, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
