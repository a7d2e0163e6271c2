/*
 * Runs the same conversation screen with emotion-specific resources: it overrides the four hooks
 * of ConversationActivity to supply its own layout, chat adapter, popup menu layout and
 * question-detail screen.
 */
package com.qihoo360.wenda.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.EmotionChatAdapter;

public class ConversationEmotionActivity extends ConversationActivity {

	@Override
	protected void setLayout() {
		setContentView(R.layout.conversation_emotion);
	}

	@Override
	protected void createAdapter() {
        mConversationAdapter = new EmotionChatAdapter(this);
	}
	
	@Override
	protected Intent goWhichActivity() {
		return new Intent(this, QuestionDetailEmotionActivity.class);
	}
	
	@Override
	protected View inflateLayout(LayoutInflater inflate) {
		return inflate.inflate(R.layout.popup_menu_conversation_emotion, null);
	}
	
}
