/*
 * Drives login from the main screen. Opening the overflow popup and tapping the profile row starts
 * the account screen, which the test builds, fills and submits. Once that screen finishes, the
 * stored qid and the config's logged-in flag are checked. A fresh main screen then shows the
 * user's name in its popup. After the qid is cleared, the same entry leads to the account chooser
 * instead. Each test runs between a server started in @Before and stopped in @After.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsForSsoActivity;
import com.qihoo360.wenda.ui.activitys.login.CustomSelectAccountsActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Login from the main screen's popup: register and log in, then the stored account is offered. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
    }

    /**
     * Opens the action bar's more menu, taps the personal-info row and returns the intent it
     * started. getNextStartedActivity removes that intent, so each call sees only the newest
     * launch.
     */
    private static Intent loginEntry(MainActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_more).performClick();
        main.popupWindow.getContentView().findViewById(R.id.layout_personInfo).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void registerFromPopupThenStoredAccountIsOffered() {
        Intent add = loginEntry(StartTest.launch());
        assertEquals(CustomAddAccountsForSsoActivity.class.getName(), add.getComponent().getClassName());
        CustomAddAccountsForSsoActivity screen = Robolectric.buildActivity(CustomAddAccountsForSsoActivity.class, add)
                .setup().get();
        screen.findViewById(R.id.qihoo_accounts_switch).performClick();
        ((EditText) screen.findViewById(R.id.qihoo_accounts_account)).setText("lee@mail.example");
        ((EditText) screen.findViewById(R.id.qihoo_accounts_password)).setText("secret1");
        screen.findViewById(R.id.qihoo_accounts_submit).performClick();
        // Submit finishes asynchronously, so the test waits for the screen to finish itself before
        // it reads the qid.
        TestSupport.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        String qid = ApiClient.getQid();
        assertTrue(qid.length() > 0);
        assertTrue(GlobalContext.getConfig().isLoggedIn());

        MainActivity main = StartTest.launch();
        StartTest.awaitReplies(main);
        main.getSupportActionBar().getCustomView().findViewById(R.id.img_more).performClick();
        View popup = main.popupWindow.getContentView();
        // When logged in, the popup hides the login prompt, and its first text is 用户 followed by
        // the qid.
        assertEquals(View.GONE, popup.findViewById(R.id.txt_login).getVisibility());
        assertEquals("用户" + qid, StartTest.texts(popup).get(0));

        // Only the ApiClient qid is cleared while the config still holds the account, so the entry
        // offers the stored account through the chooser rather than the add screen.
        ApiClient.setQid("");
        MainActivity again = StartTest.launch();
        TestSupport.idle();
        assertEquals(CustomSelectAccountsActivity.class.getName(), loginEntry(again).getComponent().getClassName());
    }
}
