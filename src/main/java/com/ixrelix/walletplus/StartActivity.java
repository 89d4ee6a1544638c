/*
 * Serves as the entry screen. It either sends the user straight to LoginWalletActivity or makes
 * them accept the terms before creating or restoring a wallet. onCreate reads the
 * isMasterPasswordSet flag from the shared "settings" preferences and branches on it. Only when
 * the flag is false are the terms link, the accept checkbox and the two wallet buttons wired up.
 * Both buttons check the checkbox at click time.
 */
package com.ixrelix.walletplus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

public class StartActivity extends AppCompatActivity {

    private SharedPreferences settings;
    private boolean isMasterPasswordSet;
    TextView newWallet, restoreWallet, eula;
    CheckBox acceptEula;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate and
        // setContentView, because features must be requested before the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        settings = getSharedPreferences("settings", 0);
        // A missing flag counts as false, so a first launch always shows the terms screen.
        isMasterPasswordSet = settings.getBoolean("isMasterPasswordSet", false);
        TextView tv = (TextView)findViewById(R.id.title);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        tv.startAnimation(animation);
        // Calling finish after starting the login screen removes this screen from the back stack,
        // so Back does not return to it.
        if (isMasterPasswordSet) {
            Intent intent = new Intent(this, LoginWalletActivity.class);
            startActivity(intent);
            finish();
        } else {
            Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
            newWallet = (TextView)findViewById(R.id.new_wallet);
            restoreWallet = (TextView)findViewById(R.id.restore_wallet);
            eula = (TextView)findViewById(R.id.eula);
            acceptEula = (CheckBox)findViewById(R.id.accept_eula);
            eula.startAnimation(slideLeft);
            acceptEula.startAnimation(slideLeft);
            eula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                    // The terms text comes from the "eula.fai" asset. Both buttons only close the
                    // dialog and do not tick the checkbox.
                    builder.setMessage(WalletPlusTools.getAssetContents(StartActivity.this, "eula.fai"))
                            .setTitle(R.string.terms_of_service)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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
            });
            newWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is read on each click, so the user can accept the terms at any
                    // point before pressing a button.
                    if (acceptEula.isChecked()) {
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Both buttons anchor their snackbar on newWallet, so the message appears
                        // in the same place whichever button was pressed.
                        Snackbar.make(newWallet, R.string.accept_terms_of_service, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    }
                }
            });
            restoreWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (acceptEula.isChecked()) {
                        Intent intent = new Intent(StartActivity.this, RestoreWalletActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Snackbar.make(newWallet, R.string.accept_terms_of_service, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.action, null).show();
                    }
                }
            });
        }
    }
}
