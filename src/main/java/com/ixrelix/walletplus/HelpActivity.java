/*
 * Full-screen help pager. HelpPagerAdapter supplies the pages, and a row of HELP_NUM_PAGES dot
 * images marks the current one. Swiping fires onPageSelected, which repaints the dots through
 * selectDot; tapping a dot moves the pager to that dot's page. The dots list must hold every page
 * before any page change reaches selectDot.
 */
package com.ixrelix.walletplus;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {
    HelpPagerAdapter adapter;
    LinearLayout dotsLayout;
    private List<ImageView> dots;
    private ViewPager mViewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mViewPager=(ViewPager)findViewById(R.id.pager);
        dotsLayout=(LinearLayout)findViewById(R.id.dots);
        dots=new ArrayList<>();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter=new HelpPagerAdapter(getSupportFragmentManager(),this);
        mViewPager.setAdapter(adapter);
        addDots();
    }
    private void addDots(){
        // Only the first dot starts selected, matching the pager's initial page 0.
        for (int i = 0; i < WalletPlusTools.HELP_NUM_PAGES; i++) {
            ImageView dot = new ImageView(this);
            // A final copy of i is captured so each dot's listener jumps to its own page.
            final int pos=i;
            if(i==0){
                dot.setImageResource(R.drawable.dot_selected);
            }
            else{
                dot.setImageResource(R.drawable.dot_not_selected);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(WalletPlusTools.pxTodp(this,3), WalletPlusTools.pxTodp(this,3), WalletPlusTools.pxTodp(this,3), WalletPlusTools.pxTodp(this,3));
            params.gravity = Gravity.CENTER;
            dotsLayout.addView(dot, params);
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewPager.setCurrentItem(pos);
                }
            });

            dots.add(dot);
        }
    }
    /**
     * Sets every dot to the unselected image except the one at index. It expects dots to already
     * hold HELP_NUM_PAGES entries.
     */
    public void selectDot(int index){
        Resources res = getResources();
        for(int i = 0; i < WalletPlusTools.HELP_NUM_PAGES; i ++) {
            int resId = (i == index) ? R.drawable.dot_selected : R.drawable.dot_not_selected;
            dots.get(i).setImageResource(resId);
        }
    }

}
