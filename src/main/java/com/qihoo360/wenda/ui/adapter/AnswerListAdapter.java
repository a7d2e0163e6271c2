/*
 * Backs an answer list in which position 0 uses the R.layout.search_best_answer layout and every
 * later row uses R.layout.search_other_answer, each read into a cached AnswerListItemHolder.
 * Answers keep insertion order, and addAnswer drops repeated answer ids. Each bind fills the
 * content, user name, relative time and agree count. It then starts a 250 by 250 avatar load whose
 * AnswerListAvatarCallback applies the bitmap only while the row's avatar view still carries that
 * callback as its tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.ui.libs.CircleImageView;
import com.qihoo360.wenda.ui.libs.ExpandableTextView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;
import java.util.List;

public final class AnswerListAdapter extends BaseAdapter{
  
  /**
   * Answers in insertion order; row index, item id and list index are the same number.
   */
  private List<AnswerInfo> answers;
  private LayoutInflater inflater;
  
  /**
   * An empty list gives null. Any other out-of-range position throws from the list.
   */
  @Override
  public Object getItem(int position) {
    if(answers == null || answers.size() == 0) {
      return null;
    } else {
      return answers.get(position);
    }
  }
  
  public AnswerListAdapter (Context context) {
    this.answers = new ArrayList<AnswerInfo>();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return answers.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The type is 0 for position 0 and 1 otherwise. With getViewTypeCount returning 2, the list
    // recycles a row only into a row of the same type, so the holder in the tag matches its
    // layout.
    int type = getItemViewType(position);
    AnswerListItemHolder holder;
    // Both layouts are read by the same ids into the same holder type, so only the inflated layout
    // differs.
    if (convertView == null) {
      if (type == 0) {
        convertView = inflater.inflate(R.layout.search_best_answer, null);
        holder = new AnswerListItemHolder();
        holder.avatarView = (CircleImageView)convertView.findViewById(R.id.img_avatar);
        holder.contentText = (ExpandableTextView)convertView.findViewById(R.id.txt_content);
        holder.userNameText = (TextView)convertView.findViewById(R.id.txt_userName);
        holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
        holder.agreeText = (TextView)convertView.findViewById(R.id.btn_agree);
        convertView.setTag(holder);
      } else {
        convertView = inflater.inflate(R.layout.search_other_answer,null);
        holder = new AnswerListItemHolder();
        holder.avatarView = (CircleImageView)convertView.findViewById(R.id.img_avatar);
        holder.contentText = (ExpandableTextView)convertView.findViewById(R.id.txt_content);
        holder.userNameText = (TextView)convertView.findViewById(R.id.txt_userName);
        holder.timeText = (TextView)convertView.findViewById(R.id.txt_time);
        holder.agreeText = (TextView)convertView.findViewById(R.id.btn_agree);
        convertView.setTag(holder);
      }
    } else {
      holder = (AnswerListItemHolder)convertView.getTag();
    }
    
    AnswerInfo answer = answers.get(position);

    holder.contentText.setTextAndRefresh(answer.getAnswer_info().getContent());
    holder.userNameText.setText(answer.getUser_info().getUserName());
    holder.timeText.setText(DateTimeUtils.formatRelativeTime(
        answer.getAnswer_info().getCreate_time() * 1000L));
    // Appending "" makes a String, so setText never gets a bare number, which for an int it would
    // treat as a string resource id.
    holder.agreeText.setText(answer.getAnswer_info().getAgree_cnt()+"");

    ClientOptions options = new ClientOptions();
    ImageLoadRequest request = new ImageLoadRequest(options);
    
    // Unlike the other adapters, there is no anonymous or ImageFlag check here: every row requests
    // the user's image URL.
    request.url = answer.getUser_info().getImageUrl();
    request.height = 250;
    request.width = 250;
    // The callback's constructor tags the avatar view with itself. A later bind of the same row
    // replaces the tag, and the earlier pending load is then ignored.
    request.callback = new AnswerListAvatarCallback(this,holder);
    
    // A null return clears the view's current image.
    Bitmap avatar = GlobalContext.getSettings().loadImage(request);
    if (avatar != null) {
        holder.avatarView.setImageBitmap(avatar);
    } else {
        holder.avatarView.setImageBitmap(null);
    }
    
    return convertView;
  }
  
  /**
   * Must equal the number of distinct values returned by getItemViewType, here 0 and 1.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }
  
  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return 0;
    } else {
      return 1;
    }
  }
  
  /**
   * Each element goes through addAnswer, then the list is notified once for the batch. A null list
   * or a null element throws.
   */
  public void addAnswers(List<AnswerInfo> list) {

    for (AnswerInfo answer : list) {
      addAnswer(answer);
    }

    notifyDataSetChanged();
  }
  
  /**
   * Null when empty, otherwise the last added answer.
   */
  public AnswerInfo getLastAnswer() {
    if (answers.size() > 0) {
        return answers.get(answers.size()-1);
    } else {
        return null;
    }
  }
  
  /**
   * Returns without adding when an answer with an equal answer id is already held, and does not
   * notify. A null info throws on the id lookup.
   */
  public void addAnswer(AnswerInfo info) {
    for (AnswerInfo answerInfo : answers) {

      if (answerInfo.getAnswer_info().getAns_id().equals(info.getAnswer_info().getAns_id())) {
          return;
      }
    }
 
      answers.add(info);
  }
  
  /**
   * 清除数据
   */
  public void clearAnswers() {
      // Empties the list and notifies. Position 0 of the next batch again gets the first layout.
      this.answers.clear();
      notifyDataSetChanged();
  }
}
