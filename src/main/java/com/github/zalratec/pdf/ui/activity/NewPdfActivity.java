/*
 * Screen for creating a new PDF: a ViewPager filled by NewPdfPagerAdapter is linked to a
 * TabLayout, with an ad banner. Selecting the tab at position 0 fetches the page-1 fragment
 * through the adapter and hides its keyboard if it is a NewTextPdfFragment. Back always starts a
 * new MainActivity with a fade transition, pairing with MainActivity finishing itself when it
 * opens this screen.
 */
package com.github.zalratec.pdf.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.ui.adapter.NewPdfPagerAdapter;
import com.github.zalratec.pdf.ui.fragment.NewTextPdfFragment;
import com.github.zalratec.pdf.ui.utils.AppUtil;
import com.github.zalratec.pdf.ui.utils.Flog;

public class NewPdfActivity extends AppCompatActivity {
    private static final String TAG = "NewPdfActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewPdfPagerAdapter mAdapter;
    private FrameLayout admod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pdf);
        admod = (FrameLayout) findViewById(R.id.admob_banner);
        AppUtil.initAd(this, admod);//get Ad

        tabLayout = (TabLayout) findViewById(R.id.tabs_new_pdf);
        viewPager = (ViewPager) findViewById(R.id.viewpager_new_pdf);

        mAdapter = new NewPdfPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(mAdapter);
        // The adapter is set first so the tabs can be built from its pages.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                Flog.d(TAG, "pos=" + pos);
                //When the first tab is selected, hide the keyboard of the text fragment
                if (pos == 0) {
                    // Page 1 is expected to hold the text fragment; instanceof is false for null
                    // or any other type, so nothing happens then.
                    Fragment fragment = getCurrentFrag(1);
                    if (fragment instanceof NewTextPdfFragment) {
                        ((NewTextPdfFragment) fragment).showKeyboard(false);
                        Flog.d(TAG, "hiodefsfaf");

                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    public Fragment getCurrentFrag(int pos) {
        // Looks the fragment up through the adapter by page index.
        return mAdapter.getFragmentAtPosition(pos);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Called after finish so the fade applies to leaving this screen.
        overridePendingTransition(R.animator.fadein, R.animator.fadeout);
    }
}
