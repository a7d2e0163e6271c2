/*
 * Stand-in for the account library's user centre (passport.accounts.example/api.php), not the real
 * service: it decrypts the DES form field "parad" with the crypt key of the app named in "from",
 * dispatches on "method" and answers from the accounts it holds in memory. Q/T go out both as
 * cookies and in the body. A captcha is asked for after a failed password; SMS codes are not sent
 * anywhere, the phone side reads them with smsCodeOf().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class PassportApi implements HttpHandler {

    /** The crypt key of each app (from) the code names. */
    private static final Map<String, String> CRYPT_KEYS = new HashMap<String, String>();
    static {
        CRYPT_KEYS.put("your_client_auth_from", "your_crypt_key");
        CRYPT_KEYS.put("YOUR_CLIENT_AUTH_FROM", "YOUR_CLIENT_CRYPT_KEY");
        CRYPT_KEYS.put("YOUR_APP_ID", "YOUR_CRYPT_KEY");
    }

    static class User {
        String qid, account, pwd, nickname, q, t, mobile = "", headPic = "";
        boolean active = true;
        int failures;
    }

    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
    private static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
    private static final Map<String, String> SMS_CODES = new HashMap<String, String>();
    /** randCode of an uplink register SMS -> {mobile, password MD5}. */
    private static final Map<String, String[]> UPLINK = new HashMap<String, String[]>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextQid = 10001;
    private static String lastCaptcha;

    /** The code the last SMS to this phone would carry. */
    public static synchronized String smsCodeOf(String phone) {
        return SMS_CODES.get(phone);
    }

    /** The carrier hands over an SMS sent to the uplink number: MD5(password)##randCode##from##no. */
    public static synchronized void receiveSms(String mobile, String text) {
        String[] f = text.split("##");
        if (f.length == 4) UPLINK.put(f[1], new String[] {mobile, f[0]});
    }

    /** What the last captcha image shows. */
    public static synchronized String lastCaptchaAnswer() {
        return lastCaptcha;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = StandInServer.params(ex);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            file = multipart(StandInServer.body(ex), type.substring(type.indexOf("boundary=") + 9), form);
        }
        String key = CRYPT_KEYS.get(form.get("from"));
        Map<String, String> p = new LinkedHashMap<String, String>();
        if (key == null || form.get("parad") == null) {
            StandInServer.sendJson(ex, "{\"errno\":1001,\"errmsg\":\"unknown app\"}");
            return;
        }
        StandInServer.parse(decrypt(form.get("parad"), key), p);
        Map<String, String> cookies = new HashMap<String, String>();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) StandInServer.parse(cookie.replace("; ", "&"), cookies);
        synchronized (PassportApi.class) {
            dispatch(ex, p.get("method"), p, cookies, file);
        }
    }

    private void dispatch(HttpExchange ex, String method, Map<String, String> p, Map<String, String> cookies,
            byte[] file) throws IOException {
        if ("UserIntf.getCaptcha".equals(method)) {
            String sc = hex(8), code = String.valueOf(1000 + RANDOM.nextInt(9000));
            CAPTCHAS.put(sc, code);
            lastCaptcha = code;
            ex.getResponseHeaders().set("sc", sc);
            StandInServer.send(ex, 200, "image/png", image(code));
        } else if ("UserIntf.login".equals(method)) {
            User u = USERS.get(p.get("username"));
            if (u == null) {
                error(ex, 1036, "帐号不存在");
            } else if (u.failures > 0 && !"1".equals(p.get("ignore_captcha")) && captchaFails(ex, p)) {
                return;
            } else if (!u.pwd.equals(p.get("password"))) {
                u.failures++;
                error(ex, 1037, "密码错误");
            } else if (!u.active) {
                StandInServer.sendJson(ex, "{\"errno\":20000,\"errmsg\":\"帐号未激活\",\"errDetail\":{\"loginEmail\":"
                        + str(u.account) + ",\"mailHostUrl\":" + str(mailHost(u.account)) + "}}");
            } else {
                u.failures = 0;
                sendUser(ex, login(u), "user");
            }
        } else if ("CommonAccount.register".equals(method)) {
            String account = p.get("account");
            boolean mobile = "2".equals(p.get("type"));
            if (USERS.containsKey(account)) {
                error(ex, 1106, "帐号已被注册");
            } else if (mobile && (p.get("smscode") == null || !p.get("smscode").equals(SMS_CODES.get(account)))) {
                error(ex, 1351, "短信验证码错误");
            } else if (p.get("sc") != null && captchaFails(ex, p)) {
                return;
            } else {
                User u = newUser(account, p.get("password"), mobile);
                u.nickname = p.get("userName") != null ? p.get("userName") : account;
                u.active = !"1".equals(p.get("is_need_active"));
                SMS_CODES.remove(account);
                if (!u.active) {
                    StandInServer.sendJson(ex, "{\"errno\":0,\"mailHostUrl\":" + str(mailHost(account)) + "}");
                } else {
                    sendUser(ex, login(u), "data");
                }
            }
        } else if ("CommonAccount.sendSmsCode".equals(method)) {
            String phone = p.get("account");
            if (phone == null || !phone.matches("1\\d{10}")) {
                error(ex, 1350, "手机号码错误");
            } else {
                SMS_CODES.put(phone, String.valueOf(100000 + RANDOM.nextInt(900000)));
                StandInServer.sendJson(ex, "{\"errno\":0,\"errmsg\":\"\"}");
            }
        } else if ("UserIntf.getUserInfo".equals(method)) {
            User u = byToken(cookies);
            if (u == null) {
                error(ex, 1042, "登录已失效");
            } else {
                sendUser(ex, u, "data");
            }
        } else if ("CommonAccount.checkMobileSmsReg".equals(method)) {
            String[] sms = UPLINK.remove(p.get("randCode"));
            if (sms == null) {
                StandInServer.sendJson(ex, "{\"errno\":0,\"data\":{\"isregsucc\":\"no\",\"errno\":1020302,\"errmsg\":\"\"}}");
            } else {
                User u = USERS.containsKey(sms[0]) ? USERS.get(sms[0]) : newUser(sms[0], sms[1], true);
                login(u);
                StandInServer.sendJson(ex, "{\"errno\":0,\"data\":{\"isregsucc\":\"yes\",\"mobile\":" + str(u.mobile)
                        + ",\"qid\":" + str(u.qid) + ",\"q\":" + str(u.q) + ",\"t\":" + str(u.t) + "}}");
            }
        } else if ("CommonAccount.modifyAccountPwd".equals(method)) {
            User u = USERS.get(p.get("account"));
            if (u == null || !u.pwd.equals(p.get("oldpwd"))) {
                error(ex, 1037, "密码错误");
            } else {
                u.pwd = p.get("newpwd");
                sendUser(ex, login(u), "data");
            }
        } else if ("UserIntf.modifyUserHeadShot".equals(method)) {
            User u = byToken(cookies);
            if (u == null || file == null) {
                error(ex, 1042, "登录已失效");
            } else {
                // The uploaded bytes are not kept; only their length goes into the returned
                // picture address. A real user centre stores the new head picture.
                u.headPic = "http://" + ex.getRequestHeaders().getFirst("Host") + "/head/" + u.qid + "_" + file.length + ".png";
                StandInServer.sendJson(ex, "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"head_shot\":" + str(u.headPic) + "}}");
            }
        } else if ("UserIntf.modifyNickName".equals(method)) {
            User u = byToken(cookies);
            if (u == null) {
                error(ex, 1042, "登录已失效");
            } else {
                u.nickname = p.get("nickname");
                StandInServer.sendJson(ex, "{\"errno\":0,\"errmsg\":\"\"}");
            }
        } else if ("CommonAccount.sendActiveEmail".equals(method)) {
            User u = USERS.get(p.get("account"));
            if (u == null || u.active) {
                error(ex, 1036, "帐号不存在或已激活");
            } else {
                // Only answers errno 0: no mail is sent and the account is never activated.
                // Nothing in this stub sets active back to true, so an account registered with
                // is_need_active=1 can never log in here.
                StandInServer.sendJson(ex, "{\"errno\":0,\"errmsg\":\"\"}");
            }
        } else if ("CommonAccount.checkMobileApp".equals(method)) {
            StringBuilder sb = new StringBuilder("{\"errno\":0,\"errmsg\":\"\",\"data\":{");
            Matcher m = Pattern.compile("\"id\":(-?\\d+)").matcher(String.valueOf(p.get("authPkgs")));
            for (int i = 0; m.find(); i++) {
                sb.append(i > 0 ? "," : "").append("\"").append(i).append("\":{\"id\":").append(m.group(1))
                        .append(",\"flags\":15,\"values\":0,\"body\":\"\"}");
            }
            StandInServer.sendJson(ex, sb.append("}}").toString());
        } else {
            error(ex, 1000, "unknown method " + method);
        }
    }

    /** Sends 5010 when no captcha came, 5011 when it is wrong; a captcha serves once. */
    private static boolean captchaFails(HttpExchange ex, Map<String, String> p) throws IOException {
        String expected = p.get("sc") == null ? null : CAPTCHAS.remove(p.get("sc"));
        if (p.get("sc") == null) {
            error(ex, 5010, "请输入验证码");
        } else if (expected == null || !expected.equals(p.get("uc"))) {
            error(ex, 5011, "验证码错误");
        } else {
            return false;
        }
        return true;
    }

    private static User newUser(String account, String pwd, boolean mobile) {
        User u = new User();
        u.qid = String.valueOf(nextQid++);
        u.account = account;
        u.nickname = account;
        u.pwd = pwd;
        u.mobile = mobile ? account : "";
        USERS.put(account, u);
        return u;
    }

    /** Puts the text fields into form and returns the file part. */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> form) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find()) continue;
            String value = part.substring(head + 4, part.length() - 2);
            if (part.substring(0, head).contains("filename=")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static User login(User u) {
        u.q = "u" + u.qid + hex(8);
        u.t = hex(16);
        return u;
    }

    private static User byToken(Map<String, String> cookies) {
        for (User u : USERS.values()) {
            if (u.q != null && u.q.equals(cookies.get("Q")) && u.t.equals(cookies.get("T"))) return u;
        }
        return null;
    }

    private static void sendUser(HttpExchange ex, User u, String field) throws IOException {
        ex.getResponseHeaders().add("Set-Cookie", "Q=" + u.q + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "T=" + u.t + "; Path=/");
        boolean email = u.account.contains("@");
        StandInServer.sendJson(ex, "{\"errno\":0,\"errmsg\":\"\",\"" + field + "\":{\"qid\":" + str(u.qid)
                + ",\"username\":" + str(u.account) + ",\"loginemail\":" + str(email ? u.account : "")
                + ",\"nickname\":" + str(u.nickname) + ",\"q\":" + str(u.q) + ",\"t\":" + str(u.t)
                + ",\"headFlag\":" + (u.headPic.isEmpty() ? 0 : 1) + ",\"headPic\":" + str(u.headPic) + ",\"secemail\":\"\",\"secmobile\":{\"zone\":\"86\",\"number\":"
                + str(u.mobile) + "}}}");
    }

    private static void error(HttpExchange ex, int errno, String msg) throws IOException {
        StandInServer.sendJson(ex, "{\"errno\":" + errno + ",\"errmsg\":" + str(msg) + "}");
    }

    private static String mailHost(String email) {
        return "http://mail." + email.substring(email.indexOf('@') + 1);
    }

    private static String str(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String decrypt(String base64, String key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] image(String code) throws IOException {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(java.awt.Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
