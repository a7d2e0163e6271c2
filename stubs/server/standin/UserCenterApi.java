/*
 * Stand-in for the older user centre at /intf.php (a sign-in service; not the real one): accounts
 * live in memory. Login checks the md5 password; sendSmsCode keeps a random code for the number
 * (smsCode reads it), which register then requires (any code when none was sent); binds accept any token;
 * a reply that logs someone in carries the user and sets the cookies Q then T, in that order.
 * Errors: 5007 no such account, 5009 wrong password, 1106 already registered, 1351 wrong SMS code, 5018 name taken,
 * 1000 method unknown.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class UserCenterApi implements HttpHandler {
    /** Accounts by name: qid, username, password (md5), nickname. */
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<String, Map<String, String>>();
    /** Account name by session cookie Q. */
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();
    private int lastQid = 1000;
    /** The SMS code last sent to each number. */
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final Random random = new Random();

    /** The code last texted to a number, as its phone would show it. */
    public synchronized String smsCode(String account) {
        return smsCodes.get(account);
    }

    /** Adds an account, as if registered earlier. */
    public synchronized void addAccount(String name, String password) {
        create(name, md5(password));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StandInServer.params(ex);
        String method = String.valueOf(p.get("method"));
        Map<String, String> user = null;
        int errno = 0;
        if ("UserIntf.login".equals(method)) {
            user = accounts.get(p.get("username"));
            errno = user == null ? 5007 : user.get("password").equals(p.get("password")) ? 0 : 5009;
        } else if ("CommonAccount.register".equals(method)) {
            String account = p.get("account");
            if (accounts.containsKey(account)) {
                errno = 1106;
            } else if (smsCodes.containsKey(account) && !smsCodes.get(account).equals(p.get("smscode"))) {
                errno = 1351;
            } else {
                user = create(account, md5(decode(p.get("password"))));
            }
        } else if ("UserIntf.modifyUserName".equals(method)) {
            user = accounts.get(sessions.get(cookie(ex, "Q")));
            String name = p.get("username");
            if (user == null) {
                errno = 5007;
            } else if (taken(name)) {
                errno = 5018;
            } else {
                user.put("username", name);
            }
        } else if ("UserIntf.isAppuidAlreadyBoundQihoo".equals(method)) {
            user = accounts.get(p.get("bind_app") + ":" + p.get("bind_uid"));
            errno = user == null ? 5007 : 0;
        } else if ("UserIntf.regQihooAndBindToAppuid".equals(method)) {
            String key = p.get("bind_app") + ":" + p.get("bind_uid");
            user = accounts.containsKey(key) ? accounts.get(key) : create(key, "");
            user.put("nickname", String.valueOf(p.get("bind_uname")));
        } else if ("CommonAccount.sendSmsCode".equals(method)) {
            smsCodes.put(p.get("account"), String.valueOf(100000 + random.nextInt(900000)));
        } else {
            errno = 1000;
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errno", errno);
        body.put("errmsg", errno == 0 ? "" : "error " + errno);
        if (errno == 0 && user != null) {
            String q = "q" + user.get("qid") + "x" + System.nanoTime();
            sessions.put(q, key(user));
            ex.getResponseHeaders().add("Set-Cookie", "Q=" + q + "; path=/");
            ex.getResponseHeaders().add("Set-Cookie", "T=t" + md5(q) + "; path=/");
            Map<String, String> shown = new LinkedHashMap<String, String>(user);
            shown.remove("password");
            shown.remove("key");
            body.put("user", shown);
        }
        StandInServer.sendJson(ex, new Gson().toJson(body));
    }

    private Map<String, String> create(String key, String passwordMd5) {
        Map<String, String> user = new LinkedHashMap<String, String>();
        String qid = String.valueOf(++lastQid);
        user.put("qid", qid);
        // A bound or phone account starts with a shadow name the app asks the user to change.
        user.put("username", key.contains(":") || key.matches("\\d+") ? "360U" + qid : key);
        user.put("head_pic", "");
        user.put("head_flag", "0");
        user.put("loginemail", "");
        user.put("nickname", "");
        user.put("password", passwordMd5);
        user.put("key", key);
        accounts.put(key, user);
        return user;
    }

    private boolean taken(String name) {
        for (Map<String, String> u : accounts.values()) {
            if (u.get("username").equals(name)) return true;
        }
        return false;
    }

    private static String key(Map<String, String> user) {
        return user.get("key");
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    /** The app sends the register password Base64-encoded (CommonUtils.encode). */
    private static String decode(String s) {
        return s == null ? "" : new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
