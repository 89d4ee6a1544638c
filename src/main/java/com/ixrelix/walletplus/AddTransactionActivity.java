package com.ixrelix.walletplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * The target of SMSReceiver and of the widget's add button: the add-transaction form alone, on
 * the expense manager's toolbar and pager. AddTransactionFragment fills the value and notes from
 * the extras flag 1, amount and message when they are given.
 */
public class AddTransactionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form reads its accounts from the second and third wallet categories, which exist
        // once the wallet home has been visited; until then the wallet is set up first.
        if (new WalletDatabaseHandler(this).getCategories("").size() < 3) {
            startActivity(new Intent(this, ChooseLanguageActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_expense_manager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final String title = getResources().getStringArray(R.array.viewpager_titles)[0];
        getSupportActionBar().setTitle(title);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new AddTransactionFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title;
            }
        });
    }
}
