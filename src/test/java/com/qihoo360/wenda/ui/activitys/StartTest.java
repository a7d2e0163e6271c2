/*
 * Covers app start: the launcher splash, the main screen's tabs, the account popup, the update
 * check and exiting with back. launch() follows the real path: it starts the package's launch
 * intent, idles 1.5 s, and builds MainActivity from the intent the splash started. Every test
 * begins there. awaitReplies() waits on the activity's private map of requests in flight, so
 * checks on network-fed views run only after the replies arrive. texts() flattens a view tree into
 * its visible strings, so whole layouts can be compared as lists.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The start: launcher splash, main screen tabs and popup, update check, double back to exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /** Starts the launcher activity and the screen it opens after 1.5 s. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The splash must finish itself after handing over to MainActivity.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Waits until the screen's own requests (the update check, the profile) are answered. */
    static void awaitReplies(MainActivity main) {
        // The field is read by name through reflection, so renaming componentMap in MainActivity
        // breaks this helper at run time, not at compile time.
        Map<?, ?> pending = ReflectionHelpers.getField(main, "componentMap");
        TestSupport.await(pending::isEmpty);
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // A hidden view, whether GONE or INVISIBLE, drops its whole subtree and not only its own
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped so blank placeholders do not shift the positions the tests
        // compare.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, which gives the layout order the
            // callers compare against.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static int shortcuts() {
        int n = 0;
        // Every install-shortcut broadcast sent so far is counted. Each must point at
        // SplashActivity, so the shortcut opens the app through the same path as the launcher.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
                n++;
            }
        }
        return n;
    }

    @Test
    public void shortcutIsAddedOnceAndMainShowsFourTabsThatSwitchPages() {
        MainActivity main = launch();
        assertEquals(1, shortcuts());
        // A second splash start must not broadcast another shortcut, so the count stays at one.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, shortcuts());

        // The tab views sit inside the first child of the tabs container, not directly under it.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(List.of("首页", "等我答", "消息", "发现"), texts(tabs));
        tabs.getChildAt(3).performClick();
        TestSupport.idle();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(3).isSelected());
    }

    @Test
    public void popupShowsLoginThenTheAccountsNameLevelAndAvatar() {
        MainActivity main = launch();
        View more = main.getSupportActionBar().getCustomView().findViewById(R.id.img_more);
        more.performClick();
        assertTrue(main.popupWindow.isShowing());
        View popup = main.popupWindow.getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.txt_login).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.txt_userName).getVisibility());
        assertEquals(R.drawable.default_avatar, shadowOf(main.avatarView.getDrawable()).getCreatedFromResId());
        // With the popup open, back only closes it and does not finish the activity.
        main.onBackPressed();
        assertFalse(main.popupWindow.isShowing());

        // The client's qid and the stored account are both set before relaunching, so the new
        // screen starts with the account logged in.
        ApiClient.setQid("1001");
        WendaAccountModel account = new WendaAccountModel();
        account.setQid("1001");
        account.setNickName("nick");
        account.setImgFlag("1");
        GlobalContext.getConfig().onLogin(account);
        main = launch();
        awaitReplies(main);
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_more).performClick();
        popup = main.popupWindow.getContentView();
        // Only the first two visible texts are compared: the name built from the qid, then the
        // level.
        assertEquals(List.of("用户1001", "Lv.1"), texts(popup).subList(0, 2));
        assertEquals(View.GONE, popup.findViewById(R.id.txt_login).getVisibility());
        assertEquals(R.drawable.ic_default_avatar, shadowOf(main.avatarView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalledEqualVersionIsNotOffered() throws Exception {
        // This version-1 offer must leave the update dialog closed once the check has been
        // answered.
        server.wenda.offerUpdate(1, false, "same", new byte[] {1});
        MainActivity main = launch();
        awaitReplies(main);
        assertFalse(main.updateDialog.isShowing());

        // Robolectric cannot parse a signed archive: the platform's answer for the update file is
        // given here, with this app's name and signature.
        PackageManager pm = main.getPackageManager();
        // The installed package and the downloaded archive get the same signature and package
        // name, so the check that the file belongs to this app passes.
        Signature[] signature = {new Signature("0a0b")};
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = signature;
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = signature;
        File apk = new File(WendaHelper.getUpdateDir() + "update.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The bytes start with the ZIP local-header signature, as an APK file does.
        byte[] offered = {'P', 'K', 3, 4, 9};
        // The change log's "|||" separators become line breaks in the dialog. With the second
        // argument true, the cancel button is hidden.
        server.wenda.offerUpdate(2, true, "new|||fixes", offered);
        MainActivity updating = launch();
        TestSupport.await(() -> updating.updateDialog.isShowing());
        View dialog = updating.updateDialog.findViewById(R.id.txt_changeLog).getRootView();
        assertEquals("new\nfixes", ((TextView) dialog.findViewById(R.id.txt_changeLog)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_updateCancel).getVisibility());

        dialog.findViewById(R.id.btn_updateSure).performClick();
        // The install intent is started only after the download, so the test waits for it instead
        // of checking at once.
        TestSupport.await(() -> shadowOf(updating).peekNextStartedActivity() != null);
        Intent install = shadowOf(updating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        // The file written to the update directory must hold exactly the offered bytes.
        assertArrayEquals(offered, Files.readAllBytes(apk.toPath()));
        assertFalse(updating.updateProgressDialog.isShowing());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        MainActivity main = launch();
        // The first back press only shows the hint toast, and the immediate second press finishes
        // the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_more_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
