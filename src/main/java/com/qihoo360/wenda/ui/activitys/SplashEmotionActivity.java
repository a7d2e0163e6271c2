/*
 * Gender-choice screen shown during onboarding. It goes fullscreen, fades in the text block and
 * the button block, and hands gender changes and button clicks to two listener objects that hold
 * this activity. submitSex does the finishing step with the value in sex. It queues a server
 * request, writes the same value into the locally stored UserInfo, and then replaces this screen
 * with EmotionActivity.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 性别选择 Activity
 */
public class SplashEmotionActivity extends AbstractAppActivity {

    /**
     * 跳转Intent
     */
    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), SplashEmotionActivity.class);
    }

    private RadioGroup sexGroup;
    private Button enterButton;
    private LinearLayout textLayout;
    private LinearLayout buttonLayout;

    // 渐变动画
    private Animation alphaAnim2;
    private Animation alphaAnim3;

    /**
     * Created at the end of onCreate; submitSex depends on it, so it must only run after onCreate.
     */
    UserInfoSerivice userInfoService;

    /**
     * Starts at 1, which is the value submitSex sends and saves unless something changes it first.
     */
    int sex = 1;

    /**
     * Field initializers run at construction, so both listeners exist before onCreate attaches
     * them.
     */
    private View.OnClickListener clickListener = new SplashEmotionClickListener(this);

    private RadioGroup.OnCheckedChangeListener checkedListener = new SplashEmotionGenderListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen and the hidden action bar are applied before setContentView so the layout is
        // measured without them.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().hide();

        setContentView(R.layout.splash_emotion_activity);
        sexGroup = (RadioGroup) findViewById(R.id.rgp_sex);
        enterButton = (Button) findViewById(R.id.btn_enter);

        buttonLayout = (LinearLayout) findViewById(R.id.llt_button);
        textLayout = (LinearLayout) findViewById(R.id.llt_text);

        // 加载动画
        AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_1);// 第一个动画
        alphaAnim2 = AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_2);// 第二个动画
        alphaAnim3 = AnimationUtils.loadAnimation(this, R.anim.splash_emotion_alpha_anim_part_3);// 第三个动画

        // 用LinearLayout显示动画
        textLayout.startAnimation(alphaAnim2);
        // The button block gets the third fade, so it can appear on its own timing after the text
        // block.
        buttonLayout.startAnimation(alphaAnim3);

        sexGroup.setOnCheckedChangeListener(checkedListener);
        enterButton.setOnClickListener(clickListener);

        userInfoService = new UserInfoSerivice(this.activityContext);

    }

    // 上传所选性别并保存到本地，然后进入下一页
    static void submitSex(SplashEmotionActivity activity) {
        // The current qid is both the request's "qid" parameter and the key for the local record
        // below.
        String uid = ApiClient.getQid();
        int selectedSex = activity.sex;
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = "user/setsex";
        request.params = new ArrayList<>();
        request.params.add(new BasicNameValuePair("qid", uid));
        request.params.add(new BasicNameValuePair("sex", String.valueOf(selectedSex)));
        // Queues the request through the base activity and does not wait for it. The local save
        // and the navigation below happen whatever the server replies.
        activity.addComponent(request);
        UserInfo info = activity.userInfoService.read(ApiClient.getQid(), 1);
        info.setSex(activity.sex);
        activity.userInfoService.save(info);
        // Finishing this screen means Back from EmotionActivity does not return to gender
        // selection.
        activity.startActivity(new Intent(activity, EmotionActivity.class));
        activity.finish();
    }
}
