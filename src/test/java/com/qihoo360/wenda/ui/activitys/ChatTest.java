package com.qihoo360.wenda.ui.activitys;

import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.login;
import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.open;
import static com.qihoo360.wenda.ui.activitys.QuestionDetailTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.adapter.ChatAdapter;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        askId = QuestionDetailTest.askAndAnswer(0);
        answerId = send("ask/answer", "ask_id", askId, "content", "多写代码多读书").getString("ans_id");
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    static ChatAdapter adapter(ChatActivity chat) {
        return (ChatAdapter) ((HeaderViewListAdapter) chat.chatList.i().getAdapter()).getWrappedAdapter();
    }

    private ChatActivity openChat(String qid) {
        login(qid);
        ChatActivity chat = open(ChatActivity.class, ChatActivity.createIntent(askId, answerId, false, 0));
        TestSupport.await(() -> adapter(chat).getCount() > 0);
        return chat;
    }

    /** Sends text from the chat's input; returns once the server holds it. */
    private void say(ChatActivity chat, String text) {
        int before = adapter(chat).getCount();
        chat.inputEdit.setText(text);
        chat.findViewById(R.id.txt_send).performClick();
        assertEquals("the pending bubble shows at once", before + 1, adapter(chat).getCount());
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
        assertEquals("与用户1001的对话", title(answerer));
        assertEquals(View.GONE, answerer.getSupportActionBar().getCustomView().findViewById(R.id.btn_satisfy).getVisibility());
        say(answerer, "还可以看看教程");

        ChatActivity asker = openChat("1001");
        assertEquals(3, adapter(asker).getCount());
        assertEquals("还可以看看教程", last(asker));
        assertEquals(0, adapter(asker).getItemViewType(0));
        assertEquals(1, adapter(asker).getItemViewType(2));
        say(asker, "哪本教程好");

        assertEquals("哪本教程好", last(openChat("2002")));

        ChatActivity onlooker = openChat("3003");
        assertEquals("查看讨论", title(onlooker));
        assertEquals(View.GONE, onlooker.findViewById(R.id.layout_bottom_bar).getVisibility());
        assertEquals(2, adapter(onlooker).getItemViewType(0));
        assertEquals(3, adapter(onlooker).getItemViewType(1));
    }
}
