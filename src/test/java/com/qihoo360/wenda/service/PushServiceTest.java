/*
 * Runs PushService against the local push and HTTP servers. While the pull switch is off, the
 * queued answer stays unacked. Once the switch is on, the answer is delivered and acknowledged,
 * saved in the user's message file and broadcast to a registered listener. The same record is then
 * fed straight into MsgPushManager, showing that a repeated id is neither broadcast again nor
 * counted twice in its session.
 */
package com.qihoo360.wenda.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.client.MsgType;
import com.qihoo360.wenda.common.FileStorage;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.push.MiopClient;
import com.qihoo360.wenda.push.PushConnectionTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.qihoo360.wenda.TestSupport;

import standin.PushServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private StandInServer http;
    private PushServer push;

    @Before
    public void startServers() throws Exception {
        http = TestSupport.startServer();
        push = new PushServer(MiopClient.PORT).start();
    }

    @After
    public void stopServers() throws Exception {
        push.stop();
        TestSupport.stopServer(http);
    }

    /** Nothing is delivered while the push switch is off; once on, a new answer pushed to the logged-in user is acked, kept in <uid>_wdmsg.dz and broadcast once. */
    @Test
    public void pushedAnswerIsStoredBroadcastOnceAndAcked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<MsgType> heard = Collections.synchronizedList(new ArrayList<MsgType>());
        // heard collects every MsgType that the registered receiver hands to this listener, in
        // arrival order.
        new MsgReceiverRegistry(new ClientOptions()).register(app, new MsgListener() {
            @Override
            public boolean onMessage(MsgType type) {
                return heard.add(type);
            }
        });
        ApiClient.setQid("1001");
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        // Flat name/value pairs are copied into a LinkedHashMap, so the pushed message keeps this
        // field order.
        String[] fields = { "asker_userid", "1001", "ask_id", "7", "asker_username", "u1001", "ask_title", "Why?",
                "ask_create_time", "1700000000", "answer_id", "9", "msg_count", "1", "last_msgtype", "1",
                "last_msgcontent", "Because.", "last_msgtime", "1700000100" };
        for (int i = 0; i < fields.length; i += 2) msg.put(fields[i], fields[i + 1]);
        // Queued before any service exists; the server holds it unacked. The returned id is reused
        // later to build a duplicate.
        long id = push.push("1001", msg);
        ApiClient.setPullSwitch(false);
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        // Fifty rounds of idling plus a 20 ms sleep give the service about a second to connect if
        // it were going to. The unacked count of 1 then shows it did not.
        for (int i = 0; i < 50; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        assertEquals("switched off: no connection", 1, push.unacked("1001").size());
        ApiClient.setPullSwitch(true);
        // A second service is started after the switch turns on; its controller is kept so it can
        // be destroyed at the end.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        PushConnectionTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return heard.size() == 1 && push.unacked("1001").isEmpty();
            }
        });
        assertEquals(MsgType.MSG_TYPE_NEW_ANS, heard.get(0));
        // The file uses the client's field name lastMsgContent rather than the pushed
        // last_msgcontent. That shows the record was parsed and written again, not saved raw.
        assertTrue(new FileStorage(app).readFile("1001_wdmsg.dz").contains("\"lastMsgContent\":\"Because.\""));

        // Wraps the same message and id in an id/ver/type/msg envelope and passes it straight to
        // OnMessageArrived, as a redelivery would arrive.
        Map<String, Object> again = new LinkedHashMap<String, Object>();
        again.put("id", String.valueOf(id));
        again.put("ver", "1");
        again.put("type", "ask");
        again.put("msg", msg);
        MsgPushManager.getInstance(app).OnMessageArrived(id, new Gson().toJson(again));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one broadcast, and session "7" still counts one message, so the repeated id was
        // dropped.
        assertEquals(1, heard.size());
        assertEquals(1, MsgPushManager.getInstance(app).getMsgManager().getSession("7").getTotalCount());
        service.destroy();
    }
}
