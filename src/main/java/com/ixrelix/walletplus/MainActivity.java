/*
 * First-run screen that sets the master password. Once masterPasswordCheck accepts the two
 * entries, it marks the password as set in the "settings" preferences and stores the password and
 * the saved locale in the database. It then copies the stored password back into the preferences,
 * seeds the default expense and income categories, and opens the login screen.
 */
package com.ixrelix.walletplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    EditText enterMasterPassword,confirmMasterPassword;
    TextView ok,masterPasswordTip,masterPasswordTipExplanation;
    WalletDatabaseHandler db;
    String[] expenseCategories,incomeCategories;
    SharedPreferences settings;
    String myLocale;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because they
        // must be set before the content is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_layout);
        db=new WalletDatabaseHandler(this);
        expenseCategories=getResources().getStringArray(R.array.expense_category);
        incomeCategories=getResources().getStringArray(R.array.income_category);
        settings =getSharedPreferences("settings", 0);
        enterMasterPassword=(EditText)findViewById(R.id.enter_master_password);
        confirmMasterPassword=(EditText)findViewById(R.id.confirm_master_password);
        masterPasswordTip=(TextView)findViewById(R.id.master_password_tip);
        masterPasswordTipExplanation=(TextView)findViewById(R.id.master_password_tip_explanation);
        Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        masterPasswordTipExplanation.startAnimation(slideDown);
        ok=(TextView)findViewById(R.id.set_master_password);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WalletPlusTools.masterPasswordCheck(MainActivity.this,enterMasterPassword.getText().toString(),confirmMasterPassword.getText().toString())){
                    settings.edit().putBoolean("isMasterPasswordSet", true).apply();
                    // Falls back to en_US when no locale has been saved yet.
                    myLocale=settings.getString("locale","en_US");
                    db.addPassword(enterMasterPassword.getText().toString());
                    db.addLocale(myLocale);
                    // Saves the value read back from the database, not the typed text, so the
                    // preference holds whatever form addPassword stored.
                    settings.edit().putString("masterPassword", db.getPassword()).apply();
                    // Expense names are added with type 0 and income names with type 1, each from
                    // its own resource array.
                    for(int i=0;i<expenseCategories.length;i++){
                        db.addExpenseCategory(new WalletExpenseCategory(1,expenseCategories[i],0));
                    }
                    for(int i=0;i<incomeCategories.length;i++){
                        db.addExpenseCategory(new WalletExpenseCategory(1,incomeCategories[i],1));
                    }
                    Intent intent=new Intent(MainActivity.this, LoginWalletActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so Back from the login screen does not return to
                    // password setup.
                    finish();
                }
            }
        });
    }
}
