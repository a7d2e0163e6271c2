/*
 * Drives the app's screens end to end under Robolectric against a local test server that is
 * started fresh for each test. Questions, answers and accounts are seeded through the app's own
 * commitor request classes before any screen opens. Helpers build each activity through
 * Robolectric controllers: start() runs the splash into the main tabs, tab() runs a tab's content
 * with its host as parent, next() follows the last started intent, and await() polls while
 * advancing the main looper. AppGlobal carries the login state between steps, so a test must call
 * signIn before asking or answering as a given user. reset() clears static registries, singletons
 * and the database helper after every test so that none of them leak into the next test.
 */
package com.qihoo360.wenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.commitor.AskCloselyCommitor;
import com.qihoo360.wenda.commitor.LaunchQuestionCommitor;
import com.qihoo360.wenda.commitor.RegisterCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.RegisterHttpGetParam;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.response.RegisterResultHandler;
import com.qihoo360.wenda.setting.SettingManager;
import com.qihoo360.wenda.task.UpdateTask;
import com.qihoo360.wenda.ui.activitys.AskActivityTest;
import com.qihoo360.wenda.commitor.httpgetparam.AskCloselyGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.handler.AskCloselyHandler;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.response.ResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The older version's screens, from its own start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Created in setUp and stopped in tearDown, so each test talks to a new server.
     */
    private StandInServer server;
    private Context context;
    private AppGlobal global;
    /**
     * Phones already used in this test; signIn registers a phone the first time it sees it and
     * logs it in after that.
     */
    private final Set<String> registered = new HashSet<String>();
    /**
     * Counts onSaveComplete calls on quiet; a test records it, sends a request, then awaits a
     * higher value to know the result was stored.
     */
    private int saved;
    /**
     * Ignores both validation callbacks and only counts saves; passed to the result handlers of
     * seeded requests.
     */
    private final ResponseListener quiet = new ResponseListener() {
        public void onBasicValid(boolean ok, int code, BaseResponse r) { }
        public void onOptionValid(boolean ok, int code, BaseResponse r) { }
        public void onSaveComplete() { saved++; }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        global = AppGlobal.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        // Process-wide state is cleared before the server stops, so the next test's screens start
        // with empty registries and new singletons.
        reset(context);
        TestSupport.stopServer(server);
    }

    /** The lists of the login and logout registries. */
    static List<List<?>> registries() throws Exception {
        List<List<?>> lists = new ArrayList<List<?>>();
        // Only static fields can be read here, because field.get(null) has no instance to read
        // from.
        for (Class<?> registry : new Class<?>[] { AccountListener.class, AccountListener2.class }) {
            for (Field field : registry.getDeclaredFields()) {
                // Matches only fields whose declared type is exactly List, not subclasses such as
                // ArrayList.
                if (field.getType() == List.class) {
                    field.setAccessible(true);
                    lists.add((List<?>) field.get(null));
                }
            }
        }
        return lists;
    }

    /** Forgets what one test's screens leave in the process: login/logout registries, singletons, database helper. */
    static void reset(Context context) throws Exception {
        for (List<?> registry : registries()) {
            // Emptying the lists drops the activities that registered as login or logout listeners
            // during the test.
            registry.clear();
        }
        for (Class<?> single : new Class<?>[] { SettingManager.class, UpdateTask.class }) {
            // Each class must declare a static field named instance, otherwise
            // NoSuchFieldException fails the teardown; setting it to null makes the next
            // getInstance build a new object.
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Closes the helper's database so later tests do not reuse an open connection.
        DBHelper.getInstance(context).close();
    }

    /** Runs tab index of a tab host as the framework does: its own intent, the host as parent. */
    static <T extends Activity> T tab(Activity host, int index, Class<T> type) {
        // The host must be a TabActivity, otherwise the cast throws ClassCastException.
        TabHost tabs = ((TabActivity) host).getTabHost();
        tabs.setCurrentTab(index);
        // Reads the shadow of the host's current tab spec to get the content intent the tab was
        // declared with.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec());
        return child(host, spec.getContentAsIntent(), type);
    }

    static <T extends Activity> T child(Activity parent, Intent intent, Class<T> type) {
        // Fails here with a clear message if the intent targets a different screen, rather than
        // later on a cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Top-level screens pass null and get no parent.
        if (parent != null) {
            shadowOf(controller.get()).setParent(parent);
        }
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        return controller.setup().get();
    }

    /** The screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Waits until the screen has started something; peek does not consume the intent.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Consumes the started intent, so the next call sees only activities started after this
        // one.
        return child(null, shadowOf(from).getNextStartedActivity(), type);
    }

    /** Like TestSupport.await, but lets the screens' own delays (postDelayed) pass too. */
    static void await(BooleanSupplier done) {
        // Runs at most 250 rounds, each a 20 ms sleep plus 100 ms of main-looper time: about 5 s
        // of wall time and 25 s of looper time. It returns quietly when time runs out and leaves
        // the caller's next assertion to report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                // Sleeping gives background request threads time to receive the server's reply.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs tasks posted to the main thread, including postDelayed ones that fall due
            // within the next 100 ms.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller goes on.
        TestSupport.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static MainTabActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the main tabs after a delay; advancing the looper by 1600 ms lets that
        // delay pass.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return child(null, shadowOf(splash).getNextStartedActivity(), MainTabActivity.class);
    }

    /** Signs in through the older user centre, registering the number on first use; returns the qid. */
    int signIn(String phone) {
        // Logs out first, so the isLogin wait below reflects this sign-in and not a previous
        // user's.
        global.logout();
        // Set.add returns true only the first time, so a repeat phone logs in with the same
        // password instead of registering again.
        if (registered.add(phone)) {
            new RegisterCommitor(context, new RegisterHttpGetParam(context, phone, 2, "secret1", "", "1234", false,
                    "", ""), new RegisterResultHandler(context, quiet)).execute();
        } else {
            new AccountListener(context, phone, "secret1").startLogin();
        }
        // The returned user id is the qid that later requests use for this user.
        await(() -> global.isLogin());
        return global.getUserId();
    }

    /** Asks through the older request chain, as another user would have. */
    String ask(String phone, String content) {
        // Category 0 means the question is asked without a category.
        return ask(phone, content, 0);
    }

    String ask(String phone, String content, int cid) {
        int qid = signIn(phone);
        // The ask id changes only once the new question's reply is saved; if the ask never
        // succeeds, await times out and the old id is returned.
        String before = global.getAskId();
        new LaunchQuestionCommitor(context, new LaunchQuestionGetParam(context, "ask/add", content, null, qid, 0, cid, 0, 0),
                null, new LaunchQuestionListener(context, quiet)).execute();
        await(() -> !global.getAskId().equals(before));
        return global.getAskId();
    }

    @Test
    public void splashOpensMainTabsAndHomeShowsHelpers() {
        // One question is seeded so the home screen's helper tips are formatted with a count of 1.
        ask("13800002001", "how do plants grow at night");
        MainTabActivity main = start();
        // Running the splash is expected to record that a home-screen shortcut was created.
        assertTrue(global.isShortcutCreated());
        HomeActivity home = tab(main, 0, HomeActivity.class);
        TextView tips = home.findViewById(R.id.txt_help_you_tips);
        // The tips arrive asynchronously, so the test waits for text before comparing.
        await(() -> tips.getText().length() > 0);
        assertEquals(home.getString(R.string.help_you_tips, 1), tips.getText().toString());
        // Opening the fourth tab checks only that the More screen can be created.
        tab(main, 3, MoreActivity.class);
    }

    @Test
    public void questionListOpensDetailWhereAnAnswerIsSent() {
        ask("13800002001", "how do plants grow at night");
        // The second question is asked with category 4, so the category filter below can isolate
        // it.
        ask("13800002001", "which game is fun for two players", 4);
        // A second user signs in so the answer below goes to another person's question.
        signIn("13800002002");
        QuestionActivity questions = tab(start(), 1, QuestionActivity.class);
        ListView list = questions.findViewById(R.id.fresh_view);
        assertEquals(2, rows(questions));

        // Tapping the title opens the category popup window.
        click(questions, R.id.llt_title);
        ListView categories = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview_category);
        // The popup's list fills asynchronously; 13 rows must be loaded before a row is picked.
        await(() -> categories.getCount() == 13);
        // Picking position 3 must leave only the category-4 question, as the next two lines check.
        categories.performItemClick(null, 3, 3);
        await(() -> list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 1);
        assertEquals("which game is fun for two players", ((QuestionInfo) list.getItemAtPosition(0)).getAsk_info().getContent());
        list.performItemClick(null, 0, 0);
        QuestionDetailActivity detail = next(questions, QuestionDetailActivity.class);
        TextView content = detail.findViewById(R.id.txt_content_long);
        await(() -> content.getText().length() > 0);
        assertEquals("which game is fun for two players", content.getText().toString());
        type(detail, R.id.edt_input, "use a lamp at night");
        click(detail, R.id.btn_send);
        // The answer's result is reported by a toast, so the test waits until one appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.answer_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = AskActivityTest.FileMimeShadow.class)
    public void askKeepsDraftThenSendsPictureAndListsRelatedAndHelpers() throws Exception {
        ask("13800002001", "which soil suits tomatoes best");
        signIn("13800002002");
        HomeActivity home = tab(start(), 0, HomeActivity.class);
        click(home, R.id.img_btn_layer_2);
        // Built directly instead of through child so the controller stays available to run the
        // pause, stop and destroy steps.
        ActivityController<AskActivity> first = Robolectric.buildActivity(AskActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        type(first.get(), R.id.edt_content, "which soil suits peppers best");
        // Backing out with text typed keeps it as a draft, which the new AskActivity below
        // restores.
        first.get().onBackPressed();
        first.pause().stop().destroy();

        AskActivity askScreen = child(null, new Intent(context, AskActivity.class), AskActivity.class);
        assertEquals("which soil suits peppers best", ((TextView) askScreen.findViewById(R.id.edt_content)).getText().toString());
        // Prepares a gallery image and returns its URI for the picker result.
        Uri picture = AskActivityTest.galleryPicture(askScreen);
        click(askScreen, R.id.img_select_picture);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // Hands the gallery intent's result back with the picture URI, as the picker would.
        shadowOf(askScreen).receiveResult(shadowOf(askScreen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture));
        assertEquals(View.VISIBLE, askScreen.findViewById(R.id.img_preview).getVisibility());
        click(askScreen, R.id.btn_commit);
        AskSuccessActivity success = next(askScreen, AskSuccessActivity.class);
        // Reads the question back from the server to check that an image was uploaded with it.
        String sent = TestSupport.call(server, "ask/get", "ask_id", global.getAskId());
        assertTrue(sent, sent.contains("\"has_img\":1") && sent.contains("/img/"));
        // The helper count of 1 matches the one other user seeded above.
        assertEquals(success.getString(R.string.ask_success_detail_tips, 1),
                ((TextView) success.findViewById(R.id.txt_ask_success_detail_tips)).getText().toString());
        ListView related = success.findViewById(R.id.listview_related_questions);
        // The single related question is the earlier soil question.
        assertEquals(1, related.getAdapter().getCount());
    }

    @Test
    public void conversationSendsFollowUpAndAdopts() {
        String askId = ask("13800002001", "what makes bread rise");
        // The helper's qid is kept to find that user's answer and to build the chat title later.
        int helper = signIn("13800002002");
        QuestionDetailActivity detail = child(null,
                new Intent(context, QuestionDetailActivity.class).putExtra("ask_id", askId), QuestionDetailActivity.class);
        type(detail, R.id.edt_input, "the yeast makes gas");
        click(detail, R.id.btn_send);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Switching to the asker makes the later screens show the asker's side.
        signIn("13800002001");
        // The asker opens the question first, so the question and the first answer are stored locally too.
        QuestionDetailActivity mine = child(null,
                new Intent(context, QuestionDetailActivity.class).putExtra("ask_id", askId), QuestionDetailActivity.class);
        // Waits until at least one answer row is shown beyond the footer, which means the answer
        // has been stored locally.
        await(() -> mine.listViewAnswer.getCount() > mine.listViewAnswer.getFooterViewsCount());
        // Reads the helper's answer id from the local database, where the detail screen stored it.
        String ansId = new com.qihoo360.wenda.dao.AnswerDao(context).selectMyAnswerInfo(askId, helper).getAnswer_info().getAns_id();
        // My conversations stores what user/chatlist returns, the first answer included.
        MyConversationActivity conversations = tab(tab(start(), 2, MyInfoTabActivity.class), 2, MyConversationActivity.class);
        // isRefresh turns false once the list has finished loading.
        await(() -> !conversations.isRefresh);

        ConversationActivity chat = child(null, new Intent(context, ConversationActivity.class)
                .putExtra("which_activity", 0).putExtra("ask_id", askId).putExtra("answer_id", ansId),
                ConversationActivity.class);
        ListView list = chat.findViewById(R.id.listview_conversation);
        // Keeps the loading dialog shown on open, so the wait checks that dialog and not a later
        // one.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        TextView title = chat.findViewById(R.id.txt_title);
        // Two rows are the question and the helper's answer.
        assertEquals(2, list.getCount());
        // The title is built from a fixed prefix followed by the helper's qid.
        assertEquals(chat.getString(R.string.someone_answer, "用户" + helper), title.getText().toString());
        type(chat, R.id.edt_input, "which yeast?");
        click(chat, R.id.btn_send);
        // The follow-up adds at least a third row.
        await(() -> list.getCount() >= 3);
        click(chat, R.id.btn_more);
        // The more menu opens a dialog whose adopt button marks the answer as the solution.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_adopt).performClick();
        await(() -> chat.getString(R.string.question_solve_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(chat.getString(R.string.question_solve_success), ShadowToast.getTextOfLatestToast());
        // Reopened: question, answer, follow-up and the adopt marker, each once.
        ConversationActivity again = child(null, chat.getIntent(), ConversationActivity.class);
        Dialog reloading = ShadowDialog.getLatestDialog();
        await(() -> !reloading.isShowing());
        // The four rows are the question, the answer, the follow-up and the adopt marker.
        assertEquals(4, ((ListView) again.findViewById(R.id.listview_conversation)).getCount());
    }

    /** The rename dialog a shadow user name opens: give it a name. */
    static void rename(String name) {
        // The dialog appears after login completes, so the test waits for it first.
        await(() -> renameDialog() != null);
        Dialog dialog = renameDialog();
        ((TextView) dialog.findViewById(R.id.edt_username)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    static Dialog renameDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing and holds the user-name field counts; with none,
            // null is returned.
            if (dialog.isShowing() && dialog.findViewById(R.id.edt_username) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void phoneRegistrationWithSmsCodeRenamesAndLandsOnTabs() {
        LoginActivity login = child(null, new Intent(context, LoginActivity.class), LoginActivity.class);
        click(login, R.id.btn_regist_360_account);
        PhoneRegistActivity regist = next(login, PhoneRegistActivity.class);
        click(regist, R.id.btn_user_service_terms);
        UserServiceTermActivity terms = next(regist, UserServiceTermActivity.class);
        // The terms screen's text must begin with its fixed heading.
        assertTrue(((TextView) terms.findViewById(R.id.txt_content)).getText().toString().startsWith("用户服务条款"));
        type(regist, R.id.edt_phone_number, "13900001111");
        type(regist, R.id.edt_password, "secret12");
        ((CheckBox) regist.findViewById(R.id.cbx_agree_terms)).setChecked(true);
        click(regist, R.id.btn_regist);
        VerificationCodeActivity code = next(regist, VerificationCodeActivity.class);
        // A wrong code is entered first to check the error toast.
        type(code, R.id.edt_verification_code, "000000");
        click(code, R.id.btn_regist);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(code.getString(R.string.error_vertification_code_incorrect), ShadowToast.getTextOfLatestToast());
        // The code the server issued for this phone number makes the second attempt pass.
        type(code, R.id.edt_verification_code, server.userCenter.smsCode("13900001111"));
        click(code, R.id.btn_regist);
        // A successful registration asks for a user name before it lands on the tabs.
        rename("gardener");
        next(code, MainTabActivity.class);
        assertTrue(global.isLogin());
        assertEquals("gardener", global.getUsername());
    }

    @Test
    public void loginRefusesWrongPasswordThenSendsPendingDraft() {
        // Registers the number so the login below has an account to match.
        signIn("13900002222");
        // With no one logged in, committing a question must go through the login screen.
        global.logout();
        AskActivity askScreen = child(null, new Intent(context, AskActivity.class), AskActivity.class);
        type(askScreen, R.id.edt_content, "how long do roses bloom");
        click(askScreen, R.id.btn_commit);
        LoginActivity login = next(askScreen, LoginActivity.class);
        type(login, R.id.edt_username, "13900002222");
        type(login, R.id.edt_password, "wrong1");
        click(login, R.id.btn_login);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.error_password_incorrect), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_password, "secret1");
        click(login, R.id.btn_login);
        // The correct password logs in and triggers the rename prompt; the pending draft is then
        // sent.
        rename("rosefan");
        next(login, AskSuccessActivity.class);
        // Once the draft is sent, no draft question remains stored for the -1 key.
        assertEquals(null, new QuestionDao(context).selectDraftQuestion(-1));
    }

    @Test
    public void weiboLoginBindsThroughTheUserCentre() {
        LoginActivity login = child(null, new Intent(context, LoginActivity.class), LoginActivity.class);
        // The Weibo button completes a login through the server's user centre, which is checked
        // below.
        click(login, R.id.btn_weibo_login);
        await(() -> global.isLogin());
        assertTrue(global.isLogin());
    }

    @Test
    public void myInfoTabsListThisUsersQuestionsAnswersAndConversations() {
        String theirs = ask("13800002001", "why is the sky blue");
        // The second ask leaves 13800002002 signed in with one question of its own.
        ask("13800002002", "why is the sea salty");
        QuestionDetailActivity detail = child(null,
                new Intent(context, QuestionDetailActivity.class).putExtra("ask_id", theirs), QuestionDetailActivity.class);
        type(detail, R.id.edt_input, "light scatters in the air");
        click(detail, R.id.btn_send);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A conversation is listed once the answer has a follow-up.
        String ansId = new com.qihoo360.wenda.dao.AnswerDao(context)
                .selectMyAnswerInfo(theirs, global.getUserId()).getAnswer_info().getAns_id();
        int before = saved;
        // Sends a follow-up on the answer under the current user's qid, so a conversation exists
        // for the list.
        new AskCloselyCommitor(context, new AskCloselyGetParam(context, "ask/append", 1, "1", global.getUserId(), theirs,
                ansId, "blue light scatters most"), new AskCloselyHandler(context, quiet)).execute();
        // Waits until the handler has saved the follow-up's reply.
        await(() -> saved > before);

        MyInfoTabActivity info = tab(start(), 2, MyInfoTabActivity.class);
        assertEquals(1, rows(tab(info, 0, MyQuestionActivity.class)));
        MyAnswerActivity answers = tab(info, 1, MyAnswerActivity.class);
        assertEquals(1, rows(answers));
        // A tap on the footer row below the answers opens nothing.
        ListView answerList = answers.findViewById(R.id.fresh_view);
        // The last position is the footer row, which must start nothing.
        answerList.performItemClick(null, answerList.getCount() - 1, 0);
        assertNull(shadowOf(answers).getNextStartedActivity());
        assertEquals(1, rows(tab(info, 2, MyConversationActivity.class)));

        global.logout();
        // After logout, opening the info tab redirects to login.
        tab(start(), 2, MyInfoTabActivity.class);
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra tells login which screen the user came from.
        assertEquals(LoginActivity.ACTIVITY_MY_INFO, login.getIntExtra(LoginActivity.FROM_WHICH_ACTIVITY, -1));
    }

    /** Rows of a pull-refresh list once it has loaded some. */
    static int rows(Activity screen) {
        ListView list = screen.findViewById(R.id.fresh_view);
        // Waits until at least one data row is loaded; headers and footers are left out of the
        // returned count.
        await(() -> list.getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount());
        return list.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void settingsTogglePushSendFeedbackAndLogOut() {
        signIn("13800002001");
        MainTabActivity main = start();
        MoreActivity more = tab(main, 3, MoreActivity.class);
        int push = global.getPushSwitch();
        click(more, R.id.llt_setting_list_item_with_switch);
        // The switch flips between 0 and 1, so it moves to 1 minus its old value.
        assertEquals(1 - push, global.getPushSwitch());

        ((ViewGroup) more.findViewById(R.id.tlt_setting_list_part2)).getChildAt(0).performClick();
        FeedbackActivity feedback = next(more, FeedbackActivity.class);
        click(feedback, R.id.btn_commit);
        // An empty commit is refused at once with a toast and nothing is sent.
        assertEquals(feedback.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edt_content, "please add a dark theme");
        click(feedback, R.id.btn_commit);
        // The server records each feedback text; the list must hold exactly the one sent.
        await(() -> !server.wenda.feedback().isEmpty());
        assertEquals("[please add a dark theme]", server.wenda.feedback().toString());

        // The server offers an update so the check below shows a change-log dialog.
        server.wenda.offerUpdate(99, false, "faster lists", new byte[] { 1, 2, 3 });
        ((ViewGroup) more.findViewById(R.id.tlt_setting_list_part2)).getChildAt(2).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_change_log) != null);
        assertEquals("faster lists", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_change_log)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        await(() -> shadowOf(more).peekNextStartedActivity() != null);
        // Confirming the update opens a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(more).getNextStartedActivity().getAction());
        click(more, R.id.btn_logout_confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
        assertFalse(global.isLogin());
        // Logging out returns the host to its first tab.
        assertEquals(0, main.getTabHost().getCurrentTab());
    }

    @Test
    public void emotionAskListComfortAndExpertHotline() throws Exception {
        int expert = signIn("13800002003");
        // Marks that qid as a specialist named counsellor, which the hotline tab shows below.
        server.wenda.setSpecialist(String.valueOf(expert), "counsellor");
        signIn("13800002001");
        AskEmotionActivity askScreen = child(null, new Intent(context, AskEmotionActivity.class), AskEmotionActivity.class);
        type(askScreen, R.id.edt_content, "i feel lonely in a new city");
        click(askScreen, R.id.btn_commit);
        // The ask screen finishes once the question is sent.
        await(askScreen::isFinishing);
        assertEquals(askScreen.getString(R.string.ask_success_emotion), ShadowToast.getTextOfLatestToast());

        EmotionTabActivity emotion = child(null, new Intent(context, EmotionTabActivity.class), EmotionTabActivity.class);
        Emotion_Qustions_List_Activity hot = tab(emotion, 0, Emotion_Qustions_List_Activity.class);
        assertEquals(1, rows(hot));
        ListView list = hot.findViewById(R.id.fresh_view);
        // Builds row 0's view straight from the adapter to reach its comfort button.
        View comfort = list.getAdapter().getView(0, null, list).findViewById(R.id.em_item_bt_comfort);
        comfort.performClick();
        // The comfort button disables itself after one tap.
        assertFalse(comfort.isEnabled());
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // A second list screen is created and destroyed to check that it unregisters its receivers
        // and listeners.
        ActivityController<Emotion_Qustions_List_Activity> closed = Robolectric.buildActivity(
                Emotion_Qustions_List_Activity.class, hot.getIntent()).setup().pause().stop().destroy();
        assertEquals("a closed list stops listening", receivers,
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        for (List<?> registry : registries()) {
            assertFalse(registry.contains(closed.get()));
        }

        ExpertHotlineActivity hotline = tab(emotion, 2, ExpertHotlineActivity.class);
        TextView name = hotline.findViewById(R.id.txt_username);
        await(() -> name.getText().length() > 0);
        assertEquals("counsellor", name.getText().toString());
        click(hotline, R.id.btn_ask_expert);
        AskEmotionActivity toExpert = next(hotline, AskEmotionActivity.class);
        type(toExpert, R.id.edt_content, "how do i sleep better");
        click(toExpert, R.id.btn_commit);
        await(toExpert::isFinishing);
        // The question from the hotline is sent to the specialist's qid.
        assertTrue(TestSupport.call(server, "ask/asklist").contains("\"to_qid\":\"" + expert + "\""));
    }
}
