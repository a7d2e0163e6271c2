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
import com.qihoo360.wenda.commitor.LaunchQuestionCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.LaunchQuestionGetParam;
import com.qihoo360.wenda.handler.LaunchQuestionListener;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseListener;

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

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        global = AppGlobal.getInstance(context);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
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

    /** Asks through the older request chain, as another user would have. */
    String ask(int qid, String content) {
        global.login(qid, "user" + qid);
        final boolean[] done = new boolean[1];
        new LaunchQuestionCommitor(context, new LaunchQuestionGetParam(context, "ask/add", content, null, qid, 0),
                null, new LaunchQuestionListener(context, new ResponseListener() {
                    public void onBasicValid(boolean ok, int code, BaseResponse r) { }
                    public void onOptionValid(boolean ok, int code, BaseResponse r) { }
                    public void onSaveComplete() { done[0] = true; }
                })).execute();
        await(() -> done[0]);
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
        ask(2001, "how do plants grow at night");
        global.login(2002, "helper");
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
}
