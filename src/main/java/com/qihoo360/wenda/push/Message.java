/*
 * Builds an outgoing push frame. Properties keep their insertion order and records keep the order
 * they were added; toBytes lays both out after an 8-byte header. getMessageDatas returns the live
 * list, so records added later show up in it.
 */
package com.qihoo360.wenda.push;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One push frame: int16 version, int16 properties size, int32 data size, the properties as
 * "key:value\n" lines, then the data records (see MessageData).
 */
public class Message implements MiopMessage {

	private final short version;

	/**
	 * Insertion order fixes the line order on the wire. Adding a key again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	private final List<MessageData> datas = new ArrayList<MessageData>();

	public Message(short version) {
		this.version = version;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public void addMessageData(MessageData data) {
		datas.add(data);
	}

	@Override
	public List<MessageData> getMessageDatas() {
		return datas;
	}

	/** The frame as sent; properties in the default charset, as MessageInputStream reads them. */
	public byte[] toBytes() {
		// Each property becomes one line; a value that contains a newline would split into two
		// lines.
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<String, String> property : properties.entrySet()) {
			lines.append(property.getKey()).append(':').append(property.getValue()).append('\n');
		}
		byte[] props = lines.toString().getBytes(Charset.defaultCharset());
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		for (MessageData data : datas) {
			byte[] record = data.toBytes();
			records.write(record, 0, record.length);
		}
		// The header is 2+2+4 bytes. One property type:ack and no records gives 9 property bytes
		// and a 17-byte frame. The property length is cast to a signed short, so it must stay
		// under 32768 bytes.
		return ByteBuffer.allocate(8 + props.length + records.size()).putShort(version)
				.putShort((short) props.length).putInt(records.size()).put(props)
				.put(records.toByteArray()).array();
	}
}
