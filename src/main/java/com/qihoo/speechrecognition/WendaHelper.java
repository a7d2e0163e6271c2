/*
 * Static helpers for a question-and-answer client with speech recognition. The parseX methods turn
 * JSON into response models through WendaResponse.deserialize, and the buildXRequest methods fill
 * a new HttpRequest with a relative endpoint path and an ordered list of name-value parameters.
 * URL signing is a chain: canonicalizeResource produces the resource string, generateUrlSign
 * prefixes method and date, and hmacSha1 computes the signature. The other helpers cover device
 * and app info, image handling (getImageRotation reads EXIF, rotateBitmap applies it), storage
 * paths and view lookup. buildUpdateRequest and dpToPx read the process-wide context from
 * GlobalContext.getInstance(), so it must be set before they run.
 */
package com.qihoo.speechrecognition;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.model.AnswerListResponse;
import com.qihoo360.wenda.model.ChatRecordResponse;
import com.qihoo360.wenda.response.QuestionCardResponse;
import com.qihoo360.wenda.model.QuestionDetailResponse;
import com.qihoo360.wenda.response.SpecialistResponse;
import com.qihoo360.wenda.response.UpdateResponse;
import com.qihoo360.wenda.model.UserInfoResponse;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.utils.CommentKey;
import com.qihoo360.wenda.ui.utils.DetailKey;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.IntentKey;
import com.qihoo360.wenda.ui.utils.ListKey;
import com.qihoo360.wenda.ui.utils.PushKey;
import com.qihoo360.wenda.ui.utils.QuestionKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;

public class WendaHelper {
    /**
     * An instance field, although every method in the class is static; none of the methods here
     * read it.
     */
    public boolean enabled = false;

    public static void warnDeprecatedAttr(String attr, String explain) {
        String message = "You're using the deprecated " + attr +
                " attr, please switch over to " + explain;
    }

    //hide some character for display
    public static String maskString(String str) {

        // Keeps the first character and replaces the rest with a capped run of asterisks. "abc"
        // becomes "a***", and "abcdefghij" becomes "a******" because the remaining count 9 is
        // clamped to 5. A single character becomes "**", an empty string comes back unchanged, and
        // null throws at str.length().
        String result = str;
        int length = str.length();
        if (length > 0) {
            if (length < 2) {
                result = "**";
            } else {
                result = str.substring(0,1);
                length--;
                if(length > 5) {
                    length = 5;
                }
                // The bound is inclusive, so one more asterisk is written than the clamped count,
                // giving 2 to 6 stars in all.
                for(int loopControl=0; loopControl<=length; loopControl++) {
                    result+="*";
                }
            }
        }
        return result;
    }

    /**
     * Like every parseX helper below, this only picks the target class; the handling of malformed
     * or empty JSON is decided inside WendaResponse.deserialize.
     */
    public static QuestionDetailResponse parseQuestionDetail(String json) {
        return WendaResponse.deserialize(json,  QuestionDetailResponse.class);
    }

