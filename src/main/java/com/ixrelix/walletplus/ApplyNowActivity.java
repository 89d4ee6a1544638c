/*
 * Stand-in: the partner-offers service behind "apply now" cannot be had here. This screen opens
 * for the chosen category in its colour and says that no offers are available.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Partner offers for one category: extras position (index into getCategories("")) and color
 * (index into WalletPlusTools.actionbarColors).
 */
public class ApplyNowActivity extends AppCompatActivity {
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_now);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        WalletDatabaseHandler db = new WalletDatabaseHandler(this);
        getSupportActionBar().setTitle(db.getCategories("").get(intent.getIntExtra("position", 0)).getName());
        int color = intent.getIntExtra("color", 1);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(WalletPlusTools.actionbarColors[color])));
    }
}
