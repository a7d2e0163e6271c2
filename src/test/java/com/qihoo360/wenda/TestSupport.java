/*
 * Test helpers for Robolectric tests. startServer and stopServer bracket a test and reset the
 * app's static singletons at both ends, so that no state crosses between tests. call and field
 * talk to the server directly and read its JSON replies, while await and idle drive the main
 * looper so that the app's posted work completes.
 */
package com.qihoo360.wenda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.qihoo360.wenda.client.MsgPushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Starts the stand-in server for a test and waits for the app's background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The stand-in on a free port, with wenda.server pointing the app at it, on a device that is on
     * WiFi with its storage mounted (Robolectric's defaults have neither).
     */
    public static StandInServer startServer() throws IOException {
        // Cleared before anything else so that the new test's app does not reuse preferences bound
        // to a previous one.
        forgetSingletons();
        StandInServer server = new StandInServer(0).start();
        System.setProperty("wenda.server", server.url());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name too, so code that reads getTypeName sees WIFI as well as getType.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs any work the setup may have posted to the main looper.
        idle();
        return server;
    }

    public static void stopServer(StandInServer server) {
        server.stop();
        System.clearProperty("wenda.server");
        forgetSingletons();
    }

    /** The app keeps its preferences and push manager in statics that would outlive a test's app. */
    private static void forgetSingletons() {
        Class<?> prefs = ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "com.qihoo360.wenda.common.http.SharedPrefsHelper");
        ReflectionHelpers.setStaticField(prefs, "prefs", null);
        ReflectionHelpers.setStaticField(prefs, "editor", null);
        ReflectionHelpers.setStaticField(MsgPushManager.class, "instance", null);
    }

    /** Calls the stand-in directly, as another client would, and returns its reply. */
    public static String call(StandInServer server, String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(server.url()).append('/').append(path).append('?');
        // params are key, value pairs, and only the values are URL-encoded; a trailing & is left,
        // so ("a", "x", "1 2") gives url/a?x=1+2&.
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        try (InputStream in = new URL(url.toString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // \A matches only at the start of input, so next returns the whole reply as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The first value of the string field key in a reply, or null. */
    public static String field(String json, String key) {
        // The key goes into the regex unescaped, and the value must be word characters only. For
        // {"id":"a1"} and id it returns a1, while a lone value such as a-b matches nothing and
        // gives null.
        Matcher m = Pattern.compile("\"" + key + "\":\"(\\w*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Runs the main looper until the condition holds, for at most fifteen seconds. */
    public static void await(BooleanSupplier done) {
        // 750 rounds of 20 ms; on timeout it returns without failing, so callers must assert the
        // condition themselves.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
