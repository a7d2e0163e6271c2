/*
 * Landing screen that shows how many people are helping, an animated ask button, a search field
 * that forwards to SearchActivity and an entry into the emotion screens. onCreate creates
 * AppGlobal and UserDao, binds views and starts animations in findView, then renders the tip with
 * helpPerson still at 0. Each onResume asks the server for the user count through
 * UserCountCommitor; onSaveComplete then reads the count from AppGlobal and redraws the tip.
 * enterEmotion chooses a screen from the login state and the stored user's sex, or shows a dialog
 * for two seconds and then opens LoginActivity.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.ui.activitys.SearchActivity;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.UserCountCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.UserCountHttpGetParam;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.listener.UserCountListener;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.UserInfo;

public class HomeActivity extends Activity {

    /**
     * Breathing animation shared by layers 1 and 3. The touch listener stops it on press and
     * restarts it on release.
     */
    Animation animAlpha;

    /**
     * Loaded in findView and started once on imgLayer6 only.
     */
    private Animation animRotate;

    /**
     * Works as a launcher rather than an input: its input type is TYPE_NULL, and gaining focus
     * opens SearchActivity.
     */
    EditText edtSearch;

    private TextView txtHelpYouTips;
    /**
     * Re-read from resources on each setOnlinePerson call and used as a String.format pattern,
     * with helpPerson as its only argument.
     */
    private String strHelpYouTips;

    private Button btnEnterEmotion;

    private ImageButton imgbtnAsk;

    ImageView imgLayer1;
    ImageView imgLayer3;
    private ImageView imgLayer6;
    
    /**
     * Built once in findView and reused for the login prompt in enterEmotion.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Created in onCreate; enterEmotion uses it to look up the logged-in user's stored record.
     */
    private UserDao mUserDao;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                // Ask button: vibrates for 30 ms and opens AskActivity.
                case R.id.img_btn_layer_2:
                    vibrate(30);
                    // ask
                    Intent intent = new Intent(HomeActivity.this, AskActivity.class);
                    vibrate(30);

                    startActivity(intent);
                    break;

                case R.id.btn_enter_emotion:
                    enterEmotion();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * On press, hides layer 1 and stops both breathing animations; on release, shows layer 1 again
     * and restarts them. Returning false leaves the event unconsumed, so the click listener on the
     * same button still fires.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    imgLayer1.setVisibility(View.GONE);
                    imgLayer1.clearAnimation();
                    imgLayer3.clearAnimation();
                    break;

                case MotionEvent.ACTION_UP:
                    imgLayer1.setVisibility(View.VISIBLE);
                    imgLayer1.startAnimation(animAlpha);
                    imgLayer3.startAnimation(animAlpha);

                    break;
                default:
                    break;
            }

            return false;
        }
    };
    
    /**
     * Stays 0 until the first user-count reply arrives, so the tip drawn in onCreate shows 0.
     */
    int helpPerson;
    AppGlobal mAppGlobal;

    /**
     * Same error handling as elsewhere: every failure code shows one toast. No progress dialog is
     * involved here.
     */
    private ResponseListener onReceiveListener = new ResponseListener() {

        public void onBasicValid(boolean isValid, int result, BaseResponse baseResponse) {
            if (!isValid) {
                switch (result) {
                    case 1000001:
                        CommonUtils.showToast(HomeActivity.this, R.string.server_error, 2000);
                        break;
                    case 1000002:
                        CommonUtils.showToast(HomeActivity.this, R.string.server_error, 2000);
                        break;
                    case 1000003:
                        CommonUtils.showToast(HomeActivity.this, R.string.server_error, 2000);
                        break;
                    default:
                        CommonUtils.showToast(HomeActivity.this, R.string.server_error, 2000);
                }
            }
        }

        public void onOptionValid(boolean isValid, int result, BaseResponse baseResponse) {
            if (!isValid) {
                CommonUtils.showToast(HomeActivity.this, R.string.server_error, 2000);
            }
        }                                                                                     

        // Takes the count from AppGlobal rather than from the callback arguments, then redraws the
        // tip.
        public void onSaveComplete() {
        	helpPerson = mAppGlobal.getUserCount();
            setOnlinePerson();
        }
    };

    private void findView() {
        imgbtnAsk = (ImageButton) findViewById(R.id.img_btn_layer_2);

        txtHelpYouTips = (TextView) findViewById(R.id.txt_help_you_tips);

        imgLayer1 = (ImageView) findViewById(R.id.img_layer_1);
        imgLayer3 = (ImageView) findViewById(R.id.img_layer_3);
        imgLayer6 = (ImageView) findViewById(R.id.img_layer_6);

        btnEnterEmotion = (Button) findViewById(R.id.btn_enter_emotion);
        animAlpha = AnimationUtils.loadAnimation(this, R.anim.breath_light_btn);
        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_set_halo_btn);
        imgLayer1.startAnimation(animAlpha);
        imgLayer3.startAnimation(animAlpha);

        imgLayer6.startAnimation(animRotate);
        imgbtnAsk.setOnClickListener(clickListener);
        imgbtnAsk.setOnTouchListener(onTouchListener);
        btnEnterEmotion.setOnClickListener(clickListener);
        progressDialog = new ProgressDialog(HomeActivity.this);

        edtSearch = (EditText) findViewById(R.id.edt_search_answer);
       
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only moves focus, and the focus
        // listener turns that into navigation.
        if (edtSearch != null) {
            edtSearch.setInputType(InputType.TYPE_NULL);

            edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {

                        // Dropping focus before launching lets a later tap gain focus again and
                        // open search once more. onRestart clears any focus left over as well.
                        edtSearch.clearFocus();

                        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);

                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * If the user is logged in and their record is found, sex 0 opens SplashEmotionActivity and
     * any other value opens EmotionTabActivity. A null dao or a missing record does nothing. If
     * not logged in, a prompt dialog shows for 2000 ms and then login opens.
     */
    final void enterEmotion() {
    	
    	if(mAppGlobal.isLoggedIn()) {
    		if(mUserDao != null) {
    			UserInfo userInfo = mUserDao.selectUser(mAppGlobal.getUserId());
    			
    			if(userInfo != null) {
    				if(userInfo.getSex() == 0) {
    					startActivity(new Intent(this, SplashEmotionActivity.class));
    				} else {
    					startActivity(new Intent(this, EmotionTabActivity.class));
    				}
    			}
    		}
    	} else {
    		progressDialog.setMessage(getString(R.string.guide_login_enter_emotion));
        	showProgressDialog();
    		
    		// Created on the UI thread, so the delayed runnable also runs there and can touch the
    		// dialog and start activities.
    		Handler handler = new Handler();
    		
    		handler.postDelayed(new Runnable() {
				
				public void run() {
					dismissProgressDialog();
					
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					// The extra "which_activity" with value 2 is passed to LoginActivity.
					intent.putExtra("which_activity", 2);
					
					HomeActivity.this.startActivity(intent);
					
				}
			}, 2000);
    	}
    }
	
    /**
     * Skipped without any message when the network is unavailable, so the tip keeps its previous
     * count.
     */
    private void getOnlinePerson() {
		 
	        if (CommonUtils.isNetworkAvailable(this)) {  // whether to connect the network
	            
	            try {
	                UserCountHttpGetParam httpGetParam = new UserCountHttpGetParam(
	                		HomeActivity.this, "user/usercount");

	                UserCountListener listener = new UserCountListener(this, onReceiveListener);
	                new UserCountCommitor(this, httpGetParam, listener).execute();

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	}
    
    /**
     * For example, with helpPerson 25 the count 25 is formatted into the help_you_tips pattern and
     * shown in txtHelpYouTips.
     */
    final void setOnlinePerson() {
    	
    	strHelpYouTips = getString(R.string.help_you_tips);
    	
    	txtHelpYouTips.setText(String.format(strHelpYouTips, helpPerson));
    }
	
    @SuppressWarnings("deprecation")
	final void dismissProgressDialog() {
        // The isFinishing check skips dismissing while the activity is closing, for instance when
        // the delayed login runnable fires late.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
        	progressDialog.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
	private void showProgressDialog() {
        // Avoids calling show on a dialog that is already visible.
        if (progressDialog != null && !progressDialog.isShowing()) {
        	this.progressDialog.show();
        }
    }
    
    /**
     * Looks up the system vibrator on each call; time is in milliseconds.
     */
    final void vibrate(long time) {
        ((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
    }
    

    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mAppGlobal = AppGlobal.getInstance(this);
        
        mUserDao = new UserDao(this);

        setContentView(R.layout.home);

        findView();
        
        // Must come after findView, which binds txtHelpYouTips.
        setOnlinePerson();
    }

    /**
     * Clears focus that may remain on the search field when the user returns from SearchActivity,
     * so the next tap triggers navigation again.
     */
    protected void onRestart() {
        super.onRestart();

        if (edtSearch != null && edtSearch.isFocused()) {
            edtSearch.clearFocus();
        }
    }

	/**
	 * Refreshes the count every time the screen becomes visible, including right after onCreate.
	 */
	protected void onResume() {
		super.onResume();
		
		getOnlinePerson();
	}
}
