/*
 * Shows the user's question-and-answer history: two buttons switch content in a fragment
 * container, and a login prompt with its own button takes over when no qid is logged in. onCreate
 * only wires the views to QuestionRecordClickListener. onStart decides what shows each time the
 * screen comes to the front, building both list fragments once and placing the ask list first.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.fragments.MyAnswerListFragment;
import com.qihoo360.wenda.ui.fragments.MyAskListFragment;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

/**
 * 问答记录页面
 *
 */
public class QuestionRecordActivity extends AbstractAppActivity{
    FragmentManager fragmentManager;

    Button askButton;
    Button answerButton;
    private LinearLayout noLoginLayout;
    private Button loginButton;
    /**
     * Both are created together in onStart on the first logged-in start, but only the ask list is
     * placed into the container there.
     */
    MyAskListFragment askListFragment;
    MyAnswerListFragment answerListFragment;

    /**
     * Stays true while the user is logged out, so the fragments are built on the first onStart
     * after a qid exists, for example after returning from login.
     */
    private boolean firstLoad=true;
    private View.OnClickListener clickListener=new QuestionRecordClickListener(this);

    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), QuestionRecordActivity.class);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        ssoEnabled = true;
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("历史记录");

        setContentView(R.layout.question_record_activity);
        askButton=(Button)findViewById(R.id.btn_ask);
        answerButton=(Button)findViewById(R.id.btn_answer);
        noLoginLayout=(LinearLayout)findViewById(R.id.layout_noLogin);
        loginButton=(Button)findViewById(R.id.btn_login);

        askButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        // The ask button starts disabled, matching the ask list that onStart places first.
        askButton.setEnabled(false);

        fragmentManager=getSupportFragmentManager();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An empty qid shows the login prompt on every start. Once logged in, only the first start
        // adds fragments and hides the prompt; later starts change nothing.
        if(TextUtils.isEmpty(ApiClient.getQid())){
            noLoginLayout.setVisibility(View.VISIBLE);
        }else if(firstLoad){
            askListFragment=new MyAskListFragment();
            answerListFragment=new MyAnswerListFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_item, askListFragment)
                    .commit();
            noLoginLayout.setVisibility(View.GONE);
            firstLoad=false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
