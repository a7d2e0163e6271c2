/*
 * Shows an animated entry screen for the emotion section where the user picks a sex and enters.
 * Three alpha animations fade in the title bar, text and buttons, and the radio group updates the
 * sex field. Enter sends the sex to the server with the stored token, opens EmotionTabActivity and
 * closes this screen. The request is fired without waiting; its listener ignores every callback,
 * so navigation happens whatever the server answers.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.SetSexCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.SetSexGetParam;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.SetSexResponseHandler;
import com.qihoo360.wenda.model.BaseResponse;

public class SplashEmotionActivity extends Activity
{
    public static final String TAG = "SplashEmotionActivity";

    private Button btnBack;
    private RadioGroup rgpSex;
    private Button btnEnter;
    private RelativeLayout rltTitleBar;
    private LinearLayout lltText;
    private LinearLayout lltButton;

    private Animation animAlphaPart1;
    private Animation animAlphaPart2;
    private Animation animAlphaPart3;

    private AppGlobal mAppGlobal;

    // 1 = male, 2 = female
    int sex = 1;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_enter:
                    enter();
                    break;
            }
        }
    };

    final void enter()
    {
        // setSex only starts the request, so the next screen opens at once and the outcome never
        // comes back here.
        setSex();
        Intent intent = new Intent(SplashEmotionActivity.this, EmotionTabActivity.class);
        startActivity(intent);
        finish();
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Ids other than the two radio buttons leave the previous value in place.
            switch(checkedId)
            {
                case R.id.rbtn_male:
                    sex = 1;
                    break;
                case R.id.rbtn_female:
                    sex = 2;
                    break;
            }
        }
    };

    private void findView()
    {
        btnBack = (Button) findViewById(R.id.btn_back);
        rgpSex = (RadioGroup) findViewById(R.id.rgp_sex);
        btnEnter = (Button) findViewById(R.id.btn_enter);

        rltTitleBar = (RelativeLayout) findViewById(R.id.rlt_title_bar);
        lltText = (LinearLayout) findViewById(R.id.llt_text);
        lltButton = (LinearLayout) findViewById(R.id.llt_button);

        // Each section gets its own animation resource, started as soon as the views are bound in
        // onCreate.
        animAlphaPart1 = AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_1);
        animAlphaPart2 = AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_2);
        animAlphaPart3 = AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_3);

        rltTitleBar.startAnimation(animAlphaPart1);
        lltText.startAnimation(animAlphaPart2);
        lltButton.startAnimation(animAlphaPart3);

        btnBack.setOnClickListener(onClickListener);
        rgpSex.setOnCheckedChangeListener(onCheckedChangeListener);
        btnEnter.setOnClickListener(onClickListener);
    }

    private void setSex()
    {
        try
        {
            // The token comes from mAppGlobal, which onCreate sets before the layout exists, so it
            // is ready before Enter can be pressed.
            SetSexGetParam param = new SetSexGetParam(this,
                "user/setsex",
                mAppGlobal.getToken(),
                sex);
            SetSexResponseHandler handler = new SetSexResponseHandler(this, onReceiveListener);
            SetSexCommitor commitor = new SetSexCommitor(this, param, handler);
            commitor.execute();
        }
        catch(Exception e)
        {
            // Any failure while building or starting the request is only printed, and enter still
            // moves on to the next screen.
            e.printStackTrace();
        }
    }

    private ResponseListener onReceiveListener = new ResponseListener()
    {
        // All three callbacks are empty, so success and failure of the request look the same to
        // this screen.
        @Override
        public void onOptionValid(boolean isCancel, int netErrorCode, BaseResponse response)
        {
        }

        @Override
        public void onBasicValid(boolean isCancel, int netErrorCode, BaseResponse response)
        {
        }

        @Override
        public void onSaveComplete()
        {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fetched before the layout is set so mAppGlobal is ready for setSex.
        mAppGlobal = AppGlobal.getInstance(this);

        setContentView(R.layout.splash_emotion);
        findView();
    }
}
