/*
 * Hosts the three emotion tabs (most concern, urgent help and expert hotline) in a TabHost that is
 * kept in step with three radio buttons. onCreate and onNewIntent read the requested tab from the
 * intent and pass it to alterTab, which syncs the buttons and the current tab. Checking a button
 * calls alterTab again through EmotionTabCheckedListener. The first two tabs show the same
 * question list activity with different list types, and the third shows the expert hotline.
 */
package com.qihoo360.wenda.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.qihoo360.wenda.R;

public class EmotionTabActivity extends TabActivity {

	public static final String TAG = "EmotionTabActivity";

	
	/** 标签页 */
	public final static int TAB_MOST_CONCERN = 0;
	/**
	 * alterTab pairs each of these values with the tab index of the same number, matching the
	 * order in which setupTabHost adds the tabs.
	 */
	public final static int TAB_URGENT_HELP = 1;
	public final static int TAB_EXPERT_HOTLINE = 2;

	public final static String TAG_MOST_CONCERN = "tag_most_concern";
	public final static String TAG_URGENT_HELP = "tag_urgent_help";
	public final static String TAG_EXPERT_HOTLINE = "tag_expert_hotline";

	
	/** 组件 */
	private TabHost mTabHost;
	private Intent mIntent01;
	private Intent mIntent02;
	private Intent mIntent03;

	private Button btnBack;
	private Button btnAsk;

    private RadioButton rbtnMostConcern;
    private RadioButton rbtnUrgentHelp;
    private RadioButton rbtnExpertHotline;

    private View.OnClickListener onClickListener = new EmotionTabClickListener(this);

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener =  new EmotionTabCheckedListener(this);
    /**
     * Tab requested by the launching intent, defaulting to TAB_MOST_CONCERN; an unknown value
     * makes alterTab do nothing.
     */
    private int whichTab;
    /** 查看哪个标签页 */
	public static final String KEY_WHICH_TAB = "which_tab";

	private void findView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnAsk = (Button) findViewById(R.id.btn_ask);
		mTabHost = getTabHost();

		rbtnMostConcern =  (RadioButton) findViewById(R.id.rbtn_most_concern);
		rbtnUrgentHelp =  (RadioButton) findViewById(R.id.rbtn_urgent_help);
		rbtnExpertHotline =  (RadioButton) findViewById(R.id.rbtn_expert_hotline);

		btnBack.setOnClickListener(onClickListener);
		btnAsk.setOnClickListener(onClickListener);
		
		rbtnMostConcern.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtnUrgentHelp.setOnCheckedChangeListener(onCheckedChangeListener);
		rbtnExpertHotline.setOnCheckedChangeListener(onCheckedChangeListener);
		

		// The first intent carries no list type, so the list activity falls back to
		// TYPE_MOST_ATTTION; the second asks for TYPE_MOST_NEEDHELP by ordinal.
		mIntent01 = new Intent(this, Emotion_Qustions_List_Activity.class);
		mIntent02 = new Intent(this, Emotion_Qustions_List_Activity.class);
		mIntent02.putExtra(  Emotion_Qustions_List_Activity.KEY_LIST_TYPE ,  Emotion_Qustions_List_Activity.EMOTION_LIST_TYPE.TYPE_MOST_NEEDHELP.ordinal() );
		mIntent03 = new Intent(this, ExpertHotlineActivity.class);

		// The three tab intents must exist before setupTabHost uses them as tab content.
		setupTabHost();
	}

	/** 获取intent */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			whichTab = intent.getIntExtra(KEY_WHICH_TAB, TAB_MOST_CONCERN);
		}
	}

	/** 构建TabSpec */
	private TabHost.TabSpec buildTabSpec(String tag, int labelId, Intent intent) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(labelId))
				.setContent(intent);
	}

	@SuppressLint("NewApi")
	private void setupTabHost() {
		mTabHost.addTab(buildTabSpec(TAG_MOST_CONCERN, R.string.tab_most_concern,
				mIntent01));
		mTabHost.addTab(buildTabSpec(TAG_URGENT_HELP, R.string.tab_urgent_help,
				mIntent02));
		mTabHost.addTab(buildTabSpec(TAG_EXPERT_HOTLINE, R.string.tab_expert_hotline,
				mIntent03));
	}

	/**
	 * Checking a button here fires EmotionTabCheckedListener, which calls back into this method;
	 * the second pass changes no button state, so no further callbacks follow.
	 */
	public void alterTab(int nSel) {
		switch (nSel) {
		case TAB_MOST_CONCERN:
			rbtnMostConcern.setChecked(true);
			rbtnUrgentHelp.setChecked(false);
			rbtnExpertHotline.setChecked(false);
			mTabHost.setCurrentTab(0);
			break;

		case TAB_URGENT_HELP:
			rbtnMostConcern.setChecked(false);
			rbtnUrgentHelp.setChecked(true);
			rbtnExpertHotline.setChecked(false);
			mTabHost.setCurrentTab(1);
			break;

		case TAB_EXPERT_HOTLINE:
			rbtnMostConcern.setChecked(false);
			rbtnUrgentHelp.setChecked(false);
			rbtnExpertHotline.setChecked(true);
			mTabHost.setCurrentTab(2);
			// Only selecting the expert hotline tab sends a broadcast, and it sends one every time
			// that tab is chosen.
			notifyAlterExpertHotline();
			break;

		default:
			break;
		}
	}

	/**
	 *  广播切换到专家热线标签页
	 */
	private void notifyAlterExpertHotline() {
	      Intent intent = new Intent();
	        intent.setAction("alter_tab_expert_hotline");
	        sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "EmotionTabActivity onCreate");
		super.onCreate(savedInstanceState);
		// The tab is read before alterTab runs, and findView must follow setContentView because it
		// looks up the buttons and the tab host.
		getIntentData();

		setContentView(R.layout.emotion_main);
		findView();
		alterTab(whichTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "EmotionTabActivity onNewIntent");
		super.onNewIntent(intent);
		// setIntent replaces the stored intent so that getIntentData reads the new tab request and
		// not the original one.
		setIntent(intent);
		getIntentData();
		alterTab(whichTab);
	}
}
