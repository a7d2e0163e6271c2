/*
 * Exercises the request chain without screens. Each test pairs a parameter object and a response
 * handler with a commitor and executes it against the server TestSupport starts. Every listener
 * callback is recorded as a string in calls. run expects exactly basic, option and save, in that
 * order; then the test reads the DAOs to see what was stored. Logins go through AccountListener,
 * with a LoginCallback registered for the test and unregistered in tearDown.
 */
package com.qihoo360.wenda.commitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import android.content.Context;

import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.httpgetparam.AdoptAnswerGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.AnswerGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.AskCloselyGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.ChatRecordHttpGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.FeedbackHttpGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.MyQuestionGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.QuestionDetailGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.QuestionGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.RegisterHttpGetParam;
import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.handler.AdoptAnswerHandler;
import com.qihoo360.wenda.handler.AskCloselyHandler;
import com.qihoo360.wenda.handler.ChatRecordHandler;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.handler.QuestionResponseHandler;
import com.qihoo360.wenda.listener.CommitListener;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.receiver.AnswerReceiver;
import com.qihoo360.wenda.receiver.MyQuestionReceiver;
import com.qihoo360.wenda.receiver.QuestionDetailReceiver;
import com.qihoo360.wenda.response.RegisterResultHandler;
import com.qihoo360.wenda.response.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The older request chain: param + handler -> commitor -> ApiClient -> stand-in -> handler -> store. */
@RunWith(RobolectricTestRunner.class)
public class OldCommitorTest {
    private StandInServer server;
    private Context context;
    /** Listener calls in order, e.g. "basic true 0", "save". */
    private final List<String> calls = new ArrayList<String>();

    private final ResponseListener listener = new ResponseListener() {
        public void onBasicValid(boolean ok, int code, BaseResponse r) { calls.add("basic " + ok + " " + code); }
        public void onOptionValid(boolean ok, int code, BaseResponse r) { calls.add("option " + ok + " " + code); }
        public void onSaveComplete() { calls.add("save"); }
    };

    /**
     * Records shadow-name checks and the outcome of logins started through AccountListener once it
     * is registered.
     */
    private final LoginCallback login = new LoginCallback() {
        public void onBegin() { }
        public void onCheckUsername(boolean shadow) { calls.add("shadow " + shadow); }
        public void onSuccess() { calls.add("success"); }
        public void onFail(int code) { calls.add("fail " + code); }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The registry is static, so unregistering keeps this test's callback from hearing the
        // next test's logins.
        AccountListener.unregister(login);
        TestSupport.stopServer(server);
    }

    /** Runs a Q&A request and expects the whole chain to pass: checked, stored, told. */
    private void run(Commitor commitor) {
        // Cleared first, so the assertion sees only this request's callbacks.
        calls.clear();
        commitor.execute();
        // Waits for 3 entries, the number a full pass produces.
        await(3);
        assertEquals("[basic true 0, option true 0, save]", calls.toString());
    }

    private void await(final int count) {
        TestSupport.await(() -> calls.size() >= count);
    }

    @Test
    public void registerThenLoginKeepsUserAndCookies() throws Exception {
        AppGlobal global = AppGlobal.getInstance(context);
        // Registering also logs in and stores the user, so the checks below need no separate
        // login.
        new RegisterCommitor(context, new RegisterHttpGetParam(context, "13800000000", 2, "secret1",
                "", "1234", false, "", ""), new RegisterResultHandler(context, listener)).execute();
        await(3);
        assertEquals("[basic true 0, option true 0, save]", calls.toString());
        int qid = global.getUserId();
        assertTrue(global.isLogin());
        assertNotNull(new UserDao(context).selectUser(qid));

        global.logout();
        calls.clear();
        AccountListener.register(login);
        // The wrong password gives the single callback fail 5009, and no login is recorded.
        new AccountListener(context, "13800000000", "wrong").startLogin();
        await(1);
        assertEquals("[fail 5009]", calls.toString());
        assertFalse(global.isLogin());

        calls.clear();
        new AccountListener(context, "13800000000", "secret1").startLogin();
        // A good password gives two callbacks: the shadow-name check and then success.
        await(2);
        assertEquals("[shadow true, success]", calls.toString());
        assertEquals(qid, global.getUserId());
        // The same qid comes back, and a non-empty T value shows cookies were kept.
        assertFalse(global.getT().isEmpty());
    }

