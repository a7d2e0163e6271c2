/*
 * Shows chat messages in four row layouts and loads a round avatar for each row. getItemViewType
 * picks the layout by comparing the sender's qid with the current user's qid, the list mode and
 * otherQid. Avatar URLs come from the users list set by setUsers. Each bind sends an image request
 * whose callback is tied to the row's avatar view through its tag, so a late result lands only on
 * the row that asked for it. setMessages has to run before rows are drawn, because it decides
 * otherQid.
 */
package com.qihoo360.wenda.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.libs.CircleImageView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChatAdapter extends BaseAdapter {
	private List<Chat> messages = new ArrayList<Chat>();
	/**
	 * Stays empty when ApiClient has no qid, so then only a message whose qid is also empty counts
	 * as the user's own.
	 */
	private String myQid = "";
	private List<UserInfo> users = new ArrayList<UserInfo>();
	/**
	 * Mode 1 or 2 puts every other sender in the left layout; any other mode splits other senders
	 * using otherQid.
	 */
	private int listMode = 3;
	/**
	 * Taken from the first message when setMessages gets more than one message.
	 */
	private String otherQid = "";
	private LayoutInflater inflater;

	public ChatAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		String uid = ApiClient.getQid();
		if (!TextUtils.isEmpty(uid)) {
			this.myQid = uid;
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	public Chat getMessage(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Chat item = messages.get(position);
		// The type decides which layout to inflate; recycled views come back by type, so each
		// holder matches its layout.
		int type = this.getItemViewType(position);
		ChatViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.chat_item_right, null);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.chat_item_left, null);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.chat_item_other_ask,
						null);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.chat_item_other_answer,
						null);
				break;
			}

			holder = new ChatViewHolder();
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.img_avatar);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}

		holder.contentView.setText(item.getContent());

		ClientOptions options = new ClientOptions();
		ImageLoadRequest req = new ImageLoadRequest(options);

		// Own messages use the current user's qid for the avatar; other rows use the sender's qid.
		if (type == 0) {
			req.url = getAvatarUrl(this.myQid);
		} else {
			req.url = getAvatarUrl(item.getQid());
		}

		// url is null when no user matches, the name is the anonymous one, or the image flag is
		// not "0". A qid of "-1" then gets the system avatar.
		// A recycled row drops the earlier row's callback, so its late load is not applied.
		holder.avatarView.setTag(null);
		if (req.url != null) {
			// Each avatar is requested at 150 by 150.
			req.height = 150;
			req.width = 150;
			req.callback = new AvatarLoadCallback(this, holder);
			// A bitmap returned at once is shown directly; otherwise the row's earlier avatar is
			// cleared and the callback sets the avatar on this holder after a later load.
			Bitmap b = GlobalContext.getSettings().loadImage(req);
			holder.avatarView.setImageBitmap(b);
		} else {
			if (item.getQid().equals("-1")) {
				holder.avatarView.setImageResource(R.drawable.system_avator);
			} else {
				holder.avatarView
						.setImageResource(R.drawable.ic_default_avatar);
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover types 0 to 3 returned by getItemViewType.
		return 4;
	}

	/**
	 * Example with myQid "a", mode 3 and otherQid "b": qid "a" gives 0, "b" gives 2, and "c" gives
	 * 3; in mode 1, "b" and "c" both give 1.
	 */
	@Override
	public int getItemViewType(int position) {
		Chat item = messages.get(position);
		String qid = item.getQid();
		if (myQid.equals(qid)) {
			return 0;
		} else if (this.listMode == 2
				|| this.listMode == 1) {
			return 1;
		} else if (!item.getQid().equals(this.otherQid)) {
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * Removes the first message whose key equals fakeKey and skips messages with a null key; if
	 * nothing matches, it returns without notifying.
	 */
	public void removeMessageByKey(String fakeKey) {
		Iterator iterator = messages.iterator();

		Chat item;
		do {
			if (!iterator.hasNext()) {
				return;
			}

			item = (Chat) iterator.next();
		} while (item.getKey() == null || !item.getKey().equals(fakeKey));

		messages.remove(item);
		super.notifyDataSetChanged();
	}

	/**
	 * Appends at the end of the list.
	 */
	public void addMessage(Chat message) {
		this.messages.add(messages.size(), message);
		super.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself, not a copy. A list of zero or one message leaves the
	 * previous otherQid unchanged, and null becomes an empty list.
	 */
	public void setMessages(List<Chat> messages) {
		if (messages != null && messages.size() > 1) {
			otherQid = messages.get(0).getQid();
		}
		this.messages = messages != null ? messages : new ArrayList<Chat>();
		super.notifyDataSetChanged();
	}

	public void setUsers(List<UserInfo> users) {
		// May be null; getAvatarUrl then returns null for every qid.
		this.users = users;
	}

	/**
	 * Looks only at the first user with a matching qid. It returns null for the anonymous name and
	 * for any image flag other than "0"; otherwise it returns that user's image URL.
	 */
	private String getAvatarUrl(String qid) {
		if (users == null || users.size() == 0) {
			return null;
		}

		String url = null;
		Iterator iterator = users.iterator();

		while (iterator.hasNext()) {
			UserInfo item = (UserInfo) iterator.next();
			if (item.getQid().equals(qid)) {

				if (item.getUserName().equalsIgnoreCase("匿名网友")) {
					url = null;
				} else if (item.getImageFlag().equalsIgnoreCase("0")) {
					url = item.getImageUrl();
				}

				break;
			}
		}

		return url;
	}

	public void setListMode(int mode) {
		listMode = mode;
		notifyDataSetChanged();
	}

	/**
	 * hasMore is ignored; this only redraws.
	 */
	public void refresh(boolean hasMore) {
		notifyDataSetChanged();
	}
}
