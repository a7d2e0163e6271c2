/*
 * Supplies the main screen's four pager pages, pairing each tab's title and icon data with a
 * fragment built once in the constructor. The tab and fragment lists are matched by index, and the
 * page count comes from the tab list.
 */
package com.qihoo360.wenda.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qihoo360.wenda.ui.fragments.BasicFragment;
import com.qihoo360.wenda.ui.fragments.HomeFragment;
import com.qihoo360.wenda.ui.fragments.MessageFragment;
import com.qihoo360.wenda.ui.fragments.PrefectureFragment;
import com.qihoo360.wenda.ui.fragments.QuestionFragment;
import com.qihoo360.wenda.ui.libs.viewpagerindicator.TabAdapterInfo;
import com.qihoo360.wenda.ui.libs.viewpagerindicator.TabItem;

import java.util.ArrayList;
import java.util.List;

public final class MainPagerAdapter extends FragmentPagerAdapter implements
        TabAdapterInfo {
    private List<TabItem> tabs = new ArrayList<TabItem>();
    private List<BasicFragment> fragments = new ArrayList<BasicFragment>();
    private int selectedPage;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        // Tabs and fragments are added in the same order. A tab added without a fragment at its
        // index would make getItem throw.
        tabs.add(new TabItem("首页", 0));
        tabs.add(new TabItem("等我答", 0));
        tabs.add(new TabItem("消息", 1));
        tabs.add(new TabItem("发现", 0));

        fragments.add(HomeFragment.newInstance());
        fragments.add(QuestionFragment.newInstance());
        fragments.add(MessageFragment.newInstance());
        fragments.add(PrefectureFragment.newInstance());
    }

    public int getCount() {
        return tabs.size();
    }

    /**
     * Returns the same fragment instance on each call rather than building a new one.
     */
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

    /**
     * Reads the icon resource from the TabItem at this index; getPageTitle2 reads its title the
     * same way, as a String.
     */
    public int getPageIconResId(int index) {
        return tabs.get(index).getIconResId();
    }

    public String getPageTitle2(int index) {
        return tabs.get(index).getTitle();
    }

    public BasicFragment getFragment(int position) {
        return fragments.get(position);
    }

    /** Remembers the page the pager shows. */
    public void setSelectedPage(int page) {
        selectedPage = page;
    }
}