    @Test
    public void askListAnswerFollowUpAndAdopt() throws Exception {
        AppGlobal global = AppGlobal.getInstance(context);
        // Fixed qids; global.login only sets the local user, so requests carry these ids without a
        // server login.
        int asker = 3001, answerer = 3002;
        global.login(asker, "asker");
        run(new LaunchQuestionCommitor(context, new LaunchQuestionGetParam(context, "ask/add",
                "how do plants grow at night", null, asker, 0), null, new LaunchQuestionListener(context, listener)));
        String ask = global.getAskId();
        // Fetching the asker's list stores it locally, so the DAO returns the new question first.
        run(new MyQuestionCommitor(context, new MyQuestionGetParam(context, "user/asklist", asker, 0, "", 10),
                new MyQuestionReceiver(context, listener)));
        QuestionDao questions = new QuestionDao(context);
        assertEquals(ask, questions.selectMyQuestion(asker).get(0).getAsk_id());

        global.login(answerer, "answerer");
        // Signed in as the answerer, the same question is stored as someone else's question.
        run(new QuestionCommitor(context, new QuestionGetParam(context, "ask/asklist", 10, 0, 0, "", 10),
                new QuestionResponseHandler(context, listener)));
        assertEquals(ask, questions.selectOtherQuestion(0, answerer).get(0).getAsk_info().getAsk_id());
        run(new AnswerCommitor(context, new AnswerGetParam(context, "ask/answer", "k1", answerer, ask,
                "use a lamp", false), new AnswerReceiver(context, listener)));
        // Fetching the detail stores the answer locally, where the answerer's own answer and its
        // id can be found.
        run(new QuestionDetailCommitor(context, new QuestionDetailGetParam(context, "ask/get", answerer, ask,
                false, 0, "", 10), new QuestionDetailReceiver(context, listener)));
        AnswerInfo mine = new AnswerDao(context).selectMyAnswerInfo(ask, answerer);
        assertEquals("use a lamp", mine.getAnswer_info().getContent());
        String ans = mine.getAnswer_info().getAns_id();

        global.login(asker, "asker");
        run(new AskCloselyCommitor(context, new AskCloselyGetParam(context, "ask/append", 0, "k2", asker, ask,
                ans, "which lamp?"), new AskCloselyHandler(context, listener)));
        // Fetching the chat after the follow-up is what fills the ChatDao rows checked below.
        run(new ChatRecordCommitor(context, new ChatRecordHttpGetParam(context, "ask/getchatdetails", asker,
                ask, ans), new ChatRecordHandler(context, listener)));
        // the question, the first answer and the follow-up
        assertEquals(3, new ChatDao(context).selectChat(ask, ans, asker).size());
        // Adopting must also pass all three checks.
        run(new AdoptAnswerCommitor(context, new AdoptAnswerGetParam(context, "ask/chosebestans", asker, ask,
                ans), new AdoptAnswerHandler(listener)));
    }

    @Test
    public void serverErrorReachesBasicValidOnly() throws Exception {
        // The server answers this request with an error.
        new FeedbackCommitor(context, new FeedbackHttpGetParam(context, "misc/addfeedback", 1, "", "x"),
                new CommitListener(listener)).execute();
        await(1);
        // After the first callback, it sleeps and idles so that any later option or save callback
        // would have arrived before the count is checked.
        Thread.sleep(100);
        TestSupport.idle();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("basic false "));
        // Exactly one basic callback arrives, reporting failure with a nonzero code.
        assertFalse(calls.get(0).endsWith(" 0"));
    }
}
