package com.qihoo360.wenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.commitor.LaunchQuestionCommitor;
import com.qihoo360.wenda.commitor.RegisterCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.RegisterHttpGetParam;
import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.response.RegisterResultHandler;
import com.qihoo360.wenda.setting.SettingManager;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseListener;

import java.lang.reflect.Field;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The older version's screens (issue 15), from its own start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private StandInServer server;
    private Context context;
    private AppGlobal global;
    private final Set<String> registered = new HashSet<String>();
    private final ResponseListener quiet = new ResponseListener() {
        public void onBasicValid(boolean ok, int code, BaseResponse r) { }
        public void onOptionValid(boolean ok, int code, BaseResponse r) { }
        public void onSaveComplete() { }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        global = AppGlobal.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        reset(context);
        TestSupport.stopServer(server);
    }

    /** Forgets what one test's screens leave in the process: login/logout registries, settings and database helper. */
    static void reset(Context context) throws Exception {
        for (Class<?> registry : new Class<?>[] { AccountListener.class, AccountListener2.class }) {
            for (Field field : registry.getDeclaredFields()) {
                if (field.getType() == List.class) {
                    field.setAccessible(true);
                    ((List<?>) field.get(null)).clear();
                }
            }
        }
        Field settings = SettingManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        DBHelper.getInstance(context).close();
    }

    /** Runs tab index of a tab host as the framework does: its own intent, the host as parent. */
    static <T extends Activity> T tab(Activity host, int index, Class<T> type) {
        TabHost tabs = ((TabActivity) host).getTabHost();
        tabs.setCurrentTab(index);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(tabs)).getCurrentTabSpec());
        return child(host, spec.getContentAsIntent(), type);
    }

    static <T extends Activity> T child(Activity parent, Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        if (parent != null) {
            shadowOf(controller.get()).setParent(parent);
        }
        return controller.setup().get();
    }

    /** The screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return child(null, shadowOf(from).getNextStartedActivity(), type);
    }

    /** Like TestSupport.await, but lets the screens' own delays (postDelayed) pass too. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static MainTabActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return child(null, shadowOf(splash).getNextStartedActivity(), MainTabActivity.class);
    }

    /** Signs in through the older user centre, registering the number on first use; returns the qid. */
    int signIn(String phone) {
        global.logout();
        if (registered.add(phone)) {
            new RegisterCommitor(context, new RegisterHttpGetParam(context, phone, 2, "secret1", "", "1234", false,
                    "", ""), new RegisterResultHandler(context, quiet)).execute();
        } else {
            new AccountListener(context, phone, "secret1").startLogin();
        }
        await(() -> global.isLogin());
        return global.getUserId();
    }

    /** Asks through the older request chain, as another user would have. */
    String ask(String phone, String content) {
        int qid = signIn(phone);
        String before = global.getAskId();
        new LaunchQuestionCommitor(context, new LaunchQuestionGetParam(context, "ask/add", content, null, qid, 0),
                null, new LaunchQuestionListener(context, quiet)).execute();
        await(() -> !global.getAskId().equals(before));
        return global.getAskId();
    }

    @Test
    public void splashOpensMainTabsAndHomeShowsHelpers() {
        MainTabActivity main = start();
        assertTrue(global.isShortcutCreated());
        HomeActivity home = tab(main, 0, HomeActivity.class);
        TextView tips = home.findViewById(R.id.txt_help_you_tips);
        await(() -> tips.getText().length() > 0);
        assertEquals(home.getString(R.string.help_you_tips, 0), tips.getText().toString());
        tab(main, 3, MoreActivity.class);
    }

    @Test
    public void questionListOpensDetailWhereAnAnswerIsSent() {
        ask("13800002001", "how do plants grow at night");
        int helper = signIn("13800002002");
        QuestionActivity questions = tab(start(), 1, QuestionActivity.class);
        ListView list = questions.findViewById(R.id.fresh_view);
        await(() -> list.getCount() > list.getFooterViewsCount() + list.getHeaderViewsCount());
        list.performItemClick(null, 0, 0);
        QuestionDetailActivity detail = next(questions, QuestionDetailActivity.class);
        TextView content = detail.findViewById(R.id.txt_content_long);
        await(() -> content.getText().length() > 0);
        assertEquals("how do plants grow at night", content.getText().toString());
        type(detail, R.id.edt_input, "use a lamp at night");
        click(detail, R.id.btn_send);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detail.getString(R.string.answer_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void askKeepsDraftThenSendsAndListsRelatedAndHelpers() {
        ask("13800002001", "which soil suits tomatoes best");
        signIn("13800002002");
        HomeActivity home = tab(start(), 0, HomeActivity.class);
        click(home, R.id.img_btn_layer_2);
        ActivityController<AskActivity> first = Robolectric.buildActivity(AskActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        type(first.get(), R.id.edt_content, "which soil suits peppers best");
        first.get().onBackPressed();
        first.pause().stop().destroy();

        AskActivity askScreen = child(null, new Intent(context, AskActivity.class), AskActivity.class);
        assertEquals("which soil suits peppers best", ((TextView) askScreen.findViewById(R.id.edt_content)).getText().toString());
        click(askScreen, R.id.btn_commit);
        AskSuccessActivity success = next(askScreen, AskSuccessActivity.class);
        assertEquals(success.getString(R.string.ask_success_detail_tips, 1),
                ((TextView) success.findViewById(R.id.txt_ask_success_detail_tips)).getText().toString());
        ListView related = success.findViewById(R.id.listview_related_questions);
        assertEquals(1, related.getAdapter().getCount());
    }

    @Test
    public void conversationSendsFollowUpAndAdopts() {
        String askId = ask("13800002001", "what makes bread rise");
        int helper = signIn("13800002002");
        QuestionDetailActivity detail = child(null,
                new Intent(context, QuestionDetailActivity.class).putExtra("ask_id", askId), QuestionDetailActivity.class);
        type(detail, R.id.edt_input, "the yeast makes gas");
        click(detail, R.id.btn_send);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        signIn("13800002001");
        String ansId = new com.qihoo360.wenda.dao.AnswerDao(context).selectMyAnswerInfo(askId, helper).getAnswer_info().getAns_id();

        ConversationActivity chat = child(null, new Intent(context, ConversationActivity.class)
                .putExtra("which_activity", 0).putExtra("ask_id", askId).putExtra("answer_id", ansId),
                ConversationActivity.class);
        ListView list = chat.findViewById(R.id.listview_conversation);
        await(() -> list.getCount() >= 2);
        type(chat, R.id.edt_input, "which yeast?");
        click(chat, R.id.btn_send);
        await(() -> list.getCount() >= 3);
        click(chat, R.id.btn_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_adopt).performClick();
        await(() -> chat.getString(R.string.question_solve_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(chat.getString(R.string.question_solve_success), ShadowToast.getTextOfLatestToast());
    }
}
