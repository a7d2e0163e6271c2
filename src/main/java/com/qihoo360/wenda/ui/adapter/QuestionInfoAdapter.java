/*
 * Binds question summaries into rows held by QuestionItemHolder: asker, time, content, answer
 * count, category path, a solved marker, and an icon shown when coins is nonzero. The ask info's
 * is_hide string decides between a fixed anonymous label with the default avatar and the user's
 * name with a possible avatar load. Loads go through QuestionAvatarCallback, which applies a
 * bitmap only while the row's avatar view still carries that callback as its tag. addQuestionInfos
 * appends questions without a duplicate check, and clearQuestionInfos removes them all at once.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.libs.CircleImageView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public final class QuestionInfoAdapter extends BaseAdapter{
    /**
     * Rows in append order; repeated questions are kept.
     */
    private List<QuestionInfo> questionInfos;
    private LayoutInflater inflater;
    
    public QuestionInfoAdapter(Context context) {
        this.questionInfos = new ArrayList<QuestionInfo>();
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return questionInfos.size();
    }

    /**
     * Throws for a location outside the list.
     */
    public QuestionInfo getQuestionInfo(int location) {
        return questionInfos.get(location);
    }

    @Override
    public Object getItem(int location) {
        return getQuestionInfo(location);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.question_fragment_item_adapter, null);
            holder = new QuestionItemHolder();
            holder.avatarView = (CircleImageView)convertView.findViewById(R.id.img_avatar);
            holder.userNameText  = (TextView)convertView.findViewById(R.id.txt_usrName);
            holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
            holder.questionText = (TextView)convertView.findViewById(R.id.txt_question);
            holder.categoryText = (TextView)convertView.findViewById(R.id.txt_cid);
            holder.answerCountText = (TextView)convertView.findViewById(R.id.txt_answerNum);
            holder.solvedText = (TextView)convertView.findViewById(R.id.txt_solve);
            holder.wantedIcon = (ImageView)convertView.findViewById(R.id.img_wanted);
            convertView.setTag(holder);
        } else {
            holder = (QuestionItemHolder)convertView.getTag();
        }
        
        QuestionInfo info = questionInfos.get(position);

        // is_hide is a string, and parseInt throws for a non-numeric value. When it is null, the
        // name text is left unchanged, so a recycled row keeps the earlier name.
        String user = info.getAsk_info().getIs_hide();
        if (user != null)  {
          if (Integer.parseInt(user) == 1) {
            holder.userNameText.setText("匿名网友");
          } else {
            holder.userNameText.setText(info.getUser_info().getUserName());
          }
        }

        // A null create time leaves the time text unchanged. Otherwise it is parsed as seconds and
        // multiplied by 1000 into milliseconds; the Long operand keeps the product in long
        // arithmetic.
        if (info.getAsk_info().getCreate_time() != null) {
          holder.timeText.setText(DateTimeUtils.formatRelativeTime(Long
              .valueOf(info.getAsk_info().getCreate_time()) * 1000));
        }

        holder.questionText.setText(info.getAsk_info().getContent());
        holder.answerCountText.setText(String.valueOf(info.getAsk_info().getAnswer_cnt()));

        // Builds "cid1", "cid1 > cid2", or just " > cid2" when only the second name is set; for
        // example, "A > B". When both names are null, the category text is empty.
        StringBuffer buffer = new StringBuffer();
        if (info.getAsk_info().getCid1_name() != null) {
          buffer.append(info.getAsk_info().getCid1_name());
        }
        if (info.getAsk_info().getCid2_name() != null) {
          buffer.append(" > ").append(info.getAsk_info().getCid2_name());
        }

        holder.categoryText.setText(buffer.toString());

        ClientOptions options = new ClientOptions();
        ImageLoadRequest request = new ImageLoadRequest(options);

        // The URL and the 250 by 250 size are set for every row but are used only on the load
        // path.
        request.url = info.getUser_info().getImageUrl();
        request.height = 250;
        request.width = 250;

        // Anonymous askers and users with ImageFlag "1" get the default avatar; only other users
        // trigger a load. For a user who is not anonymous, a null ImageFlag throws.
        // A recycled row drops the earlier row's callback, so its late load is not applied.
        holder.avatarView.setTag(null);
        if (user != null && Integer.parseInt(user) == 1) {
          holder.avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else if (info.getUser_info().getImageFlag().equalsIgnoreCase("1")) {
          holder.avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
          request.callback = new QuestionAvatarCallback(this, holder);
          Bitmap avatarBitmap = GlobalContext.getSettings().loadImage(request);

          // A null bitmap clears the recycled row's earlier avatar until the callback sets this one.
          holder.avatarView.setImageBitmap(avatarBitmap);
        }

        String status = info.getAsk_info().getStatus();
        // An empty or null status hides the marker and status 20 shows it. Integer.valueOf throws
        // for other non-numeric text.
        if (!TextUtils.isEmpty(status) && Integer.valueOf(status) == 20) {
          holder.solvedText.setVisibility(View.VISIBLE);
        } else {
          holder.solvedText.setVisibility(View.GONE);
        }

        // Zero coins hides the icon and any other value shows it. Both states are set, so a
        // recycled row never keeps the old one.
        if (info.getAsk_info().getCoins() == 0) {
          holder.wantedIcon.setVisibility(View.GONE);
        } else {
          holder.wantedIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Removes all rows and notifies the list.
     */
    public void clearQuestionInfos() {
        questionInfos.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Appends without checking for repeated questions, then notifies. A null infos throws.
     */
    public void addQuestionInfos(List<QuestionInfo> infos) {
        this.questionInfos.addAll(infos);
        notifyDataSetChanged();
    }
    
    /**
     * Null when empty, otherwise the last appended question.
     */
    public QuestionInfo getLastQuestionInfo() {
        if (this.questionInfos.size() > 0) {
            return questionInfos.get(questionInfos.size()-1);
        } else {
            return null;
        }
    }
}
