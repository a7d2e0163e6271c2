/*
 * A message id paired with a raw body. toBytes writes the record in the layout that
 * MessageInputStream.Read parses: an 8-byte id, a 4-byte body length, then the body.
 */
package com.qihoo360.wenda.push;

public class MessageData  {

	private byte[] body;

	private long messageId;

	/**
	 * 数据
	 * 
	 * @param messageId
	 * @param body
	 */
	public MessageData(long messageId, byte[] body) {
		this.messageId = messageId;
		this.body = body;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getBody() {
		// Decodes with the platform default charset.
		return new String(body);
	}

	public byte[] getBodyBytes() {
		return body;
	}

	public int getBodyLength() {
		return body.length;
	}

	public byte[] toBytes() {
		byte[] msgIdBuffer = FormatUtil.long2Stream(messageId);
		byte[] bodyLengthBuffer = FormatUtil.int2Stream(body.length);

		// 8 bytes for the id plus 4 for the length, then the body.
		byte[] datas = new byte[12 + body.length];
		// 前面放消息ID
		for (int i = 0; i < msgIdBuffer.length; i++)
			datas[8 - msgIdBuffer.length + i] = msgIdBuffer[i];
		// The id bytes were right-aligned into the first 8 bytes, so an id buffer shorter than 8
		// leaves leading zeros.
		int tempOffset = 8;
		// 中间放长度
		for (int i = 0; i < 4; i++)
			datas[tempOffset + i] = bodyLengthBuffer[i];
		tempOffset += 4;
		// 后边放数据
		for (int i = 0; i < body.length; i++)
			datas[tempOffset + i] = body[i];
		tempOffset += body.length;

		return datas;
	}

}
