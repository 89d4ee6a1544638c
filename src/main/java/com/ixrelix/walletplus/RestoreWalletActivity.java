/*
 * Offers two ways to restore a wallet. One button restores synchronously from storage through
 * WalletPlusTools.restoreFileFromSd. The other opens RestoreGoogleWalletActivity and closes this
 * screen. A successful storage restore writes the same two preference flags as the Drive restore,
 * categoryAdded and isMasterPasswordSet, then opens LoginWalletActivity. It does not record fileId
 * or fileLastSync.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RestoreWalletActivity extends AppCompatActivity {

    LinearLayout restoreSd, downloadData;
    TextView status;
    SharedPreferences settings;
    SimpleDateFormat sdf;
    private WalletDatabaseHandler db;
    AppCompatActivity context;

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_wallet);

        downloadData = (LinearLayout) findViewById(R.id.download_data);
        restoreSd = (LinearLayout) findViewById(R.id.restore_sd);
        status = (TextView) findViewById(R.id.status);
        db = new WalletDatabaseHandler(this);
        settings = getSharedPreferences("settings", 0);
        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);

        db.getPassword();

        sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US);

        context = this;

        restoreSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RestoreWalletActivity.this.status.setText(getResources().getString(R.string.restoring_data_please_wait));
                // Runs the whole restore inside the click handler and returns true on success. The
                // status view is passed in so the tool can write to it.
                boolean restoredSuccessfully = WalletPlusTools.restoreFileFromSd(RestoreWalletActivity.this, RestoreWalletActivity.this.status);
                if (restoredSuccessfully) {
                    //category added no more needed
                    settings.edit().putInt("categoryAdded", 1).apply();
                    // now launch the login wallet activity
                    // restoring successful
                    Intent i = new Intent(RestoreWalletActivity.this, LoginWalletActivity.class);
                    startActivity(i);
                    // set master password preference to true
                    SharedPreferences settings = getSharedPreferences("settings", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isMasterPasswordSet", true);
                    editor.apply();
                    finish();
                } else {
                    RestoreWalletActivity.this.status.setText(getResources().getString(R.string.error_restoring_data));
                }

            }
        });

        downloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the Drive restore, which needs its own connect and sign-in flow.
                Intent nextScreen = new Intent(RestoreWalletActivity.this, RestoreGoogleWalletActivity.class);
                RestoreWalletActivity.this.startActivity(nextScreen);
                // Finishing here means Back from the Drive screen skips this chooser.
                RestoreWalletActivity.this.finish();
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

}
