/*
 * Hosts the home screen: a ViewPager of page fragments with matching tabs, an ad banner, toolbar
 * icons and a floating button. Selecting the tab at position 0 or 1 refreshes the AllFragment or
 * RecentFragment found there. Search and new-PDF actions go to the owner's listener, while
 * settings opens a small menu dialog. A counter gathers three readiness signals from setData,
 * onMyPagerReady and onAllFragmentReady and calls onFinishedLoad once it reaches ALL_THREADS.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appcheck.utils.PackageChecker;
import com.c.crossapps.CrossAppsDialog;
import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.activity.NewPdfActivity;
import com.github.zalratec.pdf.ui.adapter.MyPagerAdapter;
import com.github.zalratec.pdf.ui.utils.AppUtil;
import com.github.zalratec.pdf.ui.utils.Flog;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment
        implements View.OnClickListener, MyPagerAdapter.OnMyPagerListener {
    private static final String TAG = "HomeFragment";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton floatButton;
    private ImageView action_setting, action_search, action_ads;
    private LayoutInflater inflater;
    private MyPagerAdapter mAdapter = null;
    private ArrayList<PDF> list = new ArrayList<>();
    /**
     * Number of readiness signals cnt must reach; cnt is never reset, so every signal after the
     * third also calls onFinishedLoad.
     */
    private static final int ALL_THREADS = 3;
    private int cnt = 0;
    /**
     * One dialog instance, created with the fragment and shown again on each ads tap.
     */
    private CrossAppsDialog crsDialogFragment = new CrossAppsDialog();
    private OnHomeFragmentListener listener = null;
    private LinearLayout layout_new_pdf, layout_share_app, layout_feedback,
        layout_rate_app, layout_upgrade_pro;
    private Dialog dialog;
    private FrameLayout admod;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        admod = (FrameLayout) view.findViewById(R.id.admob_banner);
        // The banner container is filled by AppUtil before the pager is set up.
        AppUtil.initAd(mContext, admod);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager holds the pages because they live inside this fragment; the
        // adapter reports back through onMyPagerReady.
        mAdapter = new MyPagerAdapter(getChildFragmentManager(),
            mContext).setListener(this);
        viewPager.setAdapter(mAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 and 1 are handled; the instanceof tests are also false for a
                // null result, so nothing is cast unless the expected page is there.
                int pos = tab.getPosition();
                Flog.d(TAG, "pos=" + pos);
                switch (pos) {
                    case 0:
                        Fragment mFrag = getCurrentFrag(pos);
                        if (mFrag instanceof AllFragment)
                            ((AllFragment) mFrag).onRefresh();
                        break;
                    case 1:
                        Fragment curFrag = getCurrentFrag(pos);
                        Flog.d(TAG, "curFrag=" + curFrag);
                        if (curFrag instanceof RecentFragment)
                            ((RecentFragment) curFrag).onRefresh();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        floatButton = (FloatingActionButton) view.findViewById(R.id.fab_home);
        action_setting = (ImageView) view.findViewById(R.id.action_setting);
        action_search = (ImageView) view.findViewById(R.id.action_search);
        action_ads = (ImageView) view.findViewById(R.id.action_ads);

        action_setting.setOnClickListener(this);
        action_search.setOnClickListener(this);
        action_ads.setOnClickListener(this);
        floatButton.setOnClickListener(this);

        // notify the listener that the view is ready
        if (listener != null) listener.onHomeFragmentReady();
    }

    /**
     * Delegates to the pager adapter; callers here check the type with instanceof before casting.
     */
    public Fragment getCurrentFrag(int position) {
        return mAdapter.getFragmentAtPosition(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_search:
                if (listener != null) listener.onSearchHomeClick();
                break;
            case R.id.action_ads:
                // Shown through the activity's fragment manager under a fixed tag.
                crsDialogFragment.show(getActivity().getSupportFragmentManager(),
                        "CrsDialogFragment");
                break;
            case R.id.action_setting:
                onSettingButtonClick();
                break;
            case R.id.fab_home:
                // mContext is used as an Activity here: the home screen finishes itself after
                // starting NewPdfActivity, with a fade transition.
                Intent intent = new Intent(mContext, NewPdfActivity.class);
                startActivity(intent);
                mContext.finish();
                mContext.overridePendingTransition(R.animator.fadeout, R.animator.fadein);
                break;
        }
    }

    /**
     * Builds a fresh dialog and its views on each tap, reassigning the view fields each time.
     */
    private void onSettingButtonClick() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.custom_dialog_home_setting, null);

        dialog = new Dialog(mContext);
        dialog.setContentView(view);

        layout_new_pdf = (LinearLayout) view.findViewById(R.id.layout_new_pdf);
        layout_share_app = (LinearLayout) view.findViewById(R.id.layout_share_app);
        layout_feedback = (LinearLayout) view.findViewById(R.id.layout_feedback);
        layout_rate_app = (LinearLayout) view.findViewById(R.id.layout_rate_app);
        layout_upgrade_pro = (LinearLayout) view.findViewById(R.id.layout_upgrade_pro);

        layout_new_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) listener.onNewPDFHomeClick();
            }
        });
        layout_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.shareApp(mContext);
            }
        });
        layout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.showFeedbackDialog(mContext, mContext.getPackageName(),
                        "feedback@mail.example");
            }
        });
        layout_rate_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.rateApp(mContext);
            }
        });

        // The upgrade row is shown only while the given package is not installed, as checked
        // through PackageChecker and the package manager.
        PackageManager pm = mContext.getPackageManager();
        final String packageName = "com.example.imagespdfstu";
        if (!PackageChecker.isInstalled(packageName, pm)) {
            layout_upgrade_pro.setVisibility(View.VISIBLE);
        } else {
            layout_upgrade_pro.setVisibility(View.GONE);
        }

        layout_upgrade_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "market://details?id=" + packageName;
                Uri uri = Uri.parse(url);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store page in its own task that is not kept in the back history.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    mContext.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        dialog.show();
        // After show, the window is moved to the top-right corner and the dim flag is cleared so
        // the screen behind stays undimmed.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP|Gravity.RIGHT;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    /**
     * Keeps the given list and counts as one of the three readiness signals.
     */
    public void setData(ArrayList<PDF> list) {
        this.list = list;
        cnt++;
        if (cnt >= ALL_THREADS) {
            onFinishedLoad();
        }
    }

    private void onFinishedLoad() {
        Fragment mAll = getCurrentFrag(0);
        if (mAll instanceof AllFragment) {
        }
    }

    @Override
    public void onMyPagerReady() {
        cnt++;
        if (cnt >= ALL_THREADS) {
            onFinishedLoad();
        }
    }

    @Override
    public void onAllFragmentReady() {
        cnt++;
        if (cnt >= ALL_THREADS) {
            onFinishedLoad();
        }
    }

    /**
     * Lets the owner redraw the list page from outside, when the fragment at position 0 is an
     * AllFragment.
     */
    public void setOnRefresh() {
        Fragment mAll = getCurrentFrag(0);
        if (mAll instanceof AllFragment) {
            ((AllFragment) mAll).onRefresh();
        }
    }

    public void setListener(OnHomeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner: ready is called at the end of onViewCreated, the other two when
     * the search icon or the dialog's new-PDF row is tapped, each only if a listener is set.
     */
    public interface OnHomeFragmentListener {
        void onHomeFragmentReady();
        void onSearchHomeClick();
        void onNewPDFHomeClick();
    }
}
