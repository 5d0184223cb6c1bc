/*
 * Hosts the home screen once the permission callback fires: it builds the layout, reads the PDF
 * list from the launching intent and adds a HomeFragment, which later calls onHomeFragmentReady to
 * receive that list. curFragID tracks the visible fragment, and only id 0 (home) is mapped, so
 * back on home runs the rate prompt and then an exit dialog instead of closing. onResume counts
 * resumes in shared preferences to pace a promotion. Search is started for a result, and an OK
 * result refreshes the home list.
 */
package com.github.zalratec.pdf.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.c.crossapps.CrossAppsDialog;
import com.c.crossapps.Promotion;
import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.base.BaseActivity;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.fragment.HomeFragment;
import com.github.zalratec.pdf.ui.utils.Flog;
import com.github.zalratec.pdf.ui.utils.FragmentUtils;
import com.github.zalratec.pdf.ui.utils.gallery.MyGalleryLib;

import java.util.ArrayList;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends BaseActivity implements HomeFragment.OnHomeFragmentListener {

    private static final String TAG = "MainActivity";
    private FragmentManager fm = null;
    /**
     * -1 means nothing has been shown yet; showOptFrag then hides every fragment instead of only
     * the previous one.
     */
    private int curFragID = -1;
    private BaseFragment homeFragment = null;
    /**
     * Comes from the "listAllPDFs" intent extra and is null if that extra is absent; it reaches
     * the home fragment only through onHomeFragmentReady.
     */
    private ArrayList<PDF> listAllPDFs;

    @Override
    public void onPermissionGranted() {
        // The layout and fragments are built here, after permission is granted, not in the
        // framework's onCreate.
        onCreate();
    }

    private void onCreate() {
        setContentView(R.layout.activity_main);
        listAllPDFs = getIntent().getParcelableArrayListExtra("listAllPDFs");

        addFrags();
        CrossAppsDialog.init(getApplicationContext());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The count starts at 1 when nothing is stored and is saved as one more on each resume.
        // The first resume reads 1 and stores 2, so the fourth resume reads 4, and 4 % 4 == 0
        // triggers the promotion check below; the eighth and twelfth resumes trigger it again.
        SharedPreferences read_share_upgrage = getSharedPreferences("SHARE_UPGRAGE_PRO", MODE_PRIVATE);
        SharedPreferences.Editor editor = read_share_upgrage.edit();
        int shareCount = read_share_upgrage.getInt("SHARE_COUUT", 1);
        editor.putInt("SHARE_COUUT", shareCount + 1);
        editor.apply();
        Flog.d(TAG, "count====" + shareCount);
        // promote the other app on every fourth resume while it is not installed
        if (!Promotion.isInstalled("com.example.otherapp", getPackageManager())) {
            if (shareCount % 4 == 0) {
                Promotion.show(this, "com.example.otherapp", 4);
            }
        }


    }

    /**
     * Hàm khởi tạo hàm home
     */
    public void addFrags() {
        fm = getSupportFragmentManager();
        homeFragment = new HomeFragment();
        ((HomeFragment) homeFragment).setListener(this);
        // Leftover fragments are cleared only when the manager already reports some, so the new
        // home fragment is not stacked on an old one.
        if (FragmentUtils.size(fm) > 0)
            FragmentUtils.clearBackstack(fm);
        FragmentUtils.addFragment(fm, homeFragment);
        // Id 0 is the home fragment; after this call curFragID is 0, which onBackPressed treats as
        // the home screen.
        showOptFrag(0);
    }

    /**
     * Hàm show fragment được chọn và ẩn fragment trước đó
     */
    private void showOptFrag(int fragId) {
        /**
         * nếu chưa có views thì ẩn tất cả và hiện cái đc chọn
         */
        if (curFragID == -1) {
            hideAllFrags();
        } else {  // nếu đã có view thì ẩn view trước đấy -  hiện view đc chọn
            showFragAt(curFragID, false);
        }
        showFragAt(fragId, true);

        curFragID = fragId;
    }

    /**
     * Check frag để show hide
     */
    private void showFragAt(int fragId, boolean show) {
        // Only id 0 is mapped, so any other id leaves every fragment unchanged.
        switch (fragId) {
            case 0:
                showFragment(homeFragment, show);
                break;
        }
    }

    /**
     * Ẩn hiện fragment: true - show, false - hide
     */
    private void showFragment(BaseFragment frag, boolean show) {
        if (show)
            FragmentUtils.showFragment(fm, frag);
        else
            FragmentUtils.hideFragment(fm, frag);
    }

    /**
     * Ẩn tất cả fragment trên màn hình home
     */
    private void hideAllFrags() {
        FragmentUtils.hideFragment(fm, homeFragment);
    }


    private void buildAppRate() {
        // Install days 0 and launch times 1 make the rate dialog eligible almost at once, with no
        // "later" button. Pressing any rate button finishes the activity, and monitor() runs on
        // each back press from home.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(1).setRemindInterval(99).setShowLaterButton(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int i) {
                MainActivity.super.finish();
            }


        }).monitor();

    }

    /**
     * Show dialog exit
     */
    private void showExitDialog() {

        // Not cancelable, so the dialog can only be left through its own controls; onExit finishes
        // the activity.
        CrossAppsDialog crossAppsDialog = new CrossAppsDialog().setListener(new CrossAppsDialog.OnExitListener() {
            @Override
            public void onExit() {
                MainActivity.this.finish();
            }
        });
        crossAppsDialog.setCancelable(false);
        crossAppsDialog.show(getSupportFragmentManager(), CrossAppsDialog.class.getSimpleName());


    }

    @Override
    public void onBackPressed() {
        // Only a non-home id falls back to default back handling; on home the rate dialog is tried
        // first.
        if (curFragID != 0) {
            super.onBackPressed();

        } else {

            buildAppRate();
            // The exit dialog appears only when the rate dialog was not shown.
            if (!AppRate.showRateDialogIfMeetsConditions(MainActivity.this)) {
                showExitDialog();
            }
        }

    }

    /**
     * HomeFragment calls this when it is ready for data; the list it gets may be null if the
     * intent carried none.
     */
    @Override
    public void onHomeFragmentReady() {
        ((HomeFragment) homeFragment).setData(listAllPDFs);
    }


    @Override
    public void onNewPDFHomeClick() {
        startActivity(new Intent(this, NewPdfActivity.class));
        // MainActivity finishes here, and NewPdfActivity's back handler starts a fresh
        // MainActivity in its place.
        finish();
    }

    @Override
    public void onSearchHomeClick() {
        Flog.d(TAG, "onSearchHomeClick");
        Intent intent = new Intent(this, SearchActivity.class);
        // Request code 1111 is matched in onActivityResult below.
        startActivityForResult(intent, 1111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SearchActivity sets RESULT_OK when it exits through back or its hide icon, so either way
        // the home list is refreshed.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            ((HomeFragment) homeFragment).setOnRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // A failure while cleaning the cache is only logged, so super.onDestroy still runs.
        try {
            //clean gallery cache files
            MyGalleryLib.cleanCacheFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }


}
