/*
 * Inflates the backup screen, styles its toolbar with the backup title on a transparent-blue
 * background, and turns two layout rows into launchers for the two sync screens. It never finishes
 * itself, so returning from either sync screen lands back here.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Opened from the Backup menu of ViewWalletActivity: the SD card row opens PhoneSyncActivity,
 * the Google Drive row DriveSyncActivity.
 */
public class ChooseBackupDestinationActivity extends AppCompatActivity {

    LinearLayout backupSd, backupDrive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is set so this screen enters with a slide from the left while
        // the previous one leaves to the right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_choose_backup_destination);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.backup_and_restore));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_blue)));

        backupSd = (LinearLayout) findViewById(R.id.backup_sd_card);
        backupDrive = (LinearLayout) findViewById(R.id.backup_google_drive);
        backupSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new instance on top of this screen; the intent carries no
                // extras.
                startActivity(new Intent(ChooseBackupDestinationActivity.this, PhoneSyncActivity.class));
            }
        });
        backupDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseBackupDestinationActivity.this, DriveSyncActivity.class));
            }
        });
    }
}
