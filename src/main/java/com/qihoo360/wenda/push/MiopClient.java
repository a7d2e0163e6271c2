/*
 * Keeps one push socket. connect picks a random server from serverIps, opens a MessageInputStream
 * on it and sends a login frame with id and keepalive. After that, receiveMessage reads frames one
 * by one and sendAckMessage answers the last one read. setMiopVersion must come before connect,
 * because the reader and each outgoing frame take the version current when they are created.
 */
package com.qihoo360.wenda.push;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The push connection: takes a server from the IP list (cached by PreferencesInfo), logs in over
 * TCP with the client id and keepalive, reads frames and acknowledges them.
 */
public class MiopClient {

	/** The push servers, one IPv4 address a line. */
	private static final String IP_LIST_URL = "http://md.openapi.example/list/get";

	/** TCP port of every push server in the list. */
	public static final int PORT = 8360;

	private final String id;

	private final int keepalive;

	private short miopVersion;

	private Socket socket;

	private MessageInputStream in;

	/**
	 * Set by each receiveMessage and read by sendAckMessage, so an ack must follow at least one
	 * receive.
	 */
	private MiopMessage lastMessage;

	public MiopClient(String id, Integer keepalive) {
		this.id = id;
		this.keepalive = keepalive;
	}

	public void setMiopVersion(short version) {
		miopVersion = version;
	}

	public void connect() throws IOException {
		List<String> ips = serverIps();
		if (ips.isEmpty()) {
			throw new IOException("No push server in the list.");
		}
		// A fresh random index spreads clients over the servers; with three addresses, each has a
		// one-third chance.
		socket = new Socket(ips.get(new Random().nextInt(ips.size())), PORT);
		in = new MessageInputStream(socket.getInputStream(), miopVersion);
		Message login = new Message(miopVersion);
		login.addProperty("type", "login");
		login.addProperty("id", id);
		login.addProperty("keepalive", String.valueOf(keepalive));
		send(login);
	}

	public MiopMessage receiveMessage() throws IOException {
		lastMessage = in.Read();
		return lastMessage;
	}

	/** Acknowledges the last frame read: one empty record for each id it held. */
	public void sendAckMessage() throws IOException {
		Message ack = new Message(miopVersion);
		ack.addProperty("type", "ack");
		for (MessageData data : lastMessage.getMessageDatas()) {
			// Each ack record echoes one message id with an empty body. A three-record frame gets
			// a three-record ack, and a heartbeat gets an ack with no records.
			ack.addMessageData(new MessageData(data.getMessageId(), new byte[0]));
		}
		send(ack);
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	public static boolean isIPv4Numeric(String ip) {
		// Needs four dot-separated octets from 0 to 255. An octet of 256, a three-part string or
		// null fails.
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
	}

	private void send(Message message) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(message.toBytes());
		out.flush();
	}

	/** The cached addresses while fresh, else the list fetched anew (from wenda.server when set). */
	private static List<String> serverIps() {
		PreferencesInfo cache = PreferencesInfo.getInstance();
		List<String> ips = cache.getIPData();
		// Fetches again when nothing is cached or when isClearCacheIp judges the cache stale at
		// the current time.
		if (ips == null || ips.isEmpty() || cache.isClearCacheIp(cache.getCurrentTime())) {
			String server = System.getProperty("wenda.server");
			// A set wenda.server property replaces the built-in address. Trailing slashes are
			// stripped, so exactly one slash precedes list/get.
			String[] list = HttpClient.get(server == null ? IP_LIST_URL
					: server.replaceAll("/+$", "") + "/list/get").split("\n");
			// The raw lines are cached, but only lines that pass isIPv4Numeric go into the list
			// returned now.
			cache.setIPData(list);
			ips = new ArrayList<String>();
			for (String ip : list) {
				if (isIPv4Numeric(ip)) {
					ips.add(ip);
				}
			}
		}
		return ips;
	}
}
