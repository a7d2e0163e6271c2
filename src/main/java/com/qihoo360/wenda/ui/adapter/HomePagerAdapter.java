/*
 * Supplies the home screen's three tabs as fragments, all built up front in the constructor.
 * Titles and fragments share the same positions, and the title array sets the page count.
 * instantiateItem and destroyItem keep a map of the fragment instances currently attached to the
 * pager.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.qihoo360.wenda.ui.fragments.BasicFragment;
import com.qihoo360.wenda.ui.fragments.EmotionHotQuestionFragment;
import com.qihoo360.wenda.ui.fragments.EmotionQuestionFragment;
import com.qihoo360.wenda.ui.fragments.ExportHotLineFragment;

import java.util.ArrayList;
import java.util.List;

public final class HomePagerAdapter extends FragmentPagerAdapter {
	/**
	 * The page count comes from this array, so pageFragments must hold one fragment for each
	 * title, in the same order.
	 */
	private final String[] titles = {"最受关注", "急需帮助", "专家热线"};
	private List<BasicFragment> pageFragments = new ArrayList<BasicFragment>();

    /**
     * Holds the fragment attached at each position; entries are added when a page is created and
     * removed when it is destroyed.
     */
    private SparseArray<Fragment> fragments;

	public HomePagerAdapter(Context context, FragmentManager fm) {
		super(fm);
        fragments = new SparseArray<Fragment>();
		pageFragments.add(new EmotionHotQuestionFragment());
		pageFragments.add(new EmotionQuestionFragment());
		ExpertAnswerAdapter mAdapter = new ExpertAnswerAdapter(context);
		// The third page gets its own new ExpertAnswerAdapter built with the given context.
		pageFragments.add(new ExportHotLineFragment(mAdapter));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is already in the
		// FragmentManager.
		return pageFragments.get(position);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment the FragmentManager already holds instead of the one from
        // getItem, so the map records whichever instance is really attached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

}
