/*
 * Shows the emotion section as a tabbed ViewPager backed by HomePagerAdapter, with a
 * PagerSlidingTabStrip bound to the pager. One page-change listener is attached to both the pager
 * and the strip. The action bar gets a transparent icon and an up button. The ask menu item opens
 * AskEmotionActivity, and up closes this screen.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.ui.adapter.HomePagerAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.viewpagerindicator.PagerSlidingTabStrip;
import com.qihoo360.wenda.ui.utils.GlobalContext;

public class EmotionActivity extends AbstractAppActivity {

	private PagerSlidingTabStrip tabStrip;

	private ViewPager pager;

	private HomePagerAdapter pagerAdapter;

	private OnPageChangeListener pageChangeListener = new EmotionPageChangeListener(this);

	public static Intent createIntent() {
		return new Intent(GlobalContext.getInstance(), EmotionActivity.class);
	}

	@Override
	public void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		ActionBar ab = getSupportActionBar();
		// A transparent drawable in place of the icon, with the logo turned off, leaves only the
		// title and up arrow.
		ab.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		ab.setDisplayUseLogoEnabled(false);
		ab.setTitle("情感专区");

		ab.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.emotion_activity);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		pagerAdapter = new HomePagerAdapter(activityContext, getSupportFragmentManager());

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(pageChangeListener);
		// The strip reads its tabs from the pager, so the pager needs its adapter before this
		// call.
		tabStrip.setViewPager(pager);
		tabStrip.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.emtion_activity_actions, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.action_ask:
			startActivity(AskEmotionActivity.createIntent());
			break;

		case android.R.id.home:
			finish();
			break;

		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}
}
