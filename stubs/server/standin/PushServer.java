/*
 * Stand-in for the push service (not the real one). IpList answers the server list (/list/get) with
 * the address the request came in on. PushServer speaks the app's push frames over TCP: a client logs
 * in with "<qid>@<app>" and its keepalive, gets an empty frame (heartbeat) at once and after each
 * keepalive of silence, and gets every message pushed to its qid as one record. A message stays
 * pending until the client acks its record id, and pending ones are sent again at the next login.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

    /** /list/get: this machine, as the one push server. */
    public static class IpList implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            StandInServer.send(ex, 200, "text/plain",
                    (ex.getLocalAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket server;
    private final Map<String, Socket> clients = new HashMap<String, Socket>();
    private final Map<String, Map<Long, String>> pending = new HashMap<String, Map<Long, String>>();
    private long lastId = 5000;

    public PushServer(int port) throws IOException {
        // Listens only on the loopback address, so only clients on the same machine can connect,
        // unlike a networked push service.
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public PushServer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                }
            }
        }).start();
        return this;
    }

    public synchronized void stop() throws IOException {
        server.close();
        for (Socket s : clients.values()) s.close();
    }

    /** Pushes {id, ver:"1", type:"ask", msg} to the user and returns the id; msg holds the fields the app reads. */
    public synchronized long push(String qid, Map<String, Object> msg) {
        long id = ++lastId;
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("id", String.valueOf(id));
        body.put("ver", "1");
        body.put("type", "ask");
        body.put("msg", msg);
        Map<Long, String> one = new LinkedHashMap<Long, String>();
        one.put(id, new Gson().toJson(body));
        pending(qid).putAll(one);
        if (clients.containsKey(qid)) write(clients.get(qid), one);
        return id;
    }

    /** The msg of an event (last_msgtype: 1 answer, 3/4 follow-up, 9 adopted) on question q and answer a. */
    public static Map<String, Object> msg(WendaApi.Question q, Map<String, Object> asker, WendaApi.Answer a,
            String type, String content) {
        return WendaApi.map("asker_userid", q.qid, "ask_id", q.ask_id, "asker_username", asker.get("userName"),
                "asker_userimg", asker.get("imageUrl"), "asker_image_flag", asker.get("imageFlag"),
                "ask_title", q.title, "is_emotion_cate", q.cid1 == 13, "ask_create_time", q.create_time,
                "answer_id", a.ans_id, "msg_count", "1", "last_msgtype", type, "last_msgcontent", content,
                "last_msgtime", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** Record ids sent to the user and not yet acked. */
    public synchronized List<Long> unacked(String qid) {
        return new ArrayList<Long>(pending(qid).keySet());
    }

    /** Drops the user's connection, as a server restart would. */
    public synchronized void drop(String qid) throws IOException {
        Socket s = clients.remove(qid);
        if (s != null) s.close();
    }

    private Map<Long, String> pending(String qid) {
        if (!pending.containsKey(qid)) pending.put(qid, new LinkedHashMap<Long, String>());
        return pending.get(qid);
    }

    private void serve(Socket s) {
        String qid = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            List<Long> ids = new ArrayList<Long>();
            Map<String, String> login = read(in, ids);
            qid = login.get("id").split("@")[0];
            s.setSoTimeout(Integer.parseInt(login.get("keepalive")) * 1000);
            synchronized (this) {
                clients.put(qid, s);
                write(s, new LinkedHashMap<Long, String>());
                if (!pending(qid).isEmpty()) write(s, pending(qid));
            }
            while (true) {
                try {
                    ids.clear();
                    read(in, ids);
                    synchronized (this) {
                        pending(qid).keySet().removeAll(ids);
                    }
                } catch (SocketTimeoutException silent) {
                    synchronized (this) {
                        write(s, new LinkedHashMap<Long, String>());
                    }
                }
            }
        } catch (IOException | RuntimeException gone) {
            synchronized (this) {
                if (qid != null && clients.get(qid) == s) clients.remove(qid);
            }
        }
    }

    /** Reads one frame; returns its properties and adds its record ids to ids. */
    private static Map<String, String> read(DataInputStream in, List<Long> ids) throws IOException {
        in.readShort();
        byte[] props = new byte[in.readShort()];
        byte[] data = new byte[in.readInt()];
        in.readFully(props);
        in.readFully(data);
        Map<String, String> map = new HashMap<String, String>();
        for (String line : new String(props, StandardCharsets.UTF_8).split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) map.put(line.substring(0, colon), line.substring(colon + 1));
        }
        for (ByteBuffer b = ByteBuffer.wrap(data); b.remaining() >= 12; ) {
            ids.add(b.getLong());
            b.position(b.position() + b.getInt());
        }
        return map;
    }

    /** Sends one frame without properties, holding the records (id, body); none is a heartbeat. */
    private static void write(Socket s, Map<Long, String> records) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(data);
            for (Map.Entry<Long, String> r : records.entrySet()) {
                byte[] body = r.getValue().getBytes(StandardCharsets.UTF_8);
                d.writeLong(r.getKey());
                d.writeInt(body.length);
                d.write(body);
            }
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeShort(3); // the version the app logs in with
            out.writeShort(0);
            out.writeInt(data.size());
            data.writeTo(out);
            out.flush();
        } catch (IOException gone) {
            // the reader thread sees the closed socket and forgets the client
        }
    }
}
