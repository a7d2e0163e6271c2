/*
 * Shows a user's profile and their answer list, starting from a qid passed in the launch intent.
 * onCreate displays any cached UserInfo at once, then sends a profile request and an answer-list
 * request. Both responses come back through onComponentRemoved and are told apart by the request
 * url. A failed answer-list request shows the failure view and sets loading, and
 * UserCenterRetryClickListener checks that flag to resend both requests. The item listener and the
 * avatar callback use the adapter and views declared package-private here.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.response.AnsListByAnsStatusResponse;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.adapter.BestAnswerAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.List;

public class UserCenterActivity extends AbstractAppActivity {
	/**
	 * Package-private so UserCenterAvatarCallback can set the loaded bitmap.
	 */
	ImageView avatarView;
	private TextView userNameView;
	private TextView levelView;
	private TextView exportView;
	private TextView coinView;
	private TextView scoreView;
	private TextView adoptionView;
	private TextView answerNumView;
	private ListView questionList;
	/**
	 * Read by UserCenterItemClickListener to find the tapped item.
	 */
	BestAnswerAdapter questionAdapter;
	private UserInfoSerivice userInfoService;

	private RelativeLayout loadingLayout;
	LinearLayout failLayout;
	ImageView loadingImage;
	private Animation rotateAnimation;
	private LinearLayout noAnswerLayout;

	/**
	 * Replaced in onCreate by the intent extra, which is null if the extra is missing.
	 */
	String qid = "";
	// set when the answer list failed to load, enables a retry on tap
	boolean loading = false;

	/**
	 * Field initializers run before onCreate, so this listener and clickListener exist when the
	 * views are wired.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new UserCenterItemClickListener(this);

	/**
	 * Builds the launch intent. The "qid" extra set here is the one onCreate reads.
	 */
	public static Intent hasComponent(String qid) {
		Intent i = new Intent(GlobalContext.getInstance(), UserCenterActivity.class);
		i.putExtra("qid", qid);
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_activity);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("个人中心");
		qid = getIntent().getStringExtra("qid");
		avatarView = (ImageView) findViewById(R.id.img_avatar);
		userNameView = (TextView) findViewById(R.id.txt_userName);
		levelView = (TextView) findViewById(R.id.txt_level);
		exportView = (TextView) findViewById(R.id.txt_export);
		coinView = (TextView) findViewById(R.id.txt_coin);
		scoreView = (TextView) findViewById(R.id.txt_score);
		adoptionView = (TextView) findViewById(R.id.txt_adoption);
		answerNumView = (TextView) findViewById(R.id.txt_answerNum);
		questionList = (ListView) findViewById(R.id.list_question);
		noAnswerLayout = (LinearLayout) findViewById(R.id.layout_noAnswer);
		userInfoService = new UserInfoSerivice(activityContext);
		questionAdapter = new BestAnswerAdapter(activityContext);
		// Cached user info is shown straight away, and the profile response overwrites it later.
		UserInfo userInfo = userInfoService.read(qid);
		if (userInfo != null) {
			bindUserInfo(userInfo);
		}

		questionList.setAdapter(questionAdapter);
		questionList.setOnItemClickListener(itemClickListener);

		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		failLayout = (LinearLayout) findViewById(R.id.layout_fail);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		// clickListener is declared at the end of the class, but it is initialized with the other
		// fields before onCreate, so it is not null here.
		loadingLayout.setOnClickListener(clickListener);

		LinearInterpolator lin = new LinearInterpolator();
		// Spins the view twice around its center, 0 to 720 degrees in 1200 ms, which is one turn
		// every 600 ms. It restarts each cycle without end.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(1200);// 设置动画持续时间
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotateAnimation.setRepeatMode(Animation.RESTART);

		// Both requests share the same qid. Their responses are matched by url in
		// onComponentRemoved and onResult.
		addComponent(WendaHelper.buildUserProfileRequest(qid));
		addComponent(WendaHelper.buildAnswerListByStatusRequest(qid, 11));
	}

	private void bindUserInfo(UserInfo userInfo) {
		String imageUrl = "";
		// A remote avatar is loaded only when the flag equals "0", ignoring case. Any other value
		// shows the default avatar.
		if (userInfo.getImageFlag().equalsIgnoreCase("0")) {
			imageUrl = userInfo.getImageUrl();
			ImageLoadRequest request = new ImageLoadRequest(new ClientOptions());
			request.url = imageUrl;
			request.height = 400;
			request.width = 400;
			request.callback = new UserCenterAvatarCallback(UserCenterActivity.this);
			// A bitmap returned here is shown at once, and UserCenterAvatarCallback also sets the
			// avatar when it is called.
			Bitmap b = GlobalContext.getSettings().loadImage(request);
			if (b != null) {
				avatarView.setImageBitmap(b);
			}
		} else {
			avatarView.setImageResource(R.drawable.ic_default_avatar);
		}

		userNameView.setText(userInfo.getUserName());
		levelView.setText(String.format("Lv %d", userInfo.getLevel()));
		// A daren level of 0 hides the badge. For example, level 3 shows "3段达人".
		if (userInfo.getDaren_level() != 0) {
			exportView.setVisibility(View.VISIBLE);
			exportView.setText(String.format("%d段达人", userInfo.getDaren_level()));
		} else {
			exportView.setVisibility(View.GONE);
		}
		coinView.setText(String.format("积分：%d", userInfo.getCoin()));
		scoreView.setText(String.format("经验：%d", userInfo.getScore()));
		adoptionView.setText(String.valueOf(userInfo.getAdoption()));
		// When num_info is null, the answer count text keeps its previous value.
		if (userInfo.getNum_info() != null) {
			answerNumView.setText(String.valueOf(userInfo.getNum_info().getAnswer_num()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and reports the item as handled. Other items fall through to
		// the base class.
		boolean stop = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			stop = super.onOptionsItemSelected(item);
			break;
		}
		return stop;
	}

	@Override
	public final void onComponentRemoved(String componentId, String response) {
		// Responses that arrive without a context are dropped.
		if (activityContext == null)
			return;
		HttpRequest request = getComponent(componentId);
		if (request.url.equals("user/profile")) {
			List<UserInfo> data = WendaHelper.parseUserInfo(response).getData();
			// An empty profile list leaves the cached display untouched.
			if (data.size() == 0) {
				return;
			} else {
				UserInfo info = data.get(0);
				// The profile is saved before binding so that the next launch can show it from the
				// cache.
				userInfoService.save(info);
				bindUserInfo(info);
			}
		} else if (request.url.equals("user/ansListByAnsStatus")) {
			// The loading layout is hidden as soon as any answer-list response arrives, whatever
			// it contains.
			loadingLayout.setVisibility(View.GONE);
			AnsListByAnsStatusResponse ansListByAnsStatusResponse = WendaResponse.deserialize(response, AnsListByAnsStatusResponse.class);
			// A missing data object, a missing list and an empty list all show the no-answer view.
			if (ansListByAnsStatusResponse.getData() == null || ansListByAnsStatusResponse.getData().getAskList() == null) {
				noAnswerLayout.setVisibility(View.VISIBLE);
				questionList.setVisibility(View.GONE);
			} else {
				if (ansListByAnsStatusResponse.getData().getAskList().size() > 0) {
					questionAdapter.setItems(ansListByAnsStatusResponse.getData().getAskList());
					noAnswerLayout.setVisibility(View.GONE);
					questionList.setVisibility(View.VISIBLE);
				} else {
					noAnswerLayout.setVisibility(View.VISIBLE);
					questionList.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public final void onResult(String componentId, ErrorCode errorCode) {
		HttpRequest request = getComponent(componentId);
		// Only an answer-list failure enables a retry. Other failures just show the error message
		// as a toast.
		if (request.url.equals("user/ansListByAnsStatus")) {
			loading = true;
			loadingImage.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
		} else {
			if (activityContext != null) {
				Toast.makeText(activityContext, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private View.OnClickListener clickListener = new UserCenterRetryClickListener(this);
}
