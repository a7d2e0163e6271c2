/*
 * Drives the emotion section's screens under Robolectric against a fresh StandInServer per test,
 * with the app logged in as user 3001 through both ApiClient and GlobalContext's config. Tests
 * either act as another user by sending requests through GlobalContext.handleEvent (send and ask)
 * or build activities and click their views. They then check the result both on screen and by
 * querying the server again. The reply field is shared between send and the assertions after it,
 * so an assertion reading reply must follow the send whose answer it checks. Delayed list
 * refreshes are run by advancing the main looper in later.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsForSsoActivity;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionAndAnswerInfoService;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.time.Duration;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The emotion section and the expert hotline against the stand-in, logged in as 3001. */
@RunWith(RobolectricTestRunner.class)
public class EmotionSectionTest {
    /**
     * Started in start and stopped in stop, so each test gets its own instance; the hotline test
     * configures its specialist through the wenda member.
     */
    private StandInServer server;
    /**
     * Written by the listener in send and read by assertions right after a send; it is reset to
     * null before each request so the wait can tell a new reply has arrived.
     */
    private String reply;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // The qid on ApiClient and the login in GlobalContext's config are set separately; tests
        // that change the qid later put 3001 back themselves.
        ApiClient.setQid("3001");
        WendaAccountModel me = new WendaAccountModel();
        me.setQid("3001");
        me.setImgFlag("1");
        GlobalContext.getConfig().onLogin(me);
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    /** One request through the app's request path, as another user would send it; returns the reply. */
    private String send(String url, String... params) {
        // Params are read in key, value pairs, so an odd count makes params[i + 1] throw
        // ArrayIndexOutOfBoundsException; for example send("user/profile", "qid", "3001") adds the
        // single pair qid=3001.
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = url;
        request.params = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) {
            request.params.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        // Cleared first so the wait below cannot end on the previous reply; on error reply becomes
        // "error " plus the code, never null, so the wait also ends on failure.
        reply = null;
        GlobalContext.handleEvent(request, new RequestResultListener() {
            public void onSuccess(String tag, String json) {
                reply = json;
            }

            public void onError(String tag, ErrorCode error) {
                reply = "error " + error;
            }
        });
        TestSupport.await(() -> reply != null);
        return reply;
    }

    private String ask(String qid, String content) {
        // Posts a hidden question (is_hide 1) in cid 13, the cid the emotion lists are later
        // queried with, and reduces the reply to the digits of ask_id; if the reply has no ask_id,
        // replaceAll returns it unchanged.
        return send("ask/add", "qid", qid, "is_hide", "1", "content", content, "cid", "13")
                .replaceAll(".*\"ask_id\":\"(\\d+)\".*", "$1");
    }

    /** Runs what the screens post with a delay (the lists' automatic refresh). */
    private static void later() {
        // Moves the main looper's clock forward 500 ms and runs every message that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static PullToRefreshListView list(EmotionActivity activity, int page) {
        // Finds the pager page by the tag FragmentPagerAdapter gives it, "android:switcher:" +
        // pager id + ":" + position; the page root is either the PullToRefreshListView itself or a
        // layout holding one under list_question.
        View view = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        return view instanceof PullToRefreshListView ? (PullToRefreshListView) view
                : (PullToRefreshListView) view.findViewById(R.id.list_question);
    }

