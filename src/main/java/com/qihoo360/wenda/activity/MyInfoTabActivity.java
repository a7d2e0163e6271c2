/*
 * Hosts three tabs for the user's own questions, answers and conversations, each label showing an
 * unread count. A visitor who is not logged in is sent to the log-in screen first. setTabUnread
 * recounts from the local database and rewrites the question and conversation labels.
 */
package com.qihoo360.wenda.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.ChatInfo;
import com.qihoo360.wenda.model.Question;

/** "My info": my questions, my answers and my conversations, each label showing its unread count. */
public class MyInfoTabActivity extends TabActivity {
	/**
	 * Label ids in tab order; the same index is used in labels and in setLabel.
	 */
	private static final int[] LABELS = { R.string.tab_my_question, R.string.tab_my_answer,
			R.string.tab_my_conversation };
	/**
	 * The tab label views, kept so setLabel can rewrite their text later.
	 */
	private final TextView[] labels = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		labels[0] = MainTabActivity.addTab(tabHost, LABELS[0], MyQuestionActivity.class);
		labels[1] = MainTabActivity.addTab(tabHost, LABELS[1], MyAnswerActivity.class);
		labels[2] = MainTabActivity.addTab(tabHost, LABELS[2], MyConversationActivity.class);
		// The lists are the user's own: a visitor logs in first, and they refresh on the login.
		if (!AppGlobal.getInstance(this).isLogin()) {
			// The log-in screen is told it was opened from this screen and is started for a result
			// with request code 0.
			startActivityForResult(new Intent(this, LoginActivity.class)
					.putExtra(LoginActivity.FROM_WHICH_ACTIVITY, LoginActivity.ACTIVITY_MY_INFO), 0);
		}
	}

	/** Counts the stored questions with new answers or adoptions and the conversations with new messages. */
	public void setTabUnread() {
		int userId = AppGlobal.getInstance(this).getUserId();
		int questions = 0, chats = 0;
		List<Question> myQuestions = new QuestionDao(this).selectMyQuestion(userId);
		if (myQuestions != null) {
			for (Question q : myQuestions) {
				// A question counts once even if it has both new answers and a new adoption.
				questions += q.getAnswer_cnt_new() > 0 || q.getNew_accept_cnt() > 0 ? 1 : 0;
			}
		}
		List<ChatInfo> myChats = new ChatDao(this).selectChat(userId);
		if (myChats != null) {
			for (ChatInfo c : myChats) {
				// A conversation without a chat record is not counted.
				chats += c.getChat() != null && c.getChat().getAppend_cnt_new() > 0 ? 1 : 0;
			}
		}
		setLabel(0, questions);
		// Only the question and conversation labels get counts; the answer tab keeps its plain
		// label here.
		setLabel(2, chats);
	}

	private void setLabel(int tab, int unread) {
		// For an unread count of 2 the label gets "(2)" appended; for 0 the bare label is shown.
		labels[tab].setText(getString(LABELS[tab]) + (unread > 0 ? "(" + unread + ")" : ""));
	}
}
