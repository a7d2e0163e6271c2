/*
 * Caches one chat row's text and avatar views; AvatarLoadCallback also marks the avatar view
 * through its tag.
 */
package com.qihoo360.wenda.ui.adapter;

import android.widget.TextView;

import com.qihoo360.wenda.ui.libs.CircleImageView;

final class ChatViewHolder {
	TextView contentView;
	CircleImageView avatarView;
}
