/*
 * Provides a screen for backing up and restoring the wallet database to a folder on external
 * storage. onCreate sets up an amber toolbar and makes sure a Wallet+ directory exists. It then
 * reports in status3 whether a walletData file is already there. The backup and restore rows each
 * open a confirmation dialog. Only the OK button calls the private wrappers, which pass this
 * activity and status3 to WalletPlusTools.
 */
package com.ixrelix.walletplus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PhoneSyncActivity extends AppCompatActivity {

    LinearLayout backupSd;
    LinearLayout restoreSd;
    AppCompatActivity context;
    SharedPreferences preferences;
    TextView status3;
    SimpleDateFormat sdf;
    /**
     * Label read from the "filePhoneSync" preference; when present, it is shown instead of the
     * backup file's modification time.
     */
    private String filePhoneSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sync);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.backup_and_restore));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.amber)));

        backupSd = (LinearLayout) findViewById(R.id.back_up_sd);
        restoreSd = (LinearLayout) findViewById(R.id.restore_sd);
        status3 = (TextView) findViewById(R.id.status_3);
        context = this;
        // Day, abbreviated month, four-digit year and 12-hour time with an AM/PM marker; Locale.US
        // keeps the month names in English whatever the device language.
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.US);
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Read only here, so a later change to this preference shows up only when the activity is
        // created again.
        filePhoneSync = preferences.getString("filePhoneSync", null);
        // Backups go in a Wallet+ folder at the root of external storage; mkdirs also creates any
        // missing parent folders.
        File dir = new File(Environment.getExternalStorageDirectory()
                +"/Wallet+");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File BackUp = new File(dir,"walletData");
        // Three outcomes for the status line: file present with a stored label, file present
        // without one (the file's lastModified time is used), or no file at all.
        if(BackUp.exists()) {
            if (filePhoneSync!=null) {
                status3.setText(context.getResources().getString(R.string.drive_file_backed_up) + " " + filePhoneSync);
            }
            else {
                Calendar cal = Calendar.getInstance();
                // lastModified is in epoch milliseconds, so it goes through Calendar to get a Date
                // that sdf can format.
                cal.setTimeInMillis(BackUp.lastModified());
                status3.setText(context.getResources().getString(R.string.drive_file_backed_up) + " " + sdf.format(cal.getTime()));
            }
        }else {
            status3.setText(context.getResources().getString(R.string.sd_file_not_backed_up));
        }

        backupSd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is written until the user confirms; Cancel only dismisses the dialog.
                new AlertDialog.Builder(PhoneSyncActivity.this)
                        .setTitle(getResources().getString(R.string.backup_database))
                        .setMessage(getResources().getString(R.string.backup_database)  + " " + getResources().getString(R.string.on_sd_card))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                saveFileToSd();
                                dialogInterface.dismiss();

                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                        .show();
            }
        });
        restoreSd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same confirm-then-act pattern as the backup row; restoreFileFromSd runs only
                // after OK.
                new AlertDialog.Builder(PhoneSyncActivity.this)
                        .setTitle(getResources().getString(R.string.restore_database))
                        .setMessage(getResources().getString(R.string.restore_database_alert_sd))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                restoreFileFromSd();
                                dialogInterface.dismiss();

                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * status3 is handed over so the helper holds the same view that shows the backup state.
     */
    private void saveFileToSd() {
        WalletPlusTools.saveFileToSd(this,status3);
    }
    private void restoreFileFromSd() {
        WalletPlusTools.restoreFileFromSd(this,status3);
    }
}
