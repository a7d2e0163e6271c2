/*
 * Checks the push kernel end to end against a local push server listening on the client's port. It
 * connects as user 1001 and receives one pushed record, which the server then sees acknowledged.
 * When the server drops the connection it notices; a record pushed meanwhile arrives once it
 * reconnects. Setup starts an HTTP server, the push server and the preferences, and teardown
 * undoes them. The static await helper is shared with PushServiceTest.
 */
package com.qihoo360.wenda.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.qihoo360.wenda.TestSupport;

import standin.PushServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    private StandInServer http;
    private PushServer push;

    @Before
    public void startServers() throws Exception {
        http = TestSupport.startServer();
        push = new PushServer(MiopClient.PORT).start();
        // Preferences must be ready before connecting, because the address list fetched during
        // connect is stored there and read back below.
        PreferencesInfo.getInstance().initPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() throws Exception {
        PreferencesInfo.getInstance().destroyPre();
        push.stop();
        TestSupport.stopServer(http);
    }

    /** List fetched through wenda.server, login as qid@app, record delivered and acked, reconnect after a drop. */
    @Test
    public void pushedRecordsArriveAreAckedAndTheConnectionComesBack() throws Exception {
        // The listener may run on a thread other than the one polling the list, so the list is
        // synchronized.
        final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
        final WendaPushKernel kernel = new WendaPushKernel(new WendaPushKernel.PushMsgListener() {
            @Override
            public void OnMessageArrived(long msgid, String body) {
                bodies.add(body);
            }
        });
        assertTrue(kernel.ConnectToPushServer("1001", "360wenda_app"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return kernel.IsConnect();
            }
        });
        // With only local servers, the stored address list holds just the loopback address.
        assertEquals("[127.0.0.1]", PreferencesInfo.getInstance().getIPData().toString());

        push.push("1001", Collections.<String, Object>singletonMap("ask_id", "7"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both halves are needed: the listener saw the record, and the server has nothing
                // left unacked for 1001, so the client acknowledged it.
                return bodies.size() == 1 && push.unacked("1001").isEmpty();
            }
        });
        assertTrue(bodies.get(0), bodies.get(0).contains("\"ask_id\":\"7\""));

        push.drop("1001");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !kernel.IsConnect();
            }
        });
        // Pushed while the client is disconnected, so the server keeps it until the client comes
        // back.
        push.push("1001", Collections.<String, Object>singletonMap("ask_id", "8"));
        // Advances the main looper's clock by 30 seconds so any delayed reconnect posted there
        // runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return bodies.size() == 2 && push.unacked("1001").isEmpty();
            }
        });
        kernel.DisConnectToServer();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about five seconds in all, running pending
     * main-looper tasks each round. The final assertTrue calls the condition once more, so a
     * timeout fails the test; conditions must tolerate that extra call.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
