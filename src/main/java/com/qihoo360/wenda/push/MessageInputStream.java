/*
 * Reads one framed message from the stream on each call to Read, blocking until the whole frame
 * has arrived. A frame is an 8-byte header (version short, properties size short, data size int),
 * then properties text made of "key:value" lines, then zero or more records, each an 8-byte id, a
 * 4-byte length and that many body bytes. Sizes are checked before each buffer is used; on a bad
 * frame the stream is closed and IOException is thrown, so no further Read calls can succeed.
 */
package com.qihoo360.wenda.push;

import android.annotation.SuppressLint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

@SuppressLint("NewApi")
public class MessageInputStream  {

    private DataInputStream in;

    private short miopVersion;

    public MessageInputStream(InputStream in, short miopVersion) {
        this.in = new DataInputStream(in);
        this.miopVersion = miopVersion;
    }

	public Message Read() throws IOException {

        // readFully blocks until all 8 bytes arrive; end of stream throws EOFException, which is
        // printed and rethrown.
        byte[] headerBytes = new byte[8];
        try {
            in.readFully(headerBytes);
        } catch (IOException e1) {
            e1.printStackTrace();
            throw e1;
        }
        StringBuilder b = new StringBuilder();
        for (byte currentByte : headerBytes) {
            b.append(currentByte + " ");

        }
        b.toString();
        short miopVersion = FormatUtil.stream2Short(headerBytes, 0);
        short propertiesSize = FormatUtil.stream2Short(headerBytes, 2);
        int dataSize = FormatUtil.stream2Int(headerBytes, 4);

        String miopVersionStr = "MessageInputStream version ==" + miopVersion
                + "   " + propertiesSize + "  " + dataSize;
        // 限制 message 包的大小
        if (propertiesSize < 0 || dataSize < 0
                || propertiesSize + dataSize > 1024 * 1024) {
            // Negative sizes, or a total above 1,048,576 bytes, close the stream; for example 100
            // property bytes plus 1,048,500 data bytes gives 1,048,600 and is rejected.
            in.close();
            throw new IOException("Unexpected messages received from server.");
        }

        // The Message gets the version given to the constructor, not the version read from the
        // header.
        Message message = new Message(this.miopVersion);
        if (propertiesSize + dataSize > 0) {

            // One buffer holds both sections, properties first and records after them.
            byte[] bodyAndPropertys = new byte[propertiesSize + dataSize];
            in.readFully(bodyAndPropertys);
            if (propertiesSize > 0) {

                String propertyString = new String(bodyAndPropertys, 0,
                        propertiesSize, Charset.defaultCharset());

                String miopVersionStr1 = "MessageInputStream version ==  "
                        + propertyString;
                // Each line needs a colon, or property[1] throws ArrayIndexOutOfBoundsException;
                // text after a second colon is dropped.
                String[] propertys = propertyString.split("\n");
                for (int i = 0; i < propertys.length; i++) {
                    String[] property = propertys[i].split(":");

                    message.addProperty(property[0], property[1]);
                }
            }

            if (dataSize > 0) {
                // Records start right after the properties, and each pass consumes 12 header bytes
                // plus the body until end is reached.
                int offset = propertiesSize;
                int end = propertiesSize + dataSize;
                while (offset < end) {
                    // Fewer than 12 bytes left cannot hold an id and a length, so for example 5
                    // trailing bytes reject the frame.
                    if (end - offset < 12) {
                        in.close();
                        throw new IOException(
                                "Unexpected messages received from server.");
                    }
                    long messageId = FormatUtil.stream2Long(bodyAndPropertys,
                            offset);
                    offset += 8;
                    int bodySize = FormatUtil.stream2Int(bodyAndPropertys,
                            offset);
                    offset += 4;
                    // The body must fit in what is left: with 20 bytes remaining, a bodySize of 30
                    // rejects the frame.
                    if (bodySize < 0 || bodySize > end - offset) {
                        in.close();
                        throw new IOException(
                                "Unexpected messages received from server.");
                    }
                    byte[] body = new byte[bodySize];
                    if (bodySize > 0) {
                        for (int i = 0; i < bodySize; i++) {
                            body[i] = bodyAndPropertys[offset + i];
                        }
                    }
                    offset += bodySize;
                    message.addMessageData(new MessageData(messageId, body));
                }
            }
        }

        return message;
    }
}
