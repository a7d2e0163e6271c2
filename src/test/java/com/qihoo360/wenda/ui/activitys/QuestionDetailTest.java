/*
 * Exercises the question detail screen end to end. Helpers log users in, send requests through
 * GlobalContext.handleEvent and build a question with a chosen number of answers. Each test then
 * opens the detail activity on that ask id. The tests check the picture and its preview, answer
 * paging and adoption, the minimum answer length, the chat entry for one's own answer, and an
 * unread count fed by a push server and cleared by mark-all-read. A server runs for each test
 * between @Before and @After.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.push.MiopClient;
import com.qihoo360.wenda.service.PushService;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.PushServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    /** Logs qid in as AbstractAppActivity.onActivityResult does after the account chooser. */
    static void login(String qid) {
        // Sets the qid that send() puts into every request, then records the same qid in the
        // config through onLogin.
        ApiClient.setQid(qid);
        WendaAccountModel model = new WendaAccountModel();
        model.setQid(qid);
        GlobalContext.getConfig().onLogin(model);
    }

    /** Sends a request through the bound service as the logged-in user; returns the reply's data. */
    static JSONObject send(String url, String... params) throws Exception {
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = url;
        request.params = new ArrayList<>();
        request.params.add(new BasicNameValuePair("qid", ApiClient.getQid()));
        // params alternate name and value. For ("ask_id", "7", "content", "x"), i takes 0 and 2.
        // An odd length throws ArrayIndexOutOfBoundsException on the unpaired last name.
        for (int i = 0; i < params.length; i += 2) {
            request.params.add(new BasicNameValuePair(params[i], params[i + 1]));
        }
        // Only ask/add gets a file: an 8 by 8 JPEG written to the cache dir as q.jpg and attached
        // under img. The detail test later reads its width of 8 from the preview.
        if (url.equals("ask/add")) {
            File picture = new File(GlobalContext.getInstance().getCacheDir(), "q.jpg");
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                    new FileOutputStream(picture));
            request.files = new ArrayList<>();
            request.files.add(new BasicNameValuePair("img", picture.getPath()));
        }
        // A one-element array lets the anonymous listener hand back the reply. Errors are stored
        // as text, so the wait below ends either way, and new JSONObject then throws on that
        // non-JSON text.
        final String[] reply = new String[1];
        assertTrue(GlobalContext.handleEvent(request, new RequestResultListener() {
            public void onSuccess(String tag, String json) {
                reply[0] = json;
            }

            public void onError(String tag, ErrorCode error) {
                reply[0] = "error " + error;
            }
        }));
        TestSupport.await(() -> reply[0] != null);
        // Only the data object is returned. optJSONObject gives null when the reply has none, so a
        // caller's getString would then throw NullPointerException.
        return new JSONObject(reply[0]).optJSONObject("data");
    }

    /** 1001 asks a question with a picture; 2002 answers it count times. Returns the ask id. */
    static String askAndAnswer(int count) throws Exception {
        login("1001");
        // The ask id comes from 1001's reply. Switching to 2002 afterwards makes every answer come
        // from someone other than the asker.
        String askId = send("ask/add", "is_hide", "0", "content", "怎样学好Java编程呢").getString("ask_id");
        login("2002");
        for (int i = 0; i < count; i++) {
            // Each answer's text carries its index, so 第0个回答的内容 is the earliest sent.
            send("ask/answer", "ask_id", askId, "content", "第" + i + "个回答的内容");
        }
        return askId;
    }

    /**
     * setup creates, starts, resumes and makes the activity visible before the caller touches it.
     */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void detailShowsQuestionPictureAndPagesAnswers() throws Exception {
        String askId = askAndAnswer(20);
        // Clearing the qid after the answers are sent views the detail logged out, which is why
        // btn_append reads 登录回答问题.
        ApiClient.setQid("");
        QuestionDetailActivity activity = open(QuestionDetailActivity.class,
                QuestionDetailActivity.newUserIntent(askId, "用户1001"));
        TestSupport.await(() -> activity.picView.getDrawable() != null);
        assertEquals("怎样学好Java编程呢", activity.detailData.getAsk_info().getAsk_info().getContent());
        assertTrue(activity.picView.getDrawable() instanceof BitmapDrawable);
        // Twenty answers exist, but the first load shows 10. onLoadMore then adds the other 10.
        assertEquals(10, activity.answerAdapter.getCount());
        assertEquals("登录回答问题", ((TextView) activity.findViewById(R.id.btn_append)).getText().toString());

        activity.picView.performClick();
        PreviewActivity preview = open(PreviewActivity.class, shadowOf(activity).getNextStartedActivity());
        TestSupport.await(() -> preview.previewImage.getDrawable() != null);
        assertEquals(8, ((BitmapDrawable) preview.previewImage.getDrawable()).getBitmap().getWidth());

        new QuestionDetailRefreshListener(activity).onLoadMore();
        TestSupport.await(() -> activity.answerAdapter.getCount() > 10);
        assertEquals("a page of exactly ten keeps all ten", 20, activity.answerAdapter.getCount());
        // Answers are listed newest first, so after both pages the last row is answer 0.
        assertEquals("第0个回答的内容", activity.answerAdapter.getLastAnswer().getAnswer_info().getContent());

        // The asker adopts an answer of the second page: it heads the list and the others stay.
        AnswerInfo chosen = activity.answerAdapter.getLastAnswer();
        // onActivityResult is called directly with the answerId extra that the adopt step returns.
        // The count stays 20, and the same AnswerInfo object moves to index 0.
        activity.onActivityResult(0, android.app.Activity.RESULT_OK,
                new Intent().putExtra("answerId", chosen.getAnswer_info().getAns_id()));
        assertEquals(20, activity.answerAdapter.getCount());
        assertSame(chosen, activity.answerAdapter.getAnswer(0));
    }

    @Test
    public void answerOfSixCharactersAppearsShorterIsRefused() throws Exception {
        String askId = askAndAnswer(1);
        login("3003");
        // 3003 is neither the asker nor the answerer, so the send box is visible once detailData
        // arrives.
        QuestionDetailActivity activity = open(QuestionDetailActivity.class, QuestionDetailActivity.hasComponent(askId));
        TestSupport.await(() -> activity.detailData != null);
        View send = activity.findViewById(R.id.txt_send);
        assertEquals(View.VISIBLE, send.getVisibility());

        // " 五个字太短 " is 7 characters counting its two spaces. It is still refused with the
        // too-short toast, so only the 5 inner characters count, while the 6 of 六个字的回答 pass.
        activity.inputEdit.setText(" 五个字太短 ");
        send.performClick();
        assertEquals(activity.getString(R.string.error_content_too_short), ShadowToast.getTextOfLatestToast());

        activity.inputEdit.setText("六个字的回答");
        send.performClick();
        // A successful answer grows the list from 1 to 2 with the new answer first. The send box
        // is hidden afterwards, and btn_append opens a chat carrying myAnswerId as answer_id.
        TestSupport.await(() -> activity.answerAdapter.getCount() == 2);
        assertEquals("六个字的回答", activity.answerAdapter.getAnswer(0).getAnswer_info().getContent());
        assertEquals(View.GONE, send.getVisibility());
        activity.findViewById(R.id.btn_append).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.myAnswerId, chat.getStringExtra("answer_id"));
    }

    @Test
    public void answerRowShowsLastChatLineAndUnreadCountUntilAllRead() throws Exception {
        // The push server listens on MiopClient.PORT and is handed to the server, so appends can
        // be pushed. The finally block stops the service and push server even when an assertion
        // fails.
        PushServer push = new PushServer(MiopClient.PORT).start();
        server.wenda.push = push;
        ServiceController<PushService> service = null;
        try {
            String askId = askAndAnswer(0);
            // askAndAnswer(0) leaves 2002 logged in with no answers, so this answer and its append
            // both come from 2002.
            String ansId = send("ask/answer", "ask_id", askId, "content", "多写代码多读书").getString("ans_id");
            send("ask/append", "ans_id", ansId, "type", "1", "key", "1", "content", "补充一句话");
            login("1001");
            // 1001 is logged in before PushService starts. The test waits until the push server
            // holds no unacked messages for 1001 before opening the screen.
            service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
            TestSupport.await(() -> push.unacked("1001").isEmpty());
            QuestionDetailActivity activity = open(QuestionDetailActivity.class, QuestionDetailActivity.hasComponent(askId));
            TestSupport.await(() -> activity.answerAdapter.getCount() == 1);
            View row = activity.answerAdapter.getView(0, null, activity.listView.getRefreshableView());
            assertEquals("2", ((TextView) row.findViewById(R.id.txt_tip)).getText().toString());
            // The row's content shows the appended line rather than the original answer, with the
            // unread count 2 in txt_tip.
            assertEquals("补充一句话", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());

            activity.getSupportActionBar().getCustomView().findViewById(R.id.btn_allRead).performClick();
            assertEquals(activity.getString(R.string.all_answer_read), ShadowToast.getTextOfLatestToast());
            // Passing the old row as convertView checks that rebinding it hides the tip.
            row = activity.answerAdapter.getView(0, row, activity.listView.getRefreshableView());
            assertEquals(View.GONE, row.findViewById(R.id.txt_tip).getVisibility());
        } finally {
            if (service != null) {
                service.destroy();
            }
            push.stop();
        }
    }
}