    /**
     * MD5处理
     */
    public static String md5(String str) {
        // Stays empty if MessageDigest fails, so callers get "" rather than an exception.
        String result = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md.update(str.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            // Each signed byte is lifted into 0..255 and padded to two hex digits, so the result
            // is always 32 lowercase hex characters; byte -1 becomes 255, written "ff", and byte
            // 10 is written "0a".
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static QuestionCardResponse parseQuestionCard(String json) {
        return WendaResponse.deserialize(json,  QuestionCardResponse.class);
    }

    public static String bitmapToBase64(Bitmap bitmap) {

        // A null bitmap skips the try body entirely and yields the empty string.
        String result = "";
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {

                baos = new ByteArrayOutputStream();

                // Compresses to JPEG at quality 100, so any alpha channel is lost in the output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still returns the written bytes after close, because closing a
                // ByteArrayOutputStream has no effect.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
                // string contains line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Repeats flush and close on the same stream; for a ByteArrayOutputStream this is
            // harmless even after the close above.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getServerUrl()
    {
        // Default endpoint, used whenever the config file is absent or its value is rejected.
        String ret = "http://speech-server.example/voice?method=vr&nocheckmd5=1";
        File file = android.os.Environment.getExternalStorageDirectory();
        // The optional override lives in speechrec.cfg at the external storage root and is read as
        // a java.util.Properties file.
        String configFile = file.getPath()+"/speechrec.cfg";
        try {
            FileInputStream in = new FileInputStream(configFile);

            Properties properties = new Properties();

            properties.load(in);

            String url = properties.getProperty("server_url");

            // An override is accepted only if its host equals the default's host, so the file can
            // change scheme, port, path or query but not the server. A server_url that points at
            // any other host is ignored and the default kept.
            if (url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ret).getHost())) {
                ret = url;
            }

            // Logs the resulting URL even when server_url was missing or rejected, so the message
            // may show the default.
            AudioLog.d("SpeechRecognition", "use server url from config: " + ret);

        } catch (IOException e) {
            // A missing or unreadable file is not an error; the default URL is returned.
            AudioLog.d("SpeechRecognition", "Failed to open configuration file speechrec.cfg");
        }

        return ret;

    }

    public static AnswerListResponse parseAnswerList(String json) {
        return WendaResponse.deserialize(json, AnswerListResponse.class);
    }

    public static String hmacSha1(String value, String secretKeySign)
            throws SignatureException {

        try {
            // Key and message bytes both come from the platform default charset.
            SecretKeySpec key = new SecretKeySpec(secretKeySign.getBytes(),"HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte [] tmpResult = mac.doFinal(value.getBytes());

            return ByteEncoder.encode(tmpResult,false);

        } catch (Exception e) {
            // Any failure, including a null argument, is rethrown as SignatureException carrying
            // only the cause's message; the original exception is not chained.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Scans every network the system reports and returns true on the first one in
                // state CONNECTED. A missing service, a null list or any exception all end in
                // false.
                NetworkInfo[] infos = cm.getAllNetworkInfo();
                if (infos != null) {
                    for (NetworkInfo ni : infos) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static QuestionCardResponse parseEmotionQuestionList(String json)
    {
        return WendaResponse.deserialize(json, QuestionCardResponse.class);
    }

    public static SpecialistResponse parseSpecialist(String json)
    {
        return WendaResponse.deserialize(json, SpecialistResponse.class);
    }

    public static ChatRecordResponse parseChatRecord(String json)
    {
        return WendaResponse.deserialize(json, ChatRecordResponse.class);
    }

    public static UserInfoResponse parseUserInfo(String json)
    {
        return WendaResponse.deserialize(json, UserInfoResponse.class);
    }

    public static HttpRequest buildAskGetRequest(String qId, String askId, int showOnly,
                                                 String offset, int length)
    {

        // Each builder makes a fresh ClientOptions and HttpRequest; url is a relative endpoint
        // path and params keep insertion order.
        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/get";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(PushKey.key_qid.getValue(), qId));
        result.params.add(new BasicNameValuePair(PushKey.key__ask_id.getValue(), askId));
        // The only-answer flag is always sent as "false"; showOnly travels in the flag parameter
        // and length is sent as given.
        result.params.add(new BasicNameValuePair(PushKey.key_only_answer.getValue(), "false"));
        result.params.add(new BasicNameValuePair(PushKey.key_flag.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(PushKey.key_offset.getValue(), offset));
        result.params.add(new BasicNameValuePair(PushKey.key_len.getValue(), String.valueOf(length)));
        return result;
    }

    public static UpdateResponse parseUpdate(String json)
    {
        return WendaResponse.deserialize(json, UpdateResponse.class);
    }

    public static int getImageRotation(String imagePath) {
        ExifInterface exifInterface = null;
        try {
            // An unreadable file leaves exifInterface null, which turns into a rotation of 0
            // below.
            exifInterface = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(exifInterface == null) {
            return 0;
        }
        int result = 0;
        // -1 marks a missing orientation tag. Only the three pure rotation values map to degrees;
        // normal, flipped and transposed orientations all give 0.
        int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if (rotation != -1) {
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    result = 0;
                    break;

            }
        }
        return result;
    }

    /**
     * Signs method, date and url with HMAC-SHA1.
     */
    public static String generateUrlSign(String secretKey, String method , String date ,String url)
    {
        String result = null;

        // The signed string is method, a newline, then date and url joined with no separator. For
        // "GET", "Mon" and "/a?b=1" it is "GET\nMon/a?b=1", which is why url should already be
        // canonicalized.
        String signData = method+"\n"+date+url;
        AudioLog.d("UrlAuth" , "signData : " +signData);
        try {
            result = hmacSha1(signData , secretKey);
        } catch (SignatureException e) {
            // On failure the method returns null, so callers must check the sign before using it.
            AudioLog.e("UrlAuth" , "Error occured while caculating sign." );
        }

        return result;
    }


    /**
     * Canonicalized Resource: the path followed by the query parameters in reverse order.
     */
    public static String canonicalizeResource(String requestUrl)
    {
        String result = "";

        // Splits at "?" and keeps only the path and the first query segment; with "/p?x?y" the
        // trailing "y" is dropped.
        String[] split = requestUrl.split("\\?");
        result = split[0];

        // A bare trailing "?" with an empty query yields just the path, with no "?" appended.
        if (split.length > 1 && (!split[1].isEmpty()))
        {
            String params = split[1];

            String[] orderedParams = params.split("&");

            // Arrays.asList is backed by the array, so the sort below reorders the array in place
            // and the fixed size of the list is not a problem.
            List<String> orderedParamList = Arrays.asList(orderedParams);

            // Whole "name=value" strings are compared, so ordering is reverse lexicographic over
            // the pair text. For example "/p?a=1&c=3&b=2" becomes "/p?c=3&b=2&a=1".
            Collections.sort(orderedParamList,Collections.reverseOrder());

            int count=0;
            for (String s: orderedParamList)
            {
                // The first pair gets "?" and every later pair "&", rebuilding a well-formed
                // query.
                if (count == 0)
                {
                    result += "?"+s;
                }
                else
                {
                    result += "&"+s;
                }
                count++;
            }

        }

        AudioLog.d("UrlAuth" , "CanonicalizedResource : " + result);

        return result;

    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            return bitmap;
        }
        // Reduces the angle modulo 360, so 450 rotates by 90 and 360 leaves the bitmap untouched.
        // A negative value stays negative, so -90 turns the image the opposite way to 90.
        int rotationAngle = rotation % 360;
        // With no rotation, the same Bitmap instance is returned instead of a copy.
        if (rotationAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle);
            // Creates a new filtered bitmap with width and height swapped for 90 or 270. The
            // source bitmap is not recycled here, so its owner still has to release it.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return bitmap;
    }

    public static String getVersionName(Context context) {

        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields null, so callers need a null check before using the name.
            versionName = null;
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static String getMetaData(Context context, String key) {

        Object obj = null;
        String result = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Any metadata type is turned into a string with toString, so integer values come
                // back as their digits. A missing key, missing metadata or an exception all give
                // null.
                if ((obj = info.metaData.get(key)) != null) {
                    result = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDeviceId2(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String devId = telephonyManager.getDeviceId();

        // Falls back to the Wi-Fi MAC address when the telephony id is null or empty. The result
        // can still be null or empty if that lookup also returns nothing.
        if (TextUtils.isEmpty(devId)) { 
            WifiManager mWifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = mWifi.getConnectionInfo();
            devId = wifiInfo.getMacAddress();
        }
        return devId;
    }


    public static HttpRequest buildUserAskListRequest(String qId, int showOnly, String offset, int length)
    {
        final HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "user/asklist";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(ListKey.KEY_QID.getValue(), qId));
        result.params.add(new BasicNameValuePair(ListKey.KEY_FLAG.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(ListKey.KEY_OFFSET.getValue(), offset));
        // The len parameter is sent as 21 on every call, regardless of the length argument.
        result.params.add(new BasicNameValuePair(ListKey.KEY_LEN.getValue(), String.valueOf(21)));
        return result;
    }

    public static HttpRequest buildUserAnswerListRequest(String qId, int showOnly, String offset, int length)
    {
        final HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "user/answerlist";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(ListKey.KEY_QID.getValue(), qId));
        result.params.add(new BasicNameValuePair(ListKey.KEY_FLAG.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(ListKey.KEY_OFFSET.getValue(), offset));
        // Sends len as 21 on every call, just as buildUserAskListRequest does.
        result.params.add(new BasicNameValuePair(ListKey.KEY_LEN.getValue(), String.valueOf(21)));
        return result;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media, a removed card and every other state return
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static HttpRequest buildHotListRequest(String qId, int showOnly, String offset, int length)
    {
        final HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/hotlist";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(CommentKey.KEY_QID.getValue(), qId));
        // The cid parameter is sent as "13" and len as 11, regardless of the length argument.
        result.params.add(new BasicNameValuePair(CommentKey.KEY_CID.getValue(), "13"));
        result.params.add(new BasicNameValuePair(CommentKey.KEY_FLAG.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(CommentKey.KEY_OFFSET.getValue(), offset));
        result.params.add(new BasicNameValuePair(CommentKey.KEY_LEN.getValue(), String.valueOf(11)));
        return result;
    }

    public static String getAppDataDir() {
        // A hidden ".askapp" folder under the external storage root. The trailing separator lets
        // getImageDir and getUpdateDir just append a subfolder name.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.askapp" + File.separator;
    }

    public static String getImageDir() {
        return getAppDataDir() + "image/";
    }

    public static String getUpdateDir() {
        return getAppDataDir() + "update/";
    }

    public static HttpRequest buildAskListRequest(String qId, int showOnly, String offset, int length)
    {
        final HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/asklist";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(DetailKey.KEY_QID.getValue(), qId));
        // This request sends the same fixed cid "13" and len 11 as buildHotListRequest, but takes
        // its keys from DetailKey.
        result.params.add(new BasicNameValuePair(DetailKey.KEY_CID.getValue(), "13"));
        result.params.add(new BasicNameValuePair(DetailKey.KEY_FLAG.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(DetailKey.KEY_OFFSET.getValue(), offset));
        result.params.add(new BasicNameValuePair(DetailKey.KEY_LEN.getValue(), String.valueOf(11)));
        return result;
    }

    public static HttpRequest buildUserAnswerListWithMeRequest(String qId, String qIdMe, int showOnly, String offset, int length)
    {
        final HttpRequest result = new HttpRequest(new ClientOptions());
        // Uses the same endpoint as buildUserAnswerListRequest but takes its keys from QuestionKey
        // and adds the second id, the fixed cid and len 11.
        result.url = "user/answerlist";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_QID.getValue(), qId));
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_QID_ME.getValue(), qIdMe));
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_CID.getValue(), "13"));
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_FLAG.getValue(), String.valueOf(showOnly)));
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_OFFSET.getValue(), offset));
        result.params.add(new BasicNameValuePair(QuestionKey.KEY_LEN.getValue(), String.valueOf(11)));
        return result;
    }


    /**
     * Returns a random number from 100 to 998; min and max are not used.
     */
    public static int randomNumber(int min, int max) {
        int result = 100;
        try {
            Random rand = new Random();
            // nextInt(899) gives 0 to 898, and adding 100 moves that to 100 to 998. A new Random
            // is created on every call.
            result = rand.nextInt(899) + 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static HttpRequest buildAgreeAskRequest(String qId, String askId)
    {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/agreeask";
        result.params = new ArrayList<>();
        // From here on, the builders use literal parameter names instead of the enum-based keys
        // used above.
        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("ask_id", askId));

        return result;
    }

    public static HttpRequest buildAnswerRequest(String qId, String askId, String content)
    {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/answer";
        result.params = new ArrayList<>();

        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("ask_id", askId));
        result.params.add(new BasicNameValuePair("content", content));

        return result;
    }

    public static HttpRequest buildChatDetailsRequest(String qId , String askId ,String ansId)
    {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/getchatdetails";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("ask_id", askId));
        result.params.add(new BasicNameValuePair("ans_id", ansId));

        return result;
    }



    public static HttpRequest buildAppendRequest(String qId, String askId,
                                                 String ansId, int type , String key ,String content)
    {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/append";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("ask_id", askId));
        result.params.add(new BasicNameValuePair("ans_id", ansId));
        result.params.add(new BasicNameValuePair("type", String.valueOf(type)));
        // Only the key parameter's name comes from IntentKey; the other names are literals.
        result.params.add(new BasicNameValuePair(IntentKey.KEY_KEY.getValue(), key));
        result.params.add(new BasicNameValuePair("content", content));
        return result;
    }

    public static HttpRequest buildChooseBestAnswerRequest(String qId , String askId, String ansId) {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "ask/chosebestans";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("ask_id", askId));
        result.params.add(new BasicNameValuePair("ans_id", ansId));
        return result;
    }

    public static HttpRequest buildUserProfileRequest(String qId)
    {

        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "user/profile";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair("qid", qId));
        return result;
    }


