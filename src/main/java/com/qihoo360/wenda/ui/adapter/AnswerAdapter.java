/*
 * Backs a list of answers to one question, kept in insertion order with repeated answer ids
 * dropped. Each row is bound through a cached AnswerViewHolder. The body text is the answer's
 * content unless the message manager reports a nonzero message count and a non-empty last message,
 * in which case that message is rendered as HTML. Avatars load through the global image loader
 * with an AnswerAvatarCallback that tags the avatar view with itself, so a load started for an
 * earlier binding of the row is ignored. addAnswers and clearAnswers notify the list; addAnswer on
 * its own does not.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.client.AnswerSummary;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public final class AnswerAdapter extends BaseAdapter {

    /**
     * Answers in display order, so a row's position, its list index and its item id are the same
     * number. Only addAnswer adds to it.
     */
    private List<AnswerInfo> answers;

    /**
     * Passed with each answer id to look up that answer's message summary while binding.
     */
    private String questionId;

    private LayoutInflater inflater;

    public AnswerAdapter(Context context, String qid) {
        this.answers = new ArrayList<AnswerInfo>();
        inflater = LayoutInflater.from(context);
        this.questionId = qid;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    /**
     * Returns null when the list is empty. For any other out-of-range location the list's get
     * throws; for example, location 3 with two answers.
     */
    public AnswerInfo getAnswer(int location) {
        if (answers == null || answers.size() == 0) {
            return null;
        } else {
            return answers.get(location);
        }

    }

    @Override
    public Object getItem(int location) {
        return getAnswer(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder;
        // A fresh row inflates its views and stores a holder as its tag. A recycled convertView
        // reuses its tag, so every field below must be set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.question_answer_adapter, null);
            holder = new AnswerViewHolder();
            holder.avatarView = (ImageView)convertView.findViewById(R.id.img_avatar);
            holder.contentText = (TextView)convertView.findViewById(R.id.txt_content);
            holder.tipText = (TextView)convertView.findViewById(R.id.txt_tip);
            holder.userNameText = (TextView)convertView.findViewById(R.id.txt_usrName);
            holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
            holder.bestIcon = (ImageView)convertView.findViewById(R.id.img_best);
            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder)convertView.getTag();
        }

        AnswerInfo answer = answers.get(position);
        // The answer id is the key for the summary lookup here and for duplicate checks in
        // addAnswer.
        String aid = answer.getAnswer_info().getAns_id();

        AnswerSummary aSummary = GlobalContext.getConfig().getMsgManagerProvider()
                .getMsgManager().getAnswerSummary(questionId, aid);
        // With no summary, the row shows the plain content and a hidden tip. A count of 0 gives
        // the same result. Any other count shows the tip with the count.
        if (aSummary != null) {
            long count = aSummary.getMsgCount();
            if (count == 0) {
                holder.tipText.setVisibility(View.GONE);
                holder.contentText.setText(answer.getAnswer_info().getContent());
            } else {
                holder.tipText.setVisibility(View.VISIBLE);
                if (count >= 19) {
                    holder.tipText.setText("···");
                } else {
                    holder.tipText.setText(String.valueOf(count));
                }
                holder.tipText.setText(String.valueOf(count));

                // An empty or null last message falls back to the answer's own content, so the
                // text is never left from an earlier row.
                String lastContent = aSummary.getLastMsgContent();
                if (TextUtils.isEmpty(lastContent)) {
                    holder.contentText.setText(answer.getAnswer_info().getContent());
                } else {
                    holder.contentText.setText(Html.fromHtml(lastContent));
                }
            }
        } else {
            holder.contentText.setText(answer.getAnswer_info().getContent());
            holder.tipText.setVisibility(View.GONE);
        }

        // Create time is multiplied by 1000, from seconds to milliseconds, before relative
        // formatting; for example, 1500 becomes 1500000. The long literal keeps the product in
        // long arithmetic.
        holder.timeText.setText(DateTimeUtils.formatRelativeTime(answer.getAnswer_info().getCreate_time() * 1000L));

        // A new request is built on every bind. Its URL and its 150 by 150 size are set only on
        // the load path below.
        ClientOptions options = new ClientOptions();
        ImageLoadRequest request = new ImageLoadRequest(options);

        // Only is_hide 0 shows the user's name and avatar. Any other value shows the anonymous
        // name and the default avatar.
        // A recycled row drops the earlier row's callback, so its late load is not applied.
        holder.avatarView.setTag(null);
        if (answer.getAnswer_info().getIs_hide() == 0) {
            holder.userNameText.setText(answer.getUser_info().getUserName());

            // ImageFlag "1" uses the bundled default avatar and starts no load. A null ImageFlag
            // throws here.
            if (answer.getUser_info().getImageFlag().equalsIgnoreCase("1")) {
                holder.avatarView.setImageResource(R.drawable.default_avatar);
            } else {
                request.url = answer.getUser_info().getImageUrl();
                request.height = 150;
                request.width = 150;
                // The callback targets this holder, not a position.
                request.callback = new AnswerAvatarCallback(this,holder);
                // A non-null bitmap is applied at once. A null return clears the view's current
                // image.
                Bitmap avatar = GlobalContext.getSettings().loadImage(request);
                if (avatar != null) {
                    holder.avatarView.setImageBitmap(avatar);
                } else {
                    holder.avatarView.setImageBitmap(null);
                }
            }

        } else {
            holder.userNameText.setText("匿名网友");
            holder.avatarView.setImageResource(R.drawable.default_avatar);
        }

        // Set both ways because a recycled row may still show the badge of another answer.
        if (answer.isBestAnswer()) {
            holder.bestIcon.setVisibility(View.VISIBLE);
        } else {
            holder.bestIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Adds each element through addAnswer, so nulls and repeated ids are skipped, then notifies
     * once for the whole batch. A null list throws.
     */
    public void addAnswers(List<AnswerInfo> list) {

        for (AnswerInfo answer : list) {
            addAnswer(answer);
        }

        notifyDataSetChanged();
    }

    /**
     * Null when there are no answers, otherwise the most recently added one.
     */
    public AnswerInfo getLastAnswer() {
        if (answers.size() > 0) {
            return answers.get(answers.size()-1);
        } else {
            return null;
        }

      }

    /**
     * Scans every held answer for an equal answer id, so each add costs linear time. A null info
     * is ignored. It does not notify, so a caller other than addAnswers must call
     * notifyDataSetChanged itself.
     */
    public void addAnswer(AnswerInfo info) {
        if (info != null) {
          for (AnswerInfo answerInfo : answers) {
            if (answerInfo.getAnswer_info().getAns_id()
                .equals(info.getAnswer_info().getAns_id())) {
              return;
            }
          }
          answers.add(info);
        }
      }

    /**
     * 清除数据
     */
    public void clearAnswers() {
        // Empties the list and notifies, so the view shows no rows until answers are added again.
        this.answers.clear();
        notifyDataSetChanged();
    }

}
