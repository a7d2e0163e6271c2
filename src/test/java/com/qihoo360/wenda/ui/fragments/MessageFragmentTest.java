/*
 * Checks MainActivity's messages tab, opened on page 2 through createIntentWithFlag(2), together
 * with the push path that feeds it. Each test starts a StandInServer and a PushServer on
 * MiopClient.PORT and links them by giving the push server to wenda. Afterwards it restores the
 * default time zone, disconnects MsgPushManager, and only then stops the push server. Other users'
 * actions go through call. hour sets the local clock by choosing a GMT offset, which the
 * notification rules depend on. Assertions cover list rows, the tab badge, notifications and the
 * intents rows start.
 */
package com.qihoo360.wenda.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.client.AskSession;
import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.client.MsgType;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.push.MiopClient;
import com.qihoo360.wenda.service.PushService;
import com.qihoo360.wenda.ui.activitys.ChatActivity;
import com.qihoo360.wenda.ui.activitys.MainActivity;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsForSsoActivity;
import com.qihoo360.wenda.ui.adapter.MainPagerAdapter;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PushServer;
import standin.StandInServer;

/** The messages tab of MainActivity against the stand-in Q&A and push servers. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private StandInServer http;
    private PushServer push;
    /**
     * Saved when the test object is built and restored in stopServers, because hour changes the
     * JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServers() throws Exception {
        http = TestSupport.startServer();
        push = new PushServer(MiopClient.PORT).start();
        // The HTTP server is handed the push server so actions made through it can reach the app
        // by push.
        http.wenda.push = push;
        http.wenda.offerUpdate(1, false, "", new byte[0]);
    }

    @After
    public void stopServers() throws Exception {
        TimeZone.setDefault(zone);
        MsgPushManager.getInstance(RuntimeEnvironment.getApplication()).disconnect();
        push.stop();
        TestSupport.stopServer(http);
    }

    /** Sets the local clock to the given hour by choosing the time zone. */
    private static void hour(int h) {
        // offset = (h - current GMT hour + 36) % 24 - 12, always within -12..11; the +36 keeps the
        // dividend positive even at h 0 and GMT hour 23. For example, for h 12 at 05 GMT it gives
        // (12 - 5 + 36) % 24 - 12 = 19 - 12 = 7, so GMT+07:00 reads 12; minutes are unchanged.
        int offset = (h - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // %+03d writes a sign and two digits, such as +07 or -05, giving GMT+07:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Another user's call on the stand-in; returns the reply's first string field. */
    private String call(String path, String... params) throws Exception {
        // Takes the first "key":"value" pair right after "data":{, with word characters only; a
        // reply whose first data field is not such a string gives null.
        Matcher m = Pattern.compile("\"data\":\\{\"\\w+\":\"(\\w+)\"").matcher(TestSupport.call(http, path, params));
        return m.find() ? m.group(1) : null;
    }

    private static MessageFragment messages(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The tab's fragment comes from MainPagerAdapter's getFragment(2), not from the fragment
        // manager.
        return (MessageFragment) ((MainPagerAdapter) pager.getAdapter()).getFragment(2);
    }

    @Test
    public void loggedOutShowsLoginButton() {
        // An empty qid means logged out: the login button is visible and the message list is gone.
        ApiClient.setQid("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntentWithFlag(2))
                .setup().get();
        TestSupport.idle();
        View root = messages(main).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lst_message).getVisibility());
        root.findViewById(R.id.btn_login).performClick();
        // No SSO service runs here, so login goes to the add-account screen.
        assertEquals(CustomAddAccountsForSsoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** An answer to my question and the adoption of my answer come by push into the tab, badge and notification. */
    @Test
    public void pushedMessagesListBadgeNotifyAndOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Local hour 12, inside the hours when notifications are allowed.
        hour(12);
        // mine is 1001's question, theirs is 2002's, and myAnswer is 1001's answer to theirs.
        String mine = call("ask/add", "qid", "1001", "content", "Why is the sky blue?");
        String theirs = call("ask/add", "qid", "2002", "content", "Why is grass green?");
        String myAnswer = call("ask/answer", "qid", "1001", "ask_id", theirs, "content", "Chlorophyll.");
        ApiClient.setQid("1001");
        WendaAccountModel user = new WendaAccountModel();
        user.setQid("1001");
        user.setImgFlag("1");
        GlobalContext.getConfig().onLogin(user);
        // PushService is created and started by hand with start id 1 before MainActivity is built.
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntentWithFlag(2))
                .setup().get();
        MessageFragment fragment = messages(main);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.lst_message);

        // Two events for 1001: 2002 answers mine, then, a second later, adopts myAnswer; the sleep
        // gives them different second-resolution times, so their order is fixed.
        String answer = call("ask/answer", "qid", "2002", "ask_id", mine, "content", "Scattering.");
        Thread.sleep(1000); // message times are in seconds
        call("ask/chosebestans", "qid", "2002", "ans_id", myAnswer);
        TestSupport.await(() -> fragment.messageAdapter.getCount() == 2);
        assertEquals(2, fragment.messageAdapter.getCount());
        // Newest first: the adoption of my answer, then the answer to my question.
        assertEquals(theirs, fragment.messageAdapter.getMessageAt(0).getAskId());
        // The ListView gets no layout pass on its own here, so it is measured and laid out at
        // 480x800 to create the child rows read with getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("用户2002采纳了我的回答", ((TextView) list.getChildAt(0).findViewById(R.id.txt_content)).getText().toString());
        assertEquals("有1条新回答", ((TextView) list.getChildAt(1).findViewById(R.id.txt_answerNum)).getText().toString());
        // The badge is on the third child of the tabs' inner group, index 2 like the page; it
        // shows the 2 unread messages, while the notification manager holds only 1 notification.
        View tab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2);
        assertEquals("2", ((TextView) tab.findViewById(R.id.txt_tip)).getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The adopted row is rebound with image flag "0" and a missing avatar, and must drop the
        // bitmap set on its view.
        AskSession adopted = fragment.messageAdapter.getMessageAt(0);
        adopted.askerImageFlag = "0";
        adopted.askerUserImg = "/missing/avatar.png";
        ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.img_avatar);
        avatar.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        fragment.messageAdapter.getView(0, list.getChildAt(0), list);
        assertNull("a row waiting for its avatar drops the earlier one", ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        // Row 1, the answer to mine, opens QuestionDetailActivity with both the ask and the answer
        // id; row 0, the adoption, opens ChatActivity on myAnswer; position 2 starts an activity
        // with enter_type 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine, detail.getStringExtra("ask_id"));
        assertEquals(answer, detail.getStringExtra("answer_id"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(myAnswer, chat.getStringExtra("answer_id"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("enter_type", 0));

        // After theirs is deleted in the message manager and the adapter is notified, the
        // ListView's count must equal its adapter's.
        GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().deleteAsk(theirs);
        fragment.messageAdapter.notifyDataSetChanged(); // as the fragment's listener does on the delete broadcast
        assertEquals("the list is told the count after the delete", list.getAdapter().getCount(), list.getCount());
    }

    /** Notifications come between 08 and 24 h only, and never for read (127) or deleted (13) messages. */
    @Test
    public void notificationsKeepHoursAndSkipReadAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Four broadcasts in turn, each at its own local hour: read at 12, delete at 12, new
        // answer at 03 and new answer at 08; only the last may notify, so the count stays 0 for i
        // 0 to 2 and becomes 1 at i 3.
        MsgType[] types = { MsgType.MSG_TYPE_UPDATA_READED, MsgType.MSG_TYPE_UPDATA_ASK_DELETE,
                MsgType.MSG_TYPE_NEW_ANS, MsgType.MSG_TYPE_NEW_ANS };
        int[] hours = { 12, 12, 3, 8 };
        for (int i = 0; i < types.length; i++) {
            hour(hours[i]);
            Intent intent = new Intent("com.qihoo.wenda.msg.wendamsg.bc");
            // putInto writes the message type into the broadcast intent that the app listens for.
            types[i].putInto(intent);
            app.sendBroadcast(intent);
            TestSupport.idle();
            assertEquals(i == 3 ? 1 : 0, shadowOf(nm).size());
        }
        // The one notification's PendingIntent wraps an intent whose flag extra is 2.
        assertEquals(2, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()
                .getIntExtra("flag", 0));
    }
}
