/*
 * Builds four text-label tabs, each running its own activity, and picks the current tab from the
 * which_tab extra, both on start and when a new intent arrives.
 */
package com.qihoo360.wenda.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.wenda.R;

/** The older version's main tabs: home, questions, my info, more. */
public class MainTabActivity extends TabActivity {
	/**
	 * Extra holding the index of the tab to show: 0 home, 1 questions, 2 my info, 3 more.
	 */
	public static final String KEY_WHICH_TAB = "which_tab";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, R.string.tab_home, HomeActivity.class);
		addTab(tabHost, R.string.tab_question, QuestionActivity.class);
		addTab(tabHost, R.string.tab_my_info, MyInfoTabActivity.class);
		addTab(tabHost, R.string.tab_more, MoreActivity.class);
		// Without the extra the first tab, home, is shown.
		alterTab(getIntent().getIntExtra(KEY_WHICH_TAB, 0));
	}

	/** Adds a tab that runs the activity; returns its label. */
	static TextView addTab(TabHost tabHost, int labelId, Class<?> cls) {
		Context context = tabHost.getContext();
		TextView label = new TextView(context);
		label.setText(labelId);
		label.setGravity(Gravity.CENTER);
		// The class's simple name is the tab tag, so each activity class should appear only once
		// per TabHost.
		tabHost.addTab(tabHost.newTabSpec(cls.getSimpleName()).setIndicator(label)
				.setContent(new Intent(context, cls)));
		return label;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent without the extra keeps the tab currently shown.
		alterTab(intent.getIntExtra(KEY_WHICH_TAB, getTabHost().getCurrentTab()));
	}

	public void alterTab(int tab) {
		getTabHost().setCurrentTab(tab);
	}
}
