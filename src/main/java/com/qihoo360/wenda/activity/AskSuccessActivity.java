/*
 * Shows the screen that follows a posted question: an online-person count, six helper avatars and
 * a list of related questions, all read from the local UserDao and QuestionDao tables. onCreate
 * wires up the views and listeners. Each onResume reloads the avatars and related questions, then
 * hides the related section when the adapter is empty. Leaving by back or by either button deletes
 * the stored helper users and the current qid's related questions. It then opens MainTabActivity
 * with which_tab 2 and finishes. Each avatar is set through its own ImageLoadCallback, which is
 * bound to one ImageView.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.RelatedQuestionAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.util.AvatarLoader;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.util.ImageLoadCallback;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AskSuccessActivity extends Activity {

    public static final String KEY_QUESTION = "question";

    private static final int MAX_LENGTH = 68;

    private static final String TAG = "AskSuccessActivity";

    /**
     * Both the number of helper URLs required and the number of loaders created. With fewer than
     * six URLs no avatar loads, and with more than six only the first six are used.
     */
    public static final int MIN_AVATAR_COUNT = 6;

    private Button btnBack;

    private UserDao mUserDao;

    private QuestionDao mQuestionDao;
    private AppGlobal mAppGlobal;

    /**
     * obtainAvatarsFromDB appends to this list without clearing it. With 6 stored helpers, a
     * second onResume leaves 12 entries, and fillAvatars still reads indices 0 to 5.
     */
    private List<String> avatars = new ArrayList<String>();

    private AvatarLoader[] avatarLoaders;

    private ImageLoadCallback[] onLoadCallbacks;

    private LinearLayout lltRelatedQuestions;

    private ListView listViewRelatedQuestions;

    private RelatedQuestionAdapter relatedQuestionAdapter;

    /**
     * Replaced by a fresh query on every onResume and read by the item click listener.
     */
    List<Question> relatedQuestions;

    private String strHelpYouDetailTips;

    private TextView txtOnlinePerson;

    private int onlinePerson;

    ImageView imgAvatar01, imgAvatar02, imgAvatar03, imgAvatar04, imgAvatar05, imgAvatar06;
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    goBack();
                    break;
                case R.id.btn_go_my_question:
                    goMyQuestion();
                    break;
                default:
                    break;
            }
        }
    };

    private Button btnGoMyQuestion;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list may be null or shorter than the clicked position; such clicks are ignored.
            if (relatedQuestions == null) {
                return;
            }
            int length = relatedQuestions.size();
            if (length <= 0 || position >= length) {
                return;
            }

            Question relatedQuestion = relatedQuestions.get(position);
            if (relatedQuestion == null) {
                return;
            }

            Intent intent = new Intent(AskSuccessActivity.this, QuestionDetailActivity.class);
            // The detail screen receives only the ask_id of the clicked question.
            intent.putExtra("ask_id", relatedQuestion.getAsk_id());
            startActivity(intent);
        }

    };

    /**
     * Null checks allow this to run before initDao has set up the DAOs. The related-question
     * delete is scoped to the current user's qid.
     */
    private void clearRelatedQuestion() {
        if (mUserDao != null) {
            mUserDao.deleteHelpUser();
        }
        
        if(mQuestionDao != null){
            mQuestionDao.deleteRelatedQuestion(mAppGlobal.getQid());
        }
    }

    private void fillAvatars() {

        // Nothing loads unless at least six URLs are present, so getting avatars 0 to 5 cannot go
        // out of range.
        if (avatars == null || avatars.size() < MIN_AVATAR_COUNT) {
            return;
        }

        avatarLoaders = new AvatarLoader[MIN_AVATAR_COUNT];

        // Array index ties URL to view: avatars.get(0) goes to onLoadCallback1 and imgAvatar01,
        // and so on up to index 5 and imgAvatar06.
        onLoadCallbacks = new ImageLoadCallback[] { onLoadCallback1, onLoadCallback2, onLoadCallback3,
                onLoadCallback4, onLoadCallback5, onLoadCallback6 };
        for (int i = 0; i < avatarLoaders.length; i++) {
            avatarLoaders[i] = new AvatarLoader(AskSuccessActivity.this, avatars.get(i), onLoadCallbacks[i], MAX_LENGTH);
            avatarLoaders[i].load();
        }
    }

    private void fillRelatedQuestions() {
        // On an empty or null result the adapter keeps whatever data it already had.
        if (relatedQuestions == null || relatedQuestions.size() <= 0) {
            return;
        }

        relatedQuestionAdapter.setData(relatedQuestions);
        // Any exception from the refresh is printed and swallowed, so onResume continues.
        try {
            relatedQuestionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        txtOnlinePerson = (TextView) findViewById(R.id.txt_ask_success_detail_tips);

        imgAvatar01 = (ImageView) findViewById(R.id.img_avatar_01);
        imgAvatar02 = (ImageView) findViewById(R.id.img_avatar_02);
        imgAvatar03 = (ImageView) findViewById(R.id.img_avatar_03);
        imgAvatar04 = (ImageView) findViewById(R.id.img_avatar_04);
        imgAvatar05 = (ImageView) findViewById(R.id.img_avatar_05);
        imgAvatar06 = (ImageView) findViewById(R.id.img_avatar_06);
        
        btnGoMyQuestion = (Button) findViewById(R.id.btn_go_my_question);
        lltRelatedQuestions = (LinearLayout) findViewById(R.id.llt_related_questions);
        listViewRelatedQuestions = (ListView) findViewById(R.id.listview_related_questions);
        // The adapter is created here, so findView must run before onResume fills it.
        relatedQuestionAdapter = new RelatedQuestionAdapter(AskSuccessActivity.this);

        btnBack.setOnClickListener(onClickListener);
        strHelpYouDetailTips = getString(R.string.ask_success_detail_tips);
        // Needs mAppGlobal to be set already, which onCreate does before calling findView.
        onlinePerson = mAppGlobal.getOnlinePersonCount();
        // The tip string is used as a format pattern with the count as its argument, e.g. 25
        // people online.
        txtOnlinePerson.setText(String.format(strHelpYouDetailTips,
                onlinePerson));
        btnGoMyQuestion.setOnClickListener(onClickListener);
        listViewRelatedQuestions.setAdapter(relatedQuestionAdapter);
        listViewRelatedQuestions.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Clears the data and then delegates to goMyQuestion, which clears again before navigating.
     */
    final void goBack() {
        clearRelatedQuestion();
        goMyQuestion();
    }

    final void goMyQuestion() {
        clearRelatedQuestion();

        Intent intent = new Intent(this, MainTabActivity.class);
        // Opens MainTabActivity with which_tab set to 2, then finishes this screen.
        intent.putExtra("which_tab", 2);
        startActivity(intent);

        finish();
    }

    private void initDao() {
        mUserDao = new UserDao(this);
        mQuestionDao = new QuestionDao(this);
    }

    private ImageLoadCallback onLoadCallback1 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            // If rounding returns null, the view keeps its current image.
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar01.setImageBitmap(roundBitmap);
        }

    };

    private ImageLoadCallback onLoadCallback2 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar02.setImageBitmap(roundBitmap);
        }

    };

    private ImageLoadCallback onLoadCallback3 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar03.setImageBitmap(roundBitmap);
        }

    };

    private ImageLoadCallback onLoadCallback4 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar04.setImageBitmap(roundBitmap);
        }

    };

    private ImageLoadCallback onLoadCallback5 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar05.setImageBitmap(roundBitmap);
        }

    };

    private ImageLoadCallback onLoadCallback6 = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap avatarBitmap, String url) {
            Bitmap roundBitmap = CommonUtils.toRoundedBitmap(avatarBitmap);
            if (roundBitmap == null) {
                return;
            }

            imgAvatar06.setImageBitmap(roundBitmap);
        }

    };

    /**
     * The read must come first because fillAvatars works only on the list the query has filled.
     */
    private void obtainAndFillAvatars() {
        obtainAvatarsFromDB();
        fillAvatars();
    }

    private void obtainAndFillRelatedQuestions() {
        obtainRelatedQuestionsFromDB();
        fillRelatedQuestions();
    }

    private void obtainAvatarsFromDB() {
        List<UserInfo> userInfos = mUserDao.selectHelpUser();
        if (userInfos != null) {
            for (UserInfo user : userInfos) {
                avatars.add(user.getImageUrl());
            }
        }
    }

    private void obtainRelatedQuestionsFromDB() {
        // Keyed by the current user's qid, the same key clearRelatedQuestion deletes by.
        relatedQuestions = mQuestionDao.selectRelatedQuestion(mAppGlobal.getQid());
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, goBack clears the stored data and opens the main tab
        // screen.
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAppGlobal and the DAOs must exist before findView, which reads the online count and
        // sets up the adapter.
        mAppGlobal = AppGlobal.getInstance(AskSuccessActivity.this);
        initDao();
        setContentView(R.layout.ask_success);
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        obtainAndFillAvatars();
        obtainAndFillRelatedQuestions();
        
        showViewByItemCount();
    }

    private void showViewByItemCount() {
        // Visibility follows the adapter's count rather than the latest query, so a null or empty
        // query still shows rows kept from an earlier fill.
        if (relatedQuestionAdapter.getCount() > 0) {
            lltRelatedQuestions.setVisibility(View.VISIBLE);
        } else {
            lltRelatedQuestions.setVisibility(View.GONE);
        }
    }
}
