/*
 * Reads the qid of the user being asked for help from the launching Intent and uses it when the
 * question is submitted. It also sets a dedicated window background and overrides several
 * AskActivity hooks. After a launch, it builds a local QuestionInfo from the posted text and the
 * cached profile and hands it to QuestionSubmitter. It then shows a toast and finishes rather than
 * moving to another screen.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.QuestionSubmitter;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.model.UserInfo;

public class AskEmotionActivity extends AskActivity {

    public static final String KEY_TO_QID = "to_qid";

    public static final String TAG = "AskEmotionActivity";

    /**
     * Created in initDao and read only by notifyLaunchQuestion, to attach the asker's stored
     * profile to the local copy of the question.
     */
    private UserDao mUserDao;

    
    /**
     * 求开导用户qid
     */
    private int toQid;

    @Override
    protected void initDao() {
        super.initDao();

        mUserDao = new UserDao(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentDate();
        Drawable bgDrawable = getResources().getDrawable(R.drawable.emotion_bg);
        getWindow().setBackgroundDrawable(bgDrawable);
    }

    @Override
    protected void setLayout() {
        this.setContentView(R.layout.ask_emotion_activity);
    }

    private void getIntentDate() {
        Intent intent = getIntent();
        if (intent != null) {
            // If there is no Intent or no such extra, toQid stays at its default of 0.
            toQid = intent.getIntExtra(KEY_TO_QID, 0);
        }
    }
    
    @Override
    protected LaunchQuestionGetParam buildGetParam() {
        // The target qid goes last, after the current user's qid taken from mAppGlobal. The other
        // numeric arguments are fixed values.
        LaunchQuestionGetParam param = new LaunchQuestionGetParam(
                AskEmotionActivity.this, "ask/add", content, compressedPhotoFile, mAppGlobal.getQid(), 1,
                13, 28, toQid);
        return param;
    }

    @Override
    protected void notifyLaunchQuestion() {
        QuestionInfo questionInfo = new QuestionInfo();

        Question question = new Question();
        question.setAsk_id(mAppGlobal.getAskId());
        question.setQid(String.valueOf(mAppGlobal.getQid()));
        question.setContent(content);
        question.setTitle(content);
        // Create time is in whole seconds: 1700000123456 ms / 1000 truncates to 1700000123.
        question.setCreate_time(String.valueOf(System.currentTimeMillis() / 1000));
        questionInfo.setAsk_info(question);

        UserInfo userInfo = mUserDao.selectUser(mAppGlobal.getQid());
        questionInfo.setUser_info(userInfo);

        new QuestionSubmitter(AskEmotionActivity.this, null).submit(AskEmotionActivity.this, questionInfo);
    }

    @Override
    protected void fillDraftQuestionImage() {
        // 不加载草稿图片
    }

    @Override
    protected void redirect() {
        // Shows a long toast and closes this screen, so the user goes back to the previous one.
        Toast.makeText(this, R.string.ask_success_emotion, Toast.LENGTH_LONG).show();
        finish();
    }

}
