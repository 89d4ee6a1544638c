/*
 * Restores the wallet database from a backup kept in the app's Google Drive app folder. onResume
 * builds one GoogleApiClient with the Drive API and connects when the device has a connection, and
 * onPause disconnects it. A successful connect reaches onConnected, which chains three
 * asynchronous steps: a Drive sync, a listing of the app folder, and a worker thread that
 * downloads the last listed file into a side file and passes it to
 * WalletPlusTools.replaceDatabase. On success it writes restore state to the shared "settings"
 * preferences, opens LoginWalletActivity and closes this screen. Each failure shows a Snackbar and
 * leaves the screen open.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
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
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RestoreGoogleWalletActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code under which the Play Services resolution activity started in onConnectionFailed
     * reports its result back to this activity.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;
    /**
     * Created once, on the first resume that finds a connection, and reused afterwards. Later
     * resumes only reconnect it.
     */
    private GoogleApiClient mGoogleApiClient;
    private WalletDatabaseHandler db;
    /**
     * Handle to the private "settings" preferences file (mode 0 is MODE_PRIVATE), which is shared
     * with the login and restore screens.
     */
    SharedPreferences settings;
    TextView status;
    /**
     * Formats the time stored as fileLastSync as a 12-hour clock with an AM/PM marker. Month names
     * use US English whatever the device locale is.
     */
    SimpleDateFormat sdf;
    /**
     * Kept so the download thread can post view updates back to the main thread with
     * runOnUiThread.
     */
    AppCompatActivity context;

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so the title bar
        // is removed here first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_google_wallet);

        status = (TextView) findViewById(R.id.status);

        db = new WalletDatabaseHandler(this);
        settings = getSharedPreferences("settings", 0);
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);

        db.getPassword();

        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionDetector cd = new ConnectionDetector(this);
        // Without a connection no client is built or connected, and only a Snackbar is shown.
        if (cd.isConnectingToInternet()) {
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
            Snackbar.make(status, R.string.drive_connecting, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
            status.setText(getResources().getString(R.string.drive_connecting));
            // connect() returns at once. The outcome arrives later in onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect();
        } else {
            Snackbar.make(status, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            // Because the client is disconnected on every pause, the next resume reconnects it,
            // and onConnected starts the whole restore chain again.
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Snackbar.make(status, R.string.drive_connection_successful, Snackbar.LENGTH_SHORT)
                .setAction(R.string.action, null).show();
        status.setText(getResources().getString(R.string.drive_connection_successful));
        ConnectionDetector cd = new ConnectionDetector(this);
        // Connectivity is checked again here because time has passed since onResume checked it.
        if (cd.isConnectingToInternet()) {
            status.setText(getResources().getString(R.string.restoring_data_please_wait));
            // Syncing first refreshes the local Drive metadata, so the listing below reflects what
            // is stored on the server.
            Drive.DriveApi.requestSync(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status syncStatus) {
                    // On a failed sync the status text keeps showing the "restoring" message, and
                    // only the Snackbar reports the error.
                    if (!syncStatus.getStatus().isSuccess()) {
                        Snackbar.make(RestoreGoogleWalletActivity.this.status, R.string.error_restoring_data, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                        return;
                    } else {
                        // Lists the children of the hidden per-app folder granted by
                        // SCOPE_APPFOLDER, where the backup file lives.
                        Drive.DriveApi.getAppFolder(mGoogleApiClient).
                                listChildren(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                            @Override
                            public void onResult(DriveApi.MetadataBufferResult result) {
                                if(!result.getStatus().isSuccess()) {
                                    Snackbar.make(status, R.string.drive_file_not_backed_up, Snackbar.LENGTH_SHORT)
                                            .setAction(R.string.action, null).show();
                                    status.setText(getResources().getString(R.string.drive_file_not_backed_up));
                                    return;
                                }

                                // The buffer is handed to the worker thread, which reads it and
                                // then closes it.
                                final MetadataBuffer metadata = result.getMetadataBuffer();

                                // download the backup off the UI thread
                                Thread mThread = new Thread() {
                                    @Override
                                    public void run() {
                                        // Stays empty when the folder has no children, which sends
                                        // the thread to the "file does not exist" branch below.
                                        String driveFileId = "";
                                        // Each pass overwrites the id, so only the last listed
                                        // child is kept. With children A, B and C, the thread
                                        // restores C.
                                        for (int i = 0; i < metadata.getCount(); i++) {
                                            driveFileId = metadata.get(i).getDriveId().toString();
                                        }
                                        // must close metadata buffer when finished
                                        metadata.close();

                                        if (!driveFileId.equals("")) {
                                            // Turns the stored string form of the id back into a
                                            // DriveId to open the file.
                                            DriveFile wallet = Drive.DriveApi.getFile(mGoogleApiClient,
                                                    DriveId.decodeFromString(driveFileId));
                                            // await() blocks until the open finishes, and it is
                                            // not allowed on the main thread. That is why this
                                            // work runs on its own Thread.
                                            DriveApi.DriveContentsResult driveContentsResult =
                                                    wallet.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();

                                            if (!driveContentsResult.getStatus().isSuccess()) {
                                                // Views may only be touched on the main thread, so
                                                // every result from this worker thread is posted
                                                // through runOnUiThread.
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Snackbar.make(status, R.string.error, Snackbar.LENGTH_SHORT)
                                                                .setAction(R.string.action, null).show();
                                                        status.setText(getResources().getString(R.string.error_restoring_data));
                                                    }
                                                });
                                            } else {
                                                DriveContents driveContents = driveContentsResult.getDriveContents();
                                                try {
                                                    // replace the current database with the
                                                    // backed up file from Drive
                                                    File currentDB = getDatabasePath("walletData");
                                                    // The download goes to a file beside the database in
                                                    // 8192-byte chunks until read() returns -1 at end of
                                                    // stream; only a whole copy then replaces the database.
                                                    File download = new File(currentDB.getPath() + ".download");
                                                    FileOutputStream fos = new FileOutputStream(download);
                                                    final BufferedOutputStream dest = new BufferedOutputStream(fos);
                                                    BufferedInputStream origin = new BufferedInputStream(driveContents.getInputStream());
                                                    int count;
                                                    byte data[] = new byte[8192];
                                                    while ((count = origin.read(data)) > 0) {
                                                        dest.write(data, 0, count);
                                                    }
                                                    origin.close();
                                                    // Closing the buffered stream flushes its last
                                                    // partial chunk to the file. Without it the copy
                                                    // could be truncated.
                                                    dest.close();
                                                    // Passes the finished download and the live database
                                                    // path to WalletPlusTools to swap the database.
                                                    WalletPlusTools.replaceDatabase(download, currentDB);

                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Snackbar.make(status, R.string.restore_successful, Snackbar.LENGTH_SHORT)
                                                                    .setAction(R.string.action, null).show();
                                                        }
                                                    });

                                                    //category added no more needed
                                                    settings.edit().putInt("categoryAdded", 1).apply();

                                                    //store the file id on sharedpref with filelastsync variable
                                                    settings.edit().putString("fileId", driveFileId).apply();
                                                    // Records when this restore finished, formatted by
                                                    // sdf. The value is stored alongside the Drive file
                                                    // id that was restored.
                                                    String currentDate = sdf.format(Calendar.getInstance().getTime());
                                                    settings.edit().putString("fileLastSync", currentDate).apply();

                                                    // now launch the login wallet activity
                                                    // restoring successful
                                                    Intent i = new Intent(RestoreGoogleWalletActivity.this, LoginWalletActivity.class);
                                                    startActivity(i);
                                                    // set master password preference to true
                                                    SharedPreferences settings = getSharedPreferences("settings", 0);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putBoolean("isMasterPasswordSet", true);
                                                    editor.apply();
                                                    // Closing this screen means Back from the login
                                                    // screen does not return to the restore flow.
                                                    finish();
                                                } catch (IOException e) {
                                                    context.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Snackbar.make(status, R.string.error, Snackbar.LENGTH_SHORT)
                                                                    .setAction(R.string.action, null).show();
                                                            status.setText(getResources().getString(R.string.error_restoring_data));
                                                        }
                                                    });
                                                }
                                            }

                                        } else {
                                            // Reached when the app folder listing returned no
                                            // files.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Snackbar.make(status, R.string.file_does_not_exist, Snackbar.LENGTH_SHORT)
                                                            .setAction(R.string.action, null).show();
                                                    status.setText(getResources().getString(R.string.file_does_not_exist));
                                                }
                                            });
                                        }
                                    }
                                };
                                // run the new thread
                                mThread.start();
                            }
                        });

                    }
                }
            });
        } else {
            Snackbar.make(status, R.string.internet_connection_not_available, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution available, Play Services shows its own localized error dialog, and
        // the Snackbar reports the failure as well.
        if (!result.hasResolution()) {
            // show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            Snackbar.make(status, R.string.drive_connection_failed, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
            return;
        }
        try {
            // Starts the Play Services activity that can fix the problem, for example choosing an
            // account or granting Drive access. Its result comes back under
            // REQUEST_CODE_RESOLUTION.
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Snackbar.make(status, R.string.drive_connection_failed, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.action, null).show();
            return;
        }
    }


}
