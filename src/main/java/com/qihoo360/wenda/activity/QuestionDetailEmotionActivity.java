/*
 * Adapts the question detail screen for the emotion section by overriding its hooks. It supplies
 * its own layout, footer, adapter and list divider, and uses a conversation page as the next
 * screen. It also shows extra views and masks user names. findView calls the parent version first,
 * so the inherited view fields are set before their visibility is changed.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.QuestionDetailAdapter;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.UserInfo;

public class QuestionDetailEmotionActivity extends QuestionDetailActivity
{
    // Keeps the first character and appends up to six replacement characters
    private String getHandledStr(String src, String replacement)
    {
        // Null or empty names give null, which also keeps substring(0, 1) below from failing on an
        // empty string.
        if(TextUtils.isEmpty(src))
        {
            return null;
        }
        StringBuffer dst = new StringBuffer();
        dst.append(src.substring(0, 1));
        int MAX_SHOW_SRC_LEN = 6;
        // The star count is the name length capped at six, so "abc" becomes "a***" and "abcdefgh"
        // becomes "a******". The first character is kept on top of that count.
        int len = src.length() <= MAX_SHOW_SRC_LEN ? src.length() : MAX_SHOW_SRC_LEN;
        for(int i = 0; i < len; i++)
        {
            dst.append(replacement);
        }
        return dst.toString();
    }

    @Override
    protected Intent goWhichPage()
    {
        return new Intent(this, ConversationEmotionActivity.class);
    }

    @Override
    protected void createAdapter()
    {
        questionDetailAdapter = new QuestionDetailAdapter(this);
    }

    @Override
    protected void setFooter()
    {
        footer = LayoutInflater.from(this).inflate(R.layout.more_info_footer_emotion, null);
    }

    @Override
    protected void setLayout()
    {
        setContentView(R.layout.question_detail_emotion);
    }

    @Override
    protected void findView()
    {
        super.findView();

        imgSex.setVisibility(View.VISIBLE);
        txtAnswerCnt.setVisibility(View.VISIBLE);
        rbtnAgree.setVisibility(View.VISIBLE);

        imgSexBestAnswer.setVisibility(View.VISIBLE);
        imgSexMyAnswer.setVisibility(View.VISIBLE);

        listViewAnswer.setDivider(getResources().getDrawable(R.drawable.listview_divider_emotion));
        // Converts 1 dp to pixels so the divider keeps the same physical thickness across screen
        // densities.
        listViewAnswer.setDividerHeight((int)CommonUtils.dp2px(1.0f, this));
    }

    @Override
    protected void setQuestionUserInfoUsername(UserInfo questionUserInfo)
    {
        // A null user leaves the username text as it was rather than clearing it.
        if(null != questionUserInfo)
        {
            txtUsername.setText(getUserName(questionUserInfo));
        }
    }

    @Override
    public String getUserName(UserInfo userInfo)
    {
        // Null gives null. When bit value 8 of the user type is set, the name is shown in full;
        // otherwise getHandledStr masks it, so "alice" becomes "a*****".
        if(null == userInfo)
        {
            return null;
        }
        else if((userInfo.getType() & 8) > 0)
        {
            return userInfo.getUserName();
        }
        else
        {
            return getHandledStr(userInfo.getUserName(), "*");
        }
    }
}
