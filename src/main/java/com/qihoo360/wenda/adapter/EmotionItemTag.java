/*
 * Holds the row position, read back by the click listener shared by all rows' buttons.
 */
package com.qihoo360.wenda.adapter;

/** Tag of an emotion list row's buttons: the row position. */
public class EmotionItemTag {
	public int position;
}
