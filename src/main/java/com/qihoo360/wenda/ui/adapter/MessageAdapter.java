/*
 * Shows the user's message sessions, read as a sorted list from the message manager in
 * GlobalContext. A session whose asker is the current user gets an own-question layout, any other
 * session gets an answer layout, and a third layout with only a mark is built for system messages.
 * getItemViewType picks the layout by comparing the asker id with the cached current qid, and
 * getView inflates, caches and fills the matching holder. notifyDataSetChanged reads the session
 * list and the qid again before observers are told, and avatars in answer rows load through
 * AvatarLoadCallback2.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.AskSession;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.MsgType;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.ui.libs.CircleImageView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.List;

public final class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Replaced, not changed in place, on every notifyDataSetChanged; getCount and getView index
     * this list.
     */
    private List<AskSession> messages;
    /**
     * Compared with each session's asker id to pick the row type.
     */
    private String currentUserId;

    /**
     * Used only to read a stored question when an own-question session has no new answers.
     */
    private QuestionService questionService;

    /**
     * The constructor reads the same sources as notifyDataSetChanged, so the first render already
     * has the sessions and the current qid.
     */
    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        messages = GlobalContext.getConfig().getMsgManagerProvider()
                .getMsgManager().getSortedSessions();
        currentUserId = ApiClient.getQid();

        questionService = new QuestionService(context);
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return getMessageAt(position);
    }

    public AskSession getMessageAt(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type is set; the other two stay null and are not used
        // below.
        QuestionMessageHolder questionHolder = null;
        AnswerMessageHolder answerHolder = null;
        SystemMessageHolder systemHolder = null;

        // 0: own question, 1: answer to someone else's question, 3: system message
        int itemViewType = getItemViewType(position);
        // The list recycles views per type, so a convertView passed here was built for the same
        // type, and its tag casts to the matching holder.
        if (convertView == null) {
            if (itemViewType == 0) {
                convertView = inflater.inflate(
                        R.layout.ask_message_fragment_adapter, null);

                questionHolder = new QuestionMessageHolder();
                questionHolder.avatar = (CircleImageView) convertView
                        .findViewById(R.id.img_avatar);
                questionHolder.markText = (TextView) convertView
                        .findViewById(R.id.txt_mark);
                questionHolder.questionText = (TextView) convertView
                        .findViewById(R.id.txt_question);
                questionHolder.timeText = (TextView) convertView
                        .findViewById(R.id.txt_time);
                questionHolder.answerCountText = (TextView) convertView
                        .findViewById(R.id.txt_answerNum);

                convertView.setTag(questionHolder);
            } else if (itemViewType == 1) {
                convertView = inflater.inflate(
                        R.layout.answer_message_fragment_adapter, null);

                answerHolder = new AnswerMessageHolder();
                answerHolder.avatar = (CircleImageView) convertView
                        .findViewById(R.id.img_avatar);
                answerHolder.userNameText = (TextView) convertView
                        .findViewById(R.id.txt_usrName);
                answerHolder.markText = (TextView) convertView
                        .findViewById(R.id.txt_mark);
                answerHolder.timeText = (TextView) convertView
                        .findViewById(R.id.txt_time);
                answerHolder.questionText = (TextView) convertView
                        .findViewById(R.id.txt_question);
                answerHolder.contentText = (TextView) convertView
                        .findViewById(R.id.txt_content);

                convertView.setTag(answerHolder);
            } else if (itemViewType == 3) {
                systemHolder = new SystemMessageHolder();
                convertView = inflater.inflate(
                        R.layout.systtem_message_fragment_adapter, null);
                systemHolder.markText = (TextView) convertView
                        .findViewById(R.id.txt_mark);

                convertView.setTag(systemHolder);
            }
        } else {
            if (itemViewType == 0) {
                questionHolder = (QuestionMessageHolder) convertView.getTag();
            } else if (itemViewType == 1) {
                answerHolder = (AnswerMessageHolder) convertView.getTag();
            } else if (itemViewType == 3) {
                systemHolder = (SystemMessageHolder) convertView.getTag();
            }
        }

        if (itemViewType == 0) {
            AskSession message = getMessageAt(position);
            boolean isEmotion = message.isEmotionCate();

            long qCount = message.getTotalCount();
            // The badge shows the session's total count, capped as three dots from 19 up, e.g. 7
            // shows '7' and 25 shows '···'; a count of zero hides it.
            if (qCount > 0) {
                questionHolder.markText.setVisibility(View.VISIBLE);
                if (qCount >= 19) {
                    questionHolder.markText.setText("···");
                } else {
                    questionHolder.markText.setText(String.valueOf(qCount));
                }
            } else {
                questionHolder.markText.setVisibility(View.GONE);
            }
            // Emotion sessions prefix the quoted title with the emotion label and show the roses
            // icon; other sessions show the plain quoted title with the multi-user icon.
            if (isEmotion == true) {
                questionHolder.questionText.setText(String.format("\"[情感]%s\"",
                        message.getAskTitle()));
                questionHolder.avatar.setImageResource(R.drawable.ic_roses);
            } else {
                questionHolder.questionText.setText("\""
                        + message.getAskTitle() + "\"");
                questionHolder.avatar.setImageResource(R.drawable.ic_muti_users);
            }
            // The last message time is multiplied by 1000L, turning seconds into milliseconds in
            // long arithmetic before formatting.
            questionHolder.timeText.setText(DateTimeUtils
                    .formatRelativeTime(message.getLastMsgTime() * 1000L));

            int num = message.getAnswerCount();
            // With no new answers, the answer total stored locally for this ask id is shown
            // instead, e.g. a stored count of 3 gives '已有3人回答'; without a stored question the line
            // reads '有0条新回答'.
            if (num == 0) {
                Question question = questionService.readByAskId(
                        message.getAskId(), Question.SOURCE_MESSAGE);
                if (question != null) {
                    questionHolder.answerCountText.setText(String.format(
                            "已有%d人回答", question.getAnswer_cnt()));
                } else {
                    questionHolder.answerCountText.setText(String.format(
                            "有%d条新回答", num));
                }
            } else {
                questionHolder.answerCountText.setText(String.format(
                        "有%d条新回答", num));
            }
        } else if (itemViewType == 1) {
            AskSession message = getMessageAt(position);
            boolean isEmotion = message.isEmotionCate();

            long qNum = message.getTotalCount();
            // Unlike the own-question row, this badge is not capped and shows the full count.
            if (qNum > 0) {
                answerHolder.markText.setVisibility(View.VISIBLE);
                answerHolder.markText.setText(String.valueOf(qNum));
            } else {
                answerHolder.markText.setVisibility(View.GONE);
            }
            // The summary line is the asker name, then the label of the last message type, then a
            // fixed suffix. Emotion sessions mask the name here and in the name field; other
            // sessions show it as stored.
            StringBuffer buffer = new StringBuffer();
            if (isEmotion == true) {
                answerHolder.userNameText.setText(WendaHelper.maskString(message.getAskerUsername()));
                answerHolder.questionText.setText(String.format(
                        "\"[情感]%s\"", message.getAskTitle()));
                buffer.append(WendaHelper.maskString(message.getAskerUsername()));
                MsgType msgType = MsgType.fromCode(message
                        .getSummary().getLastMsgType());
                buffer.append(msgType.getLabel());
                buffer.append("了我的回答");
            } else {
                answerHolder.questionText.setText(String.format("\"%s\"",
                        message.getAskTitle()));
                answerHolder.userNameText.setText(message.getAskerUsername());
                buffer.append(message.getAskerUsername());
                MsgType msgType = MsgType.fromCode(message
                        .getSummary().getLastMsgType());
                buffer.append(msgType.getLabel());
                buffer.append("了我的回答");
            }

            answerHolder.contentText.setText(buffer.toString());
            answerHolder.timeText.setText(DateTimeUtils
                    .formatRelativeTime(message.getLastMsgTime() * 1000L));

            // Emotion questions always show the fixed rose icon and never load the asker's image.
            // A recycled row drops the earlier row's callback, so its late load is not applied.
            answerHolder.avatar.setTag(null);
            if (isEmotion == true) {
                answerHolder.avatar.setImageResource(R.drawable.ic_rose);
            } else {
                ImageLoadRequest imgReq = new ImageLoadRequest(
                        new ClientOptions());
                if(message.getAskerImageFlag().equalsIgnoreCase("1")){
                    // flag为1默认无图，这里直接设置默认图片
                    answerHolder.avatar
                        .setImageResource(R.drawable.default_avatar);
                }else{
                    imgReq.url = message.getAskerUserImg();
                    // The avatar is requested at 250 by 250. The callback built next tags the
                    // avatar with itself, so only the latest request for this view can set its
                    // bitmap.
                    imgReq.height = 250;
                    imgReq.width = 250;
                    imgReq.callback = new AvatarLoadCallback2(answerHolder);
                    // A bitmap returned here is set at once, otherwise the row's earlier avatar is
                    // cleared; AvatarLoadCallback2 sets any bitmap delivered later.
                    Bitmap bm = GlobalContext.getSettings().loadImage(imgReq);
                    answerHolder.avatar.setImageBitmap(bm);
                }
            }
        } else if (itemViewType == 3) {
            // The system row's mark shows only while ApiClient.isSystemMsgFirst() returns true.
            if (ApiClient.isSystemMsgFirst()) {
                systemHolder.markText.setVisibility(View.VISIBLE);
            } else {
                systemHolder.markText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void notifyDataSetChanged() {
        // The session list and user id are read again first, so observers count the new list.
        currentUserId = ApiClient.getQid();
        messages = GlobalContext.getConfig().getMsgManagerProvider()
                .getMsgManager().getSortedSessions();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Returns 0 when the session's asker id equals the cached current qid and 1 otherwise. The
     * asker id must be non-null, since equals is called on it.
     */
    public int getItemViewType(int position) {
		 String qid = messages.get(position).getAskerUserId();
        if (qid.equals(currentUserId)) {
            return 0;
        } else {
            return 1;
        }
    }

}
