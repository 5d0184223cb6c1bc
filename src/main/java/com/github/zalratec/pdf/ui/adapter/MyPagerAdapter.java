package com.github.zalratec.pdf.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.ui.fragment.AllFragment;
import com.github.zalratec.pdf.ui.fragment.RecentFragment;

import java.util.HashMap;

/**
 * Two tabs: position 0 is AllFragment and position 1 is RecentFragment. AllFragment's ready event
 * is passed on to this adapter's own listener.
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter
    implements AllFragment.onAllFragmentListener {

  private HashMap<Integer, BaseFragment> mPageReferenceMap = new HashMap<>();
  private String tabTitles[];
  private boolean isFirst = true;
  private OnMyPagerListener listener = null;

  public MyPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    tabTitles = new String[] { context.getString(R.string.tab_all),context.getString(R.string.tab_recent) };
  }

  @Override public Fragment getItem(int position) {
    BaseFragment f = null;
    switch (position) {
      case 0:
        f = new AllFragment().setListener(MyPagerAdapter.this);
        break;
      case 1:
        f = new RecentFragment();
        break;
      default:
        break;
    }

    // Keeps the latest fragment for each position, so a page created again replaces the old entry.
    mPageReferenceMap.put(position, f);

    //Notify only once, when the first page is created.
    if (listener != null && isFirst) {
      listener.onMyPagerReady();
      isFirst = false;
    }
    return f;
  }

  // A pager restored from saved state hands back its fragments without calling getItem, so each
  // one is kept here as well.
  @Override public Object instantiateItem(ViewGroup container, int position) {
    BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
    mPageReferenceMap.put(position, f);
    return f;
  }

  /**
   * Returns null until the pager has created or restored that position.
   */
  public BaseFragment getFragmentAtPosition(int position) {
    return mPageReferenceMap.get(position);
  }

  @Override public int getCount() {
    // The page count follows tabTitles, so a new tab needs both a title and a case in getItem.
    return tabTitles.length;
  }

  @Override public CharSequence getPageTitle(int position) {
    return tabTitles[position];
  }

  //MyPagerAdapter Listener.
  public interface OnMyPagerListener {
    void onMyPagerReady();
    //Custom allFragment listener.
    void onAllFragmentReady();
  }

  //MyPagerAdapter Listener
  public MyPagerAdapter setListener(OnMyPagerListener listener) {
    this.listener = listener;
    return this;
  }

  //Custom allFragment listener.
  @Override public void onAllFragmentReady() {
    if (listener != null) listener.onAllFragmentReady();
  }
}
