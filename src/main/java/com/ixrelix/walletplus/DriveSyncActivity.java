/*
 * Lets the user back up, restore and delete the app's local "walletData" database as a file in the
 * Drive app folder, through a Play services API client. The client is built on the first onResume
 * that finds a network, connected on each such resume and disconnected in onPause; the three
 * action rows stay disabled until onConnected enables them and attaches confirmation dialogs. The
 * encoded id of the uploaded file and its upload time live in the private "settings" preferences:
 * backup writes both, delete clears the id and restore reads it. Each action runs its blocking
 * Drive calls on worker threads and posts Snackbars and status text back through runOnUiThread.
 */
package com.ixrelix.walletplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Backs up, restores and deletes the wallet database in the Drive app folder.
 */
public class DriveSyncActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * The three rows act as buttons for backup, restore and delete. They start disabled, are
     * enabled only in onConnected, and are disabled again in onPause whenever a client exists.
     */
    LinearLayout syncData,downloadData,deleteData;
    /**
     * status1 shows connection and progress state and is the anchor view for every Snackbar;
     * status2 shows whether a backup is recorded and when it was made.
     */
    TextView status1,status2;
    private Toolbar mToolbar;
    private static final String TAG = "drive";
    /**
     * Built lazily in onResume and reused on later resumes, so one client with this activity as
     * its callbacks serves the whole screen. It stays null if no resume ever saw a network, and
     * onPause then skips disconnecting.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Matched in onActivityResult, where a RESULT_OK for this code shows the data-updated
     * Snackbar.
     */
    private static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Passed to startResolutionForResult when a connection failure can be resolved by the user.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;
    /**
     * Encoded DriveId string of the uploaded backup, or null when none is recorded. Each action
     * re-reads it from preferences first, since a backup or delete on this screen may have changed
     * it.
     */
    String driveFileId = null;
    /**
     * Kept so anonymous listeners and worker threads can call runOnUiThread and build a
     * ConnectionDetector.
     */
    AppCompatActivity context;
    SharedPreferences preferences;
    /**
     * Locale.US keeps month abbreviations and the AM/PM marker in English whatever the device
     * locale is, so the stored time string always has the same form.
     */
    SimpleDateFormat sdf;
    /**
     * Formatted time of the last successful upload, or an empty string when none is stored.
     */
    private String driveFileLastSync;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide animation as this screen opens.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_drive_sync);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        syncData = (LinearLayout)findViewById(R.id.sync_data);
        downloadData = (LinearLayout)findViewById(R.id.download_data);
        deleteData = (LinearLayout)findViewById(R.id.delete_data);
        status1 = (TextView)findViewById(R.id.status_1);
        status2 = (TextView)findViewById(R.id.status_2);
        context = this;

        getSupportActionBar().setTitle(getResources().getString(R.string.backup_and_restore));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blue)));

        // Nothing can be clicked until the client has connected; onConnected enables these rows.
        syncData.setEnabled(false);
        downloadData.setEnabled(false);
        deleteData.setEnabled(false);

        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.US);

        // The same preferences file holds "fileId" and "fileLastSync", which the backup, restore
        // and delete paths read and write.
        preferences = getSharedPreferences("settings",MODE_PRIVATE);
        driveFileId = preferences.getString("fileId",null);
        driveFileLastSync = preferences.getString("fileLastSync", "");

        // Only the stored id decides the message. If "fileId" exists but "fileLastSync" was never
        // written, the text ends with a space and the empty default time.
        if (driveFileId != null)
            status2.setText(getResources().getString(R.string.drive_file_backed_up) + " " + driveFileLastSync);
        else
            status2.setText(getResources().getString(R.string.drive_file_not_backed_up));



    }

    @Override
    protected void onResume() {
        // Connects on every resume when ConnectionDetector reports a network. connect is
        // asynchronous and ends in onConnected or onConnectionFailed, which update status1.
        super.onResume();

        ConnectionDetector cd = new ConnectionDetector(this);
        if(cd.isConnectingToInternet())
        {
            if (mGoogleApiClient == null) {
                // Create the API client and bind it to an instance variable.
                // We use this instance as the callback for connection and connection
                // failures.
                // Since no account name is passed, the user is prompted to choose.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            // Connect the client.
            status1.setText(getResources().getString(R.string.drive_connecting));
            Snackbar.make(status1, R.string.drive_connecting, Snackbar.LENGTH_LONG)
                    .setAction(R.string.action, null).show();
            // Called after the client is built or reused, so each resume with a network starts a
            // fresh connection attempt after the disconnect in onPause.
            mGoogleApiClient.connect();
        }
        else
        {
            // Without a network no client is built or connected, so the rows keep the disabled
            // state set in onCreate or onPause.
            Snackbar.make(status1, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is null when no earlier resume found a network, and then there is nothing to
        // disconnect or disable.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            // The rows are disabled because their actions need a connected client; the next
            // successful onConnected enables them again.
            syncData.setEnabled(false);
            downloadData.setEnabled(false);
            deleteData.setEnabled(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code other than REQUEST_CODE_CREATOR is ignored here.
        switch (requestCode) {
            case REQUEST_CODE_CREATOR:
                if (resultCode == RESULT_OK) {

                    Snackbar.make(status1, R.string.data_updated, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }
                break;
        }
    }


    /**
     * Lists the app folder children asynchronously, then on a worker thread deletes each listed
     * file with a blocking await and requests new contents. When they arrive, a second worker
     * thread copies the database bytes into them and creates walletData.db in the app folder. On
     * success the new DriveId and the upload time go to preferences and status2. It expects a
     * connected client and is called only from the backup dialog.
     */
    private void saveFileToDrive() {
        // Remove every file in the app folder, then upload the current database.
        driveFileId = preferences.getString("fileId",null);
        status1.setText(getResources().getString(R.string.backing_up_database));
        Drive.DriveApi.getAppFolder(mGoogleApiClient)
                .listChildren(mGoogleApiClient)
                .setResultCallback(
                        new ResultCallback<DriveApi.MetadataBufferResult>() {
                            @Override
                            public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {

                                // If listing fails nothing is deleted or uploaded, and status1
                                // keeps the backing-up text.
                                if (!metadataBufferResult.getStatus().isSuccess()) {
                                    Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                } else {
                                    // The buffer is valid only until it is closed, so the ids are
                                    // copied out of it before close.
                                    MetadataBuffer metadata = metadataBufferResult.getMetadataBuffer();
                                    // Each backup keeps its own list, so a second one cannot
                                    // clear it while this one's worker still deletes from it.
                                    final ArrayList<String> driveIds = new ArrayList<>();
                                    for(int i=0;i<metadata.getCount();i++)
                                    {
                                        // Each id is stored as a String so the buffer can be
                                        // closed before the worker thread starts; the worker turns
                                        // each one back into a DriveId with decodeFromString.
                                        driveIds.add(metadata.get(i).getDriveId().toString());
                                    }
                                    // Released here, once every id has been copied into driveIds.
                                    metadata.close();


                                    // Deletes use await, which blocks, so they run on this worker
                                    // thread rather than the callback's thread.
                                    new Thread()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // An empty app folder skips the loop and goes straight
                                            // to creating the new contents.
                                            if(driveIds.size() > 0)
                                            {
                                                for(int i=0;i<driveIds.size();i++)
                                                {
                                                    DriveFile db = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(driveIds.get(i)));
                                                    // The returned Status is not checked, so the loop
                                                    // and the upload go on whatever each delete returns.
                                                    db.delete(mGoogleApiClient).await();
                                                }
                                            }
                                            // Requested only after every delete has returned,
                                            // because each await above blocks this thread until
                                            // its delete finishes.
                                            Drive.DriveApi.newDriveContents(mGoogleApiClient)
                                                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                                        @Override
                                                        public void onResult(DriveApi.DriveContentsResult result) {
                                                            // UI changes from this callback are posted through
                                                            // runOnUiThread so they run on the main thread.
                                                            if (!result.getStatus().isSuccess()) {

                                                                context.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                                                                .setAction(R.string.action, null).show();
                                                                    }
                                                                });

                                                            }
                                                            else
                                                            {
                                                                // A second worker thread does the file read and
                                                                // stream write, keeping that I/O off the callback's
                                                                // thread.
                                                                new Thread()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        // Whatever is written to this stream becomes the new
                                                                        // file's content when createFile below commits the
                                                                        // contents.
                                                                        OutputStream outputStream = result.getDriveContents().getOutputStream();

                                                                        try {
                                                                            File dbFile = getDatabasePath("walletData");
                                                                            // The whole database is read into one array sized
                                                                            // from File.length; for example a 40960-byte file
                                                                            // gives a 40960-byte array, written with one write
                                                                            // call.
                                                                            int size = (int) dbFile.length();
                                                                            byte[] bytes = new byte[size];
                                                                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(dbFile));
                                                                            try {
                                                                                buf.read(bytes, 0, bytes.length);
                                                                            } finally {
                                                                                // Closed in finally, so the input file is released
                                                                                // even when read throws.
                                                                                buf.close();
                                                                            }

                                                                            // If reading fails, the error Snackbar is shown and
                                                                            // no file is created.
                                                                            outputStream.write(bytes);
                                                                        } catch (IOException e) {

                                                                            context.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                                                                            .setAction(R.string.action, null).show();
                                                                                }
                                                                            });
                                                                            // Leaving the thread here means createFile is never
                                                                            // called, so preferences and status2 keep their
                                                                            // previous values.
                                                                            return;
                                                                        }


                                                                        String mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType("db");
                                                                        // The title is fixed, so every backup creates a file
                                                                        // with the same name; the loop above has already
                                                                        // removed the earlier ones.
                                                                        final MetadataChangeSet metadataChangeSet =
                                                                                new MetadataChangeSet.Builder()
                                                                                        .setMimeType(mimeType).setTitle("walletData" + ".db").build();

                                                                        // Creates the new file in the app folder from the
                                                                        // contents written above, with the metadata built
                                                                        // just before.
                                                                        Drive.DriveApi.getAppFolder(mGoogleApiClient)
                                                                                .createFile(mGoogleApiClient, metadataChangeSet, result.getDriveContents())
                                                                                .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                                                    @Override
                                                                                    public void onResult(DriveFolder.DriveFileResult driveFileResult) {
                                                                                        // A failed create shows the error Snackbar only; the
                                                                                        // preferences are left unchanged.
                                                                                        if (!driveFileResult.getStatus().isSuccess()) {
                                                                                            context.runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                                                                                            .setAction(R.string.action, null).show();
                                                                                                }
                                                                                            });

                                                                                        } else {
                                                                                            // The time is formatted once, so preferences and
                                                                                            // status2 show the same string.
                                                                                            final String time = sdf.format(Calendar.getInstance().getTime());
                                                                                            // Stored in encodeToString form, which
                                                                                            // downloadFileFromDrive and deleteFileFromDrive
                                                                                            // later decode with decodeFromString.
                                                                                            preferences.edit().putString("fileId",driveFileResult.getDriveFile().getDriveId().encodeToString()).apply();
                                                                                            // A separate edit and apply from the id, so the id
                                                                                            // and the time are saved as two independent writes.
                                                                                            preferences.edit().putString("fileLastSync",time).apply();
                                                                                            context.runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    Snackbar.make(status1, R.string.backup_successful, Snackbar.LENGTH_SHORT)
                                                                                                            .setAction(R.string.action, null).show();
                                                                                                    // Matches the text onCreate builds from the stored
                                                                                                    // time, so status2 reads the same after the activity
                                                                                                    // is re-created.
                                                                                                    status2.setText(getResources().getString(R.string.drive_file_backed_up) + " " + time);
                                                                                                }
                                                                                            });

                                                                                        }
                                                                                    }
                                                                                });


                                                                    }
                                                                }.start();
                                                            }
                                                        }
                                                    });
                                            // Runs as soon as newDriveContents has been requested,
                                            // not when the upload finishes, so status1 can show
                                            // the connected text while the upload is still in
                                            // progress; its outcome appears only in the Snackbars
                                            // and status2.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    status1.setText(getResources().getString(R.string.drive_connection_successful));
                                                }
                                            });

                                        }
                                    }.start();
                                }

                            }
                        });

    }

    /**
     * Works only when a file id is stored. A worker thread opens that file read-only with a
     * blocking await, streams its contents in 8 KiB chunks into a ".download" file beside the
     * database, then passes both files to WalletPlusTools.replaceDatabase. It reports success or
     * error by Snackbar and finally resets status1.
     */
    private void downloadFileFromDrive()
    {
        driveFileId = preferences.getString("fileId",null);
        status1.setText(getResources().getString(R.string.restoring_data_please_wait));
        // With no stored id no thread starts and status1 keeps the restoring text; the restore
        // dialog checks the id before calling, so that path is normally not taken.
        if(driveFileId != null)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    // The id read from preferences above is decoded back into a DriveId to get a
                    // handle on the file.
                    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(driveFileId));
                    // The null argument means no progress listener; await blocks this worker until
                    // the open finishes or fails.
                    DriveApi.DriveContentsResult driveContentsResult = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();

                    // For example, a file that was deleted from Drive elsewhere fails to open and
                    // leads to the error Snackbar.
                    if (!driveContentsResult.getStatus().isSuccess())
                    {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.action, null).show();
                            }
                        });

                    }
                    else
                    {
                        DriveContents driveContents = driveContentsResult.getDriveContents();

                        try {

                            File dbFile = getDatabasePath("walletData");

                            // The download goes to a file beside the local database, which is
                            // replaced only by a whole copy. If the download stops partway, the
                            // database stays as it was.
                            File download = new File(dbFile.getPath() + ".download");
                            // FileOutputStream creates the side file, or truncates any left from
                            // an earlier restore.
                            FileOutputStream fileStream = new FileOutputStream(download);
                            BufferedOutputStream out = new BufferedOutputStream(fileStream);

                            BufferedInputStream in = new BufferedInputStream(driveContents.getInputStream());

                            // Copies in 8192-byte chunks. A 20000-byte backup is read as 8192,
                            // 8192 and 3616 bytes, then read returns -1 and the loop stops.
                            byte[] buffer = new byte[8192];
                            int n = 0;
                            while ((n=in.read(buffer)) > 0)
                            {
                                // Only the first n bytes of the buffer are written, so a short
                                // final chunk does not carry stale bytes from the chunk before it.
                                out.write(buffer, 0, n);
                            }

                            // Closes the Drive input stream once the copy loop has reached the end
                            // of the contents.
                            in.close();
                            // Closing the buffered stream flushes its last partial buffer to the
                            // file. Until then the tail of the download is not on disk.
                            out.close();
                            // Reached only after the copy loop finished and both streams closed
                            // without an IOException.
                            WalletPlusTools.replaceDatabase(download, dbFile);

                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(status1, R.string.restore_successful, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                }
                            });


                        } catch (IOException e)
                        {
                            // An IOException from opening, copying, closing or replacing lands
                            // here, so the success Snackbar is not shown.
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                }
                            });

                        }
                    }

                    // Runs after the success and the failure branch alike, returning status1 to
                    // the connected text.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            status1.setText(getResources().getString(R.string.drive_connection_successful));
                        }
                    });


                }
            }.start();

        }
    }

    /**
     * Deletes only the file whose id is stored, not other files in the app folder. On success the
     * stored id is cleared and status2 shows no backup; "fileLastSync" is left as it was. The
     * blocking delete runs on a worker thread.
     */
    private void deleteFileFromDrive()
    {
        driveFileId = preferences.getString("fileId",null);
        status1.setText(getResources().getString(R.string.deleting_database_backup));
        new Thread()
        {
            @Override
            public void run()
            {
                // With no stored id the thread only resets status1 and shows no Snackbar.
                if(driveFileId != null)
                {
                    DriveFile db = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(driveFileId));
                    // await blocks this worker until Drive returns the result of the delete.
                    Status deleteStatus = db.delete(mGoogleApiClient).await();
                    if(deleteStatus.isSuccess())
                    {
                        // Storing null for a key removes it from SharedPreferences, so later
                        // getString calls return their default null and restore reports that no
                        // file exists.
                        preferences.edit().putString("fileId", null).apply();
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(status1, R.string.delete_successful, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.action, null).show();
                                status2.setText(getResources().getString(R.string.drive_file_not_backed_up));
                            }
                        });
                    }
                    else
                    {
                        // On failure the stored id is kept, so restore and delete can still use
                        // it.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(status1, R.string.error, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.action, null).show();
                            }
                        });

                    }
                }

                // Runs whether or not a delete happened, returning status1 to the connected text.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        status1.setText(getResources().getString(R.string.drive_connection_successful));
                    }
                });

            }
        }.start();
    }

    @Override
    public void onConnected(Bundle bundle) {
        status1.setText(getResources().getString(R.string.drive_connection_successful));
        Snackbar.make(status1, R.string.drive_connection_successful, Snackbar.LENGTH_SHORT)
                .setAction(R.string.action, null).show();
        // Enabled only here, after the client is connected, because every action uses
        // mGoogleApiClient.
        syncData.setEnabled(true);
        deleteData.setEnabled(true);
        downloadData.setEnabled(true);

        syncData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network is checked again at tap time, since it may have dropped after the
                // client connected.
                ConnectionDetector cd = new ConnectionDetector(context);
                if(cd.isConnectingToInternet())
                {
                    new AlertDialog.Builder(DriveSyncActivity.this)
                            .setTitle(getResources().getString(R.string.backup_database))
                            .setMessage(getResources().getString(R.string.backup_database) + " " + getResources().getString(R.string.on_google_drive))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // saveFileToDrive returns quickly because its work continues
                                    // in callbacks and worker threads, so the dialog is dismissed
                                    // right away.
                                    saveFileToDrive();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // define the 'Cancel' button
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    Snackbar.make(status1, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }


            }
        });

        // Restore asks for confirmation first, since it replaces the local database with the Drive
        // copy.
        downloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectionDetector cd = new ConnectionDetector(context);
                if(cd.isConnectingToInternet())
                {
                    new AlertDialog.Builder(DriveSyncActivity.this)
                            .setTitle(getResources().getString(R.string.restore_database))
                            .setMessage(getResources().getString(R.string.restore_database_alert))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // This checks the stored id, which a backup or delete made
                                    // on this screen may have changed since onCreate.
                                    if(preferences.getString("fileId",null) != null) downloadFileFromDrive();
                                    else
                                    {
                                        Snackbar.make(status1, R.string.file_does_not_exist, Snackbar.LENGTH_SHORT)
                                                .setAction(R.string.action, null).show();
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // define the 'Cancel' button
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    Snackbar.make(status1, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }


            }
        });

        // Delete also asks for confirmation before removing the recorded backup from Drive.
        deleteData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectionDetector cd = new ConnectionDetector(context);
                if(cd.isConnectingToInternet())
                {
                    new AlertDialog.Builder(DriveSyncActivity.this)
                            .setTitle(getResources().getString(R.string.delete_database_backup))
                            .setMessage(getResources().getString(R.string.delete_database_backup) + " " + getResources().getString(R.string.on_google_drive))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // deleteFileFromDrive re-reads the stored id and does nothing
                                    // on Drive if none is recorded.
                                    deleteFileFromDrive();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { // define the 'Cancel' button
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else
                {
                    Snackbar.make(status1, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }


            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called whenever the API client fails to connect.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            // Set after the dialog is shown, so the screen behind it shows the failed state.
            status1.setText(getResources().getString(R.string.drive_connection_failed));
            return;
        }
        // The failure has a resolution. Resolve it.
        // Called typically when the app is not yet authorized, and an
        // authorization
        // dialog is displayed to the user.
        try {
            // The resolution result comes back to onActivityResult with REQUEST_CODE_RESOLUTION,
            // which that switch ignores; the connection is tried again by the connect call in
            // onResume when this activity resumes.
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent cannot be sent, the failure is shown in status1 and a
            // Snackbar, and the rows stay disabled.
            status1.setText(getResources().getString(R.string.drive_connection_failed));
            Snackbar.make(status1, R.string.drive_connection_failed, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }
}
