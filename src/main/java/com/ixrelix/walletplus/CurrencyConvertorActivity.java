package com.ixrelix.walletplus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Currency;
import java.util.Locale;

/**
 * The widget's currency converter: shows the converter dialog over the home screen (translucent
 * theme), starting as the form's menu does, and finishes when the dialog closes.
 */
public class CurrencyConvertorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No form takes the result here: the dialog itself shows the converted amount.
        WalletPlusTools.currencyConvertor(this, Currency.getInstance("USD").getSymbol(Locale.US),
                Currency.getInstance("INR").getSymbol(Locale.US), "1.00", 0, null, null, null, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }
}
