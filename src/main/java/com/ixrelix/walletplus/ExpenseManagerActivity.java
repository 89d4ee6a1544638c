/*
 * Shows one category's screen: a ViewPager of the pages from ExpensePagerAdapter, under an action
 * bar titled with the category at the intent's position and coloured from actionbarColors.
 */
package com.ixrelix.walletplus;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.util.List;

public class ExpenseManagerActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    ViewPager mViewPager;
    ExpensePagerAdapter mExpensePagerAdapter;
    private WalletDatabaseHandler db;
    private List<WalletCategory> walletCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_expense_manager);
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        int position=getIntent().getIntExtra("position",0);
        int color;
        // A position inside the color array uses its own index. Later positions wrap over indexes
        // 1 to length-1 and skip 0; with five colors, position 5 gives (4%4)+1=1 and position 6
        // gives 2.
        if(position<WalletPlusTools.actionbarColors.length){
            color=position;
        }
        else{
            color=(position-1)%(WalletPlusTools.actionbarColors.length-1)+1;
        }
        mExpensePagerAdapter=new ExpensePagerAdapter(getSupportFragmentManager(),this);
        mViewPager=(ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mExpensePagerAdapter);
        db=new WalletDatabaseHandler(this);
        walletCategories=db.getCategories("");
        // position also indexes the getCategories("") list, so it must be in range there too.
        getSupportActionBar().setTitle(walletCategories.get(position).getName());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(WalletPlusTools.actionbarColors[color])));
    }

}
