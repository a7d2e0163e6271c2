/*
 * Keeps the emotion list in step with changes made elsewhere, which arrive as broadcasts. An
 * update broadcast carries an ask id and a type ordinal that tell the adapter to raise the help
 * count or set the comfort state. A new-question broadcast carries a serialized QuestionInfo,
 * which is added to the list.
 */
package com.qihoo360.wenda.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.wenda.adapter.QuestionSubmitter;
import com.qihoo360.wenda.model.QuestionInfo;

class EmotionUpdateReceiver extends BroadcastReceiver {
	final Emotion_Qustions_List_Activity activity;

	EmotionUpdateReceiver(Emotion_Qustions_List_Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Emotion_Qustions_List_Activity.EMOTION_ACTION_NAME_UPDATA)) {
			// A missing type extra defaults to the help-count update.
			int actionname_type = intent
					.getIntExtra(Emotion_Qustions_List_Activity.ACTTION_UPDATA_TYPE_NAME,
							Emotion_Qustions_List_Activity.EMOTION_ACTION_UPDATA_TYPE.TYPE_UPDATA_HELP_NUM
									.ordinal());
			String askid = intent.getStringExtra(Emotion_Qustions_List_Activity.ACTION_UPDATA_ASK_ID);
			if (actionname_type == Emotion_Qustions_List_Activity.EMOTION_ACTION_UPDATA_TYPE.TYPE_UPDATA_HELP_NUM
					.ordinal()) // 帮助想法 +1
			{
				activity.emotionAdapter.updateHelpNum(askid);
			} else if (actionname_type == Emotion_Qustions_List_Activity.EMOTION_ACTION_UPDATA_TYPE.TYPE_UPDATA_CONFORM
					.ordinal()) // 安慰一下
			{
				activity.emotionAdapter.updateConform(askid);
			}
		} else if (intent.getAction()
				.equalsIgnoreCase(Emotion_Qustions_List_Activity.EMOTION_ACTION_NAME_NEWQUESTION)) {
			QuestionInfo questionInfo = (QuestionInfo) intent
					.getSerializableExtra(Emotion_Qustions_List_Activity.ACTION_NEWQUESTION_KEY);
			if (questionInfo != null) {
				// The activity registers the new-question action only when it is not the hot list,
				// so this path runs only with a QuestionSubmitter adapter.
				QuestionSubmitter questionSubmitter = (QuestionSubmitter) activity.emotionAdapter;
				if (questionSubmitter != null) {
					questionSubmitter.addNewQuestion(questionInfo);
				}
			}

		}

	}
};