    private static int rows(EmotionActivity activity, int page) {
        ListView list = list(activity, page).getRefreshableView();
        // The adapter count includes the list's header views, so they are subtracted to count data
        // rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    @Test
    public void entryAsksSexOnceThenGoesStraightIn() {
        // Reflection writes the private type name of the active NetworkInfo, so MainActivity sees
        // a WIFI connection when it starts.
        ReflectionHelpers.setField(((ConnectivityManager) GlobalContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "WIFI");
        server.wenda.offerUpdate(0, false, "", new byte[0]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until 3001's profile is stored locally, which the discover entry clicked below
        // depends on.
        TestSupport.await(() -> new UserInfoSerivice(main).read("3001", 1) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // Item 3 is the page that holds layout_1; later runs its delayed setup before the view is
        // looked up.
        later();
        View enter = main.findViewById(R.id.layout_1);

        // With an empty qid the entry acts as logged out and opens the add-account screen; the qid
        // is restored right after, so the next click runs logged in.
        ApiClient.setQid("");
        enter.performClick();
        assertEquals(CustomAddAccountsForSsoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ApiClient.setQid("3001");

        // Logged in but with no sex chosen yet, the entry opens SplashEmotionActivity, which is
        // then built from that very intent.
        enter.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashEmotionActivity.class.getName(), next.getComponent().getClassName());
        SplashEmotionActivity splash = Robolectric.buildActivity(SplashEmotionActivity.class, next).setup().get();
        ((RadioButton) splash.findViewById(R.id.rbtn_female)).setChecked(true);
        splash.findViewById(R.id.btn_enter).performClick();
        assertEquals(EmotionActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Choosing female reaches the server asynchronously, so the profile is polled until it
        // shows sex 2; the assertion after it reads reply from that last poll.
        TestSupport.await(() -> send("user/profile", "qid", "3001").contains("\"sex\":2"));
        assertTrue(reply.contains("\"sex\":2"));

        // The sex is now known, so the third click skips the splash and opens EmotionActivity
        // directly.
        enter.performClick();
        assertEquals(EmotionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsShowEmotionQuestionsPageAndComfortOnce() {
        // Twelve hidden questions by 1002 in cid 13 fill one page of 10 plus 2 on the next; the
        // cid 1 question below must appear on neither list.
        for (int i = 0; i < 12; i++) {
            ask("1002", "情感问题第" + i + "个，怎么办呢");
        }
        send("ask/add", "qid", "1002", "is_hide", "0", "content", "电脑问题，怎么办呢", "cid", "1");
        EmotionActivity activity = Robolectric.buildActivity(EmotionActivity.class).setup().get();
        later();
        // Pages 0 and 1 each load a first page of 10 rows; a bottom refresh on each fetches the
        // remaining 2, making 12.
        TestSupport.await(() -> rows(activity, 0) == 10 && rows(activity, 1) == 10);
        list(activity, 0).startBottomRefresh();
        list(activity, 1).startBottomRefresh();
        TestSupport.await(() -> rows(activity, 0) == 12 && rows(activity, 1) == 12);
        assertEquals("hot list pages by rank", 12, rows(activity, 0));
        assertEquals(12, rows(activity, 1));

        ListView needsHelp = list(activity, 1).getRefreshableView();
        // Builds the view at position 1 of the wrapped adapter; passing that view back in on the
        // next call rebinds it, which is how the disabled comfort button is seen after one click.
        View row = needsHelp.getAdapter().getView(1, null, needsHelp);
        row.findViewById(R.id.btn_comfort).performClick();
        row = needsHelp.getAdapter().getView(1, row, needsHelp);
        assertFalse(row.findViewById(R.id.btn_comfort).isEnabled());
        // The click on the disabled button must not add a comfort, so the server's agree_cnt for
        // the one cid 13 question returned (len 1) must read exactly 1.
        row.findViewById(R.id.btn_comfort).performClick();
        TestSupport.await(() -> send("ask/asklist", "cid", "13", "len", "1").contains("\"agree_cnt\":1"));
        assertTrue(reply.contains("\"agree_cnt\":1"));

        // A second EmotionActivity, read after idling rather than after a network wait, shows what
        // was cached: all 12 rows for page 0 but only the first 10 for page 1.
        EmotionActivity again = Robolectric.buildActivity(EmotionActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("most-watched cached in full", 12, rows(again, 0));
        assertEquals("needs-help caches its first page", 10, rows(again, 1));
    }

    @Test
    public void hotlineShowsExpertAndAnswersAndAsksThem() {
        // User 2001 is made the specialist and answers one new question by 1002, so the hotline
        // page, pager item 2, shows exactly one answer row under the expert's name.
        server.wenda.setSpecialist("2001", "情感专家");
        send("ask/answer", "qid", "2001", "ask_id", ask("1002", "失恋了很难过怎么办"), "content", "先照顾好自己");
        ActivityController<EmotionActivity> controller = Robolectric.buildActivity(EmotionActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.await(() -> rows(controller.get(), 2) == 1);
        View page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        assertEquals("情感专家", ((TextView) page.findViewById(R.id.txt_usrName)).getText().toString());
        assertEquals(1, rows(controller.get(), 2));

        // Specialist cached, answers not yet: the re-created page's first load fetches them.
        new QuestionAndAnswerInfoService(controller.get()).clear("2001");
        controller.recreate();
        TestSupport.await(() -> rows(controller.get(), 2) == 1);
        assertEquals(1, rows(controller.get(), 2));
        // A null latest toast shows that this first load produced no toast.
        assertNull("first load asks for the expert's answers", ShadowToast.getLatestToast());

        // Looked up again because recreate replaced the fragment and its views.
        page = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
        page.findViewById(R.id.btn_ask_expert).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        AskEmotionActivity ask = Robolectric.buildActivity(AskEmotionActivity.class, intent).setup().get();
        // The text field and the action bar's btn_ask are driven directly; the ask screen
        // finishing marks the question as posted.
        ask.contentInput.setText("最近总是失眠，心里很乱");
        ask.getSupportActionBar().getCustomView().findViewById(R.id.btn_ask).performClick();
        TestSupport.await(ask::isFinishing);
        // The new question must appear in 3001's own list as hidden, addressed to 2001, with src
        // 28 and cid1 13; these are matched as raw JSON substrings, so field order in the reply
        // matters.
        assertTrue(send("user/asklist", "qid", "3001").contains("\"is_hide\":\"1\",\"create_time\""));
        assertTrue(reply.contains("\"to_qid\":\"2001\"") && reply.contains("\"src\":28,\"cid1\":13"));

        // The action_ask menu item on the section also opens AskEmotionActivity.
        shadowOf(controller.get()).clickMenuItem(R.id.action_ask);
        assertEquals(AskEmotionActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailAnswerChatAndAdopt() {
        // detail is set once the question has loaded; the name shown is the expected masked one
        // for a hidden question.
        String askId = ask("1002", "情感问题，怎么办呢");
        EmotionDetailActivity detail = Robolectric.buildActivity(EmotionDetailActivity.class,
                EmotionDetailActivity.hasComponent(askId)).setup().get();
        TestSupport.await(() -> detail.detail != null);
        assertEquals("匿**", ((TextView) detail.findViewById(R.id.txt_usrName)).getText().toString());
        // Two clicks give a single comfort in the button label, so the second click has no effect.
        detail.comfortButton.performClick();
        detail.comfortButton.performClick();
        assertEquals("1个安慰", detail.comfortButton.getText().toString());

        // Sending an answer as 3001 fills answerAdapter and reveals btn_append, which starts the
        // chat screen for that answer.
        detail.answerInput.setText("别难过，一切都会好的");
        detail.findViewById(R.id.btn_send).performClick();
        TestSupport.await(() -> detail.answerAdapter.getCount() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_append).getVisibility());
        detail.findViewById(R.id.btn_append).performClick();
        Intent chatIntent = shadowOf(detail).getNextStartedActivity();
        // The number of receivers on the application is taken before the chat starts, so it can be
        // compared after the chat is destroyed without finish.
        int receivers = shadowOf(GlobalContext.getInstance()).getRegisteredReceivers().size();
        ActivityController<EmotionChatActivity> chatScreen = Robolectric.buildActivity(EmotionChatActivity.class, chatIntent).setup();
        EmotionChatActivity chat = chatScreen.get();
        // The chat opens with 2 entries; after the message sent here, the asker later sees 3.
        TestSupport.await(() -> chat.chatAdapter.getCount() == 2);
        chat.edt_input.setText("谢谢你听我说");
        chat.findViewById(R.id.btn_send).performClick();
        String answerId = chatIntent.getStringExtra("answer_id");
        // The answer id travels in the chat intent's answer_id extra and is used to poll the
        // server's chat details until the new message shows.
        TestSupport.await(() -> send("ask/getchatdetails", "ans_id", answerId).contains("谢谢你听我说"));
        assertTrue(reply.contains("谢谢你听我说"));
        chatScreen.pause().stop().destroy();
        assertEquals("a chat destroyed without finish stops listening", receivers,
                shadowOf(GlobalContext.getInstance()).getRegisteredReceivers().size());

        // Only ApiClient's qid changes to 1002, making the same question open as its asker;
        // GlobalContext's login stays 3001.
        ApiClient.setQid("1002");
        EmotionDetailActivity mine = Robolectric.buildActivity(EmotionDetailActivity.class,
                EmotionDetailActivity.hasComponent(askId)).setup().get();
        TestSupport.await(() -> mine.answerAdapter.getCount() == 1);
        ListView answers = mine.answerListView.getRefreshableView();
        // Clicking the first data row, just after the headers, starts the chat for a result, so
        // the adoption comes back as an activity result.
        answers.performItemClick(null, answers.getHeaderViewsCount(), 0);
        Intent toChat = shadowOf(mine).getNextStartedActivityForResult().intent;
        EmotionChatActivity asker = Robolectric.buildActivity(EmotionChatActivity.class, toChat).setup().get();
        TestSupport.await(() -> asker.chatAdapter.getCount() == 3);
        shadowOf(asker).clickMenuItem(R.id.action_more);
        asker.moreMenu.findViewById(R.id.btn_adopt).performClick();
        // Adopting in the chat sets RESULT_OK; Robolectric does not pass results between
        // separately built activities, so receiveResult hands the chat's result to the detail
        // screen by hand.
        TestSupport.await(() -> shadowOf(asker).getResultCode() == Activity.RESULT_OK);
        shadowOf(mine).receiveResult(toChat, shadowOf(asker).getResultCode(), shadowOf(asker).getResultIntent());
        assertTrue(mine.answerAdapter.getAnswer(0).isBestAnswer());
        // The server's own record must mark the answer best, not only the adapter.
        assertTrue(send("ask/get", "ask_id", askId).contains("\"is_best\":1"));
    }
}
