/*
 * Supplies a two-tab pager whose first page is an image PDF fragment and whose second is a text
 * PDF fragment, with tab titles read from string resources. Each fragment is stored by position
 * both when getItem creates it and when instantiateItem returns it, so getFragmentAtPosition gives
 * the fragment currently in use. The page count equals the title array length, which is 2.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.ui.fragment.NewImagePdfFragment;
import com.github.zalratec.pdf.ui.fragment.NewTextPdfFragment;

import java.util.HashMap;

public class NewPdfPagerAdapter extends FragmentStatePagerAdapter {

  private HashMap<Integer, BaseFragment> mPageReferenceMap = new HashMap<>();
  private String tabTitles[];

  public NewPdfPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    tabTitles = new String[] { context.getString(R.string.tab_image_pdf), context.getString(R.string.tab_text_pdf)};
  }

  @Override public Fragment getItem(int position) {
    BaseFragment f = null;
    // getCount is 2, so the pager only asks for positions 0 and 1; any other position would store
    // and return null.
    switch (position) {
      case 0:
        f = new NewImagePdfFragment();
        break;
      case 1:
        f = new NewTextPdfFragment();
        break;
      default:
        break;
    }

    // A page recreated by the pager overwrites its earlier entry, so the map holds the newest
    // fragment for each position.
    mPageReferenceMap.put(position, f);
    return f;
  }

  // A pager restored from saved state hands back its fragments without calling getItem, so each
  // one is kept here as well.
  @Override public Object instantiateItem(ViewGroup container, int position) {
    BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
    mPageReferenceMap.put(position, f);
    return f;
  }

  public BaseFragment getFragmentAtPosition(int position) {
    // Returns null until the pager has created or restored that position.
    return mPageReferenceMap.get(position);
  }

  @Override public int getCount() {
    return tabTitles.length;
  }

  @Override public CharSequence getPageTitle(int position) {
    return tabTitles[position];
  }
}
