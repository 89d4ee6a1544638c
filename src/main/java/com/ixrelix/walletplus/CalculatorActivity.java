package com.ixrelix.walletplus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * The widget's calculator: shows the calculator dialog over the home screen (translucent theme)
 * and finishes when the dialog closes.
 */
public class CalculatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog's OK writes into this field, which is never shown; it is attached so the
        // dialog's message on an invalid expression finds a parent.
        EditText value = new EditText(this);
        value.setVisibility(View.INVISIBLE);
        setContentView(value);
        WalletPlusTools.displayCalculator(this, value).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
