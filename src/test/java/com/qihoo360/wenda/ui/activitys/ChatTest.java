/*
 * Exercises ChatActivity, the follow-up chat on a single answer, against a test server, switching
 * users with QuestionDetailTest's login, open and send helpers. Before each test a question and
 * one answer are created through raw API calls, and their ids are kept in fields. openChat logs in
 * a qid, opens the chat for that answer and waits for messages. The tests check each role's title,
 * input bar and message view types; the send path that shows a pending bubble before the server
 * has the message; adoption closing the chat; adapter row recycling and receiver cleanup; and the
 * team welcome chat.
 */
package com.qihoo360.wenda.ui.activitys;

import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.login;
import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.open;
import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.adapter.ChatAdapter;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private StandInServer server;
    private String askId;
    private String answerId;

    /** 1001 asks, 2002 answers. */
    @Before
    public void askAndAnswer() throws Exception {
        server = TestSupport.startServer();
        // Returns the id of a question with category 0.
        askId = QuestionDetailTest.askAndAnswer(0);
        // The answer's ans_id from the server's reply is the chat key for every test.
        answerId = send("ask/answer", "ask_id", askId, "content", "多写代码多读书").getString("ans_id");
    }

    @After
    public void stopServer() throws Exception {
        TestSupport.stopServer(server);
    }

    static ChatAdapter adapter(ChatActivity chat) {
        // Rows are wrapped in a HeaderViewListAdapter by the pull-refresh list, so the ChatAdapter
        // has to be unwrapped from it.
        return (ChatAdapter) ((HeaderViewListAdapter) chat.chatList.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private ChatActivity openChat(String qid) {
        login(qid);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.createIntent(askId, answerId, false, 0));
        // The chat loads asynchronously; at least one message means the first load has finished.
        TestSupport.await(() -> adapter(chat).getCount() > 0);
        return chat;
    }

    /** Sends text from the chat's input; returns once the server holds it. */
    private void say(ChatActivity chat, String text) {
        int before = adapter(chat).getCount();
        chat.inputEdit.setText(text);
        chat.findViewById(R.id.txt_send).performClick();
        // The bubble is appended before any reply arrives, so the count grows by one right after
        // the click.
        assertEquals("the pending bubble shows at once", before + 1, adapter(chat).getCount());
        // Polls the server's chat details until they contain the text; checked exceptions are
        // rethrown unchecked because the supplier cannot throw them.
        TestSupport.await(() -> {
            try {
                return send("ask/getchatdetails", "ans_id", answerId).toString().contains(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    private static String last(ChatActivity chat) {
        return adapter(chat).getMessage(adapter(chat).getCount() - 1).getContent();
    }

    @Test
    public void askerAndAnswerersFollowUpsReachEachOtherOnlookerOnlyReads() {
        ChatActivity answerer = openChat("2002");
        // The answerer's title names the asker.
        assertEquals("与用户1001的对话", title(answerer));
        // Only the asker may adopt, so the satisfy button is hidden for the answerer.
        assertEquals(View.GONE, answerer.getSupportActionBar().getCustomView().findViewById(R.id.btn_satisfy).getVisibility());
        say(answerer, "还可以看看教程");

        ChatActivity asker = openChat("1001");
        // The asker sees three messages, and the answerer's follow-up is last.
        assertEquals(3, adapter(asker).getCount());
        assertEquals("还可以看看教程", last(asker));
        // View type 0 and view type 1 tell the first message and the follow-up apart for the
        // asker.
        assertEquals(0, adapter(asker).getItemViewType(0));
        assertEquals(1, adapter(asker).getItemViewType(2));
        say(asker, "哪本教程好");

        // The answerer, reopening the chat, sees the asker's reply last.
        assertEquals("哪本教程好", last(openChat("2002")));

        ChatActivity onlooker = openChat("3003");
        // A third user gets a read-only title, no input bar, and view types 2 and 3.
        assertEquals("查看讨论", title(onlooker));
        assertEquals(View.GONE, onlooker.findViewById(R.id.layout_bottom_bar).getVisibility());
        assertEquals(2, adapter(onlooker).getItemViewType(0));
        assertEquals(3, adapter(onlooker).getItemViewType(1));
    }

    @Test
    public void askerAdoptsAnswerWhichBecomesBestAndClosesTheChat() {
        ChatActivity answerer = openChat("2002");
        login("1001");
        QuestionDetailActivity detail = open(QuestionDetailActivity.class, QuestionDetailActivity.hasComponent(askId));
        TestSupport.await(() -> detail.detailData != null);
        assertEquals("我的提问", title(detail));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_bottom_bar).getVisibility());
        // Tapping the first row after the headers opens the chat for a result.
        detail.listView.getRefreshableView().performItemClick(null, detail.listView.getRefreshableView().getHeaderViewsCount(), 0);
        Intent opened = shadowOf(detail).getNextStartedActivityForResult().intent;

        ChatActivity asker = open(ChatActivity.class, opened);
        TestSupport.await(() -> adapter(asker).getCount() > 0);
        View satisfy = asker.getSupportActionBar().getCustomView().findViewById(R.id.btn_satisfy);
        satisfy.performClick();
        // The result intent is set once the adoption has gone through.
        TestSupport.await(() -> shadowOf(asker).getResultIntent() != null);
        assertEquals("您的答案就是我最想要的！感谢您的帮助！", last(asker));
        assertEquals(View.GONE, satisfy.getVisibility());
        assertEquals(View.GONE, asker.findViewById(R.id.layout_bottom_bar).getVisibility());
        // Adoption adds one footer that closes the chat.
        assertEquals(1, asker.chatList.getRefreshableView().getFooterViewsCount());
        Intent result = shadowOf(asker).getResultIntent();
        // Delivering the chat's result back to the detail screen marks the answer as best there.
        shadowOf(detail).receiveResult(opened, shadowOf(asker).getResultCode(), result);
        assertTrue(detail.answerAdapter.getAnswer(0).isBestAnswer());

        login("2002");
        int before = adapter(answerer).getCount();
        answerer.inputEdit.setText("还有问题吗");
        answerer.findViewById(R.id.txt_send).performClick();
        // A follow-up after adoption is refused, and the pending bubble is removed again.
        TestSupport.await(() -> adapter(answerer).getCount() == before);
        assertEquals("a refused follow-up leaves the chat", before, adapter(answerer).getCount());
        assertEquals(View.GONE, openChat("2002").findViewById(R.id.layout_bottom_bar).getVisibility());
    }

    /** A recycled row waiting for its avatar drops the old one; a screen destroyed without finish stops listening. */
    @Test
    public void recycledRowDropsOldAvatarAndDestroyedChatStopsListening() {
        // Receivers registered before the chat opens, to compare after it is destroyed.
        int receivers = shadowOf(GlobalContext.getInstance()).getRegisteredReceivers().size();
        login("2002");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.createIntent(askId, answerId, false, 0)).setup();
        ChatActivity chat = controller.get();
        TestSupport.await(() -> adapter(chat).getCount() > 0);
        UserInfo asker = new UserInfo();
        asker.setQid("1001");
        asker.setUserName("用户1001");
        asker.setImageFlag("0");
        asker.setImageUrl("/missing/avatar.png");
        // An asker whose avatar URL gives no image, so the row's avatar stays waiting.
        adapter(chat).setUsers(Collections.singletonList(asker));
        View row = adapter(chat).getView(0, null, chat.chatList.getRefreshableView());
        ImageView avatar = (ImageView) row.findViewById(R.id.img_avatar);
        // Puts a bitmap in the avatar, then rebinds the same row as a recycled view.
        avatar.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        adapter(chat).getView(0, row, chat.chatList.getRefreshableView());
        // Rebinding clears the old bitmap while the new avatar is still loading.
        assertNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());

        // Destroyed without finish(), the chat must still unregister every receiver it registered.
        controller.pause().stop().destroy();
        assertEquals(receivers, shadowOf(GlobalContext.getInstance()).getRegisteredReceivers().size());
    }

    @Test
    public void welcomeChatComesFromTheTeamOnce() {
        ChatActivity chat = open(ChatActivity.class, ChatActivity.createWelcomeIntent(0));
        assertEquals("360问答团队", title(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.layout_bottom_bar).getVisibility());
        // The welcome message comes from qid -1.
        assertEquals("-1", adapter(chat).getMessage(0).getQid());
        assertEquals(1, adapter(chat).getItemViewType(0));
        // Showing the welcome clears the flag for the first system message.
        assertFalse(ApiClient.isSystemMsgFirst());
        List<Intent> sent = shadowOf(GlobalContext.getInstance()).getBroadcastIntents();
        // Opening the welcome chat sends the tips-update broadcast last.
        assertEquals("com.qihoo.wenda.tipsupdate.bc", sent.get(sent.size() - 1).getAction());
        int count = sent.size();
        // A second welcome open sends no further broadcast.
        open(ChatActivity.class, ChatActivity.createWelcomeIntent(0));
        assertEquals(count, shadowOf(GlobalContext.getInstance()).getBroadcastIntents().size());
    }
}
