/*
 * Shows a fullscreen password form. Each tap on the login text checks the entry against the stored
 * master password through matchesPassword, then either opens ViewWalletActivity or shows a
 * snackbar and leaves the form as it is.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the master password stored in the database. Only the right one opens the wallet.
 */
public class LoginWalletActivity extends AppCompatActivity {
    EditText masterPassword;
    TextView login;
    WalletDatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags are set before super.onCreate and setContentView, since a
        // window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wallet);
        db = new WalletDatabaseHandler(this);
        masterPassword = (EditText) findViewById(R.id.master_password);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank entry never matches, since a blank master password cannot be set
                String password = masterPassword.getText().toString();
                // The stored password is read from the database on every tap, so a change made
                // elsewhere takes effect at once.
                if (WalletDatabaseHandler.matchesPassword(password, db.getPassword())) {
                    Intent intent = new Intent(LoginWalletActivity.this, ViewWalletActivity.class);
                    startActivity(intent);
                    // Finishing takes the login off the back stack, so pressing back in the wallet
                    // does not return here.
                    finish();
                } else {
                    Snackbar.make(login, R.string.login_wrong_password, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action, null).show();
                }
            }
        });
    }
}