    public static HttpRequest buildAnswerListByStatusRequest(String qId , int status)
    {
        HttpRequest result = new HttpRequest(new ClientOptions());
        result.url = "user/ansListByAnsStatus";
        result.params = new ArrayList<>();
        result.params.add(new BasicNameValuePair("qid", qId));
        result.params.add(new BasicNameValuePair("status", String.valueOf(status)));
        // Paging is fixed to start 0 and len 2, so at most two answers are requested for the given
        // status.
        result.params.add(new BasicNameValuePair("start", "0"));
        result.params.add(new BasicNameValuePair("len", "2"));

        return result;
    }


    public static DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics;
    }

    public static HttpRequest buildUpdateRequest() {
        ClientOptions options = new ClientOptions();

        HttpRequest result = new HttpRequest(options);
        result.url = "misc/update";
        result.params = new ArrayList<>();
        //resolution e.g.:"480x800"
        String res = getDisplayMetrics2(GlobalContext.getInstance()).widthPixels+"x"+
                getDisplayMetrics2(GlobalContext.getInstance()).heightPixels;
        // Width comes first, then height, in the current orientation's pixels.
        result.params.add(new BasicNameValuePair("resolution", res));
        //os_version e.g.:"2.2"
        String osVer = android.os.Build.VERSION.RELEASE;
        result.params.add(new BasicNameValuePair("os_version", osVer));

        //network_type 4:WiFi 3:3G 2:2G 1:WAP
        int networkType = 0;
        // Needs GlobalContext to be initialised; the connectivity and telephony lookups below go
        // through it.
        Context mContext = GlobalContext.getInstance();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active or connected network, networkType stays 0 and is reported as "Other".
        if (netInfo != null && netInfo.isConnected()) {
            String typeName = netInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                networkType = 4;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                // A non-empty default proxy host on a mobile link is treated as WAP and gets code
                // 1, which is later reported as "2G".
                String proxyHost = Proxy.getDefaultHost();
                boolean proxyMode = TextUtils.isEmpty(proxyHost) ? false : true;
                if (proxyMode) {// WAP
                    networkType = 1;
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkClass;
                    // Every listed 3G technology and LTE give class 1, reported as "3G"; the older
                    // types and any unknown or newer type give class 0, reported as "2G".
                    switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkClass = 0;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkClass = 1;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkClass = 1;
                        break;
                    default:
                        networkClass = 0;
                        break;
                    }
                    networkType = networkClass != 0 ? 3 : 2;// 3G or 2G
                }
            } else {
                networkType = 0;
            }
        }
        String networkTypeName;
        // Codes 1 and 2 collapse to the same "2G" label, so WAP and plain 2G are not told apart in
        // the request.
        switch (networkType) {
        case 1:
        case 2:
            networkTypeName = "2G";
            break;
        case 3:
            networkTypeName = "3G";
            break;
        case 4:
            networkTypeName = "WIFI";
            break;
        default:
            networkTypeName = "Other";
            break;
        }
        result.params.add(new BasicNameValuePair("network_type", networkTypeName));

        //operator e.g.:"CMCC"
        String provider;
        // The operator label is chosen by matching fixed prefixes of the subscriber id; any
        // unmatched prefix becomes "Other".
        String subscriberId = ((TelephonyManager) GlobalContext.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // A null or empty subscriber id, for example with no SIM, also becomes "Other".
        if (!TextUtils.isEmpty(subscriberId)) {
            if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002")
                    || subscriberId.startsWith("46007")) {
                provider = "CMCC";
            } else if (subscriberId.startsWith("46001")) {
                provider = "ChinaUnicom";
            } else if (subscriberId.startsWith("46003")) {
                provider = "ChinaNet";
            } else {
                provider = "Other";
            }
        } else {
            provider = "Other";
        }
        result.params.add(new BasicNameValuePair("operator", provider));

        //apk_from: CHANNEL meta-data, "C_000" if missing
        String apkFrom = WendaHelper.getMetaData(GlobalContext.getInstance(), "CHANNEL");
        // Uses the CHANNEL metadata string and falls back to "C_000" only when getMetaData returns
        // null.
        if (apkFrom == null) {
            apkFrom = "C_000";
        }
        result.params.add(new BasicNameValuePair("apk_from", apkFrom));

        return result;

    }

    public static int dpToPx(float dp) {
        float density = GlobalContext.getInstance().getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast, which rounds half up for positive values. For example, 3dp
        // at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px. Negative results are truncated toward
        // zero.
        return (int) (dp * density + 0.5);
    }

    public static ArrayList<View> findViewsByTag(ViewGroup root, String label) {
        ArrayList<View> voices = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = root.getChildAt(i);

            // Recurses depth-first, so a group's matching descendants are added before the group
            // itself. The root passed in is never tested.
            if (child instanceof ViewGroup) {
                voices.addAll(WendaHelper.findViewsByTag((ViewGroup) child, label));
            }

            final Object tagObj = child.getTag();
            // Compares with the tag's equals, so only a String tag whose text equals label
            // matches; views with no tag are skipped.
            if (tagObj != null && tagObj.equals(label)) {
                voices.add(child);
            }
        }
        return voices;
    }

}
