/*
 * Runs the app's main screen: a ViewPager of tabs tied to a tab strip, an action-bar popup that
 * shows either a login prompt or the user's name, level and avatar, and an app update flow.
 * onCreate builds the views, the popup and the update dialog, then queues the update request with
 * addComponent; replies come back through onComponentRemoved, which dispatches on the request url,
 * and failures come back through onResult as a toast. The user profile is read from a local store
 * in onStart when present, and is otherwise requested and saved when the reply arrives.
 * startDownload, downloadApk and installApk cover fetching the new APK to external storage and
 * handing it to the installer only when its signature matches this app's. Helper listener and
 * handler classes get this activity and use its package-private fields directly.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.UserInfo2;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.model.UpdateData;
import com.qihoo360.wenda.ui.adapter.MainPagerAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.ThemedDialog;
import com.qihoo360.wenda.ui.libs.viewpagerindicator.PagerSlidingTabStrip;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AbstractAppActivity {

    /**
     * Time of the last back press that only showed the exit hint; a second press within 2000 ms of
     * it finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Built by setupPopupWindow during onCreate; finish and onBackPressed call it without a null
     * check, so it has to exist before either runs.
     */
    PopupWindow popupWindow;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    private ImageView editButton;
    private ImageView searchButton;
    /**
     * loginText, nameText, levelText and avatarView are found in the popup's layout by
     * setupPopupWindow, not in the activity's content view, and onStart relies on them being set.
     */
    private TextView loginText;

    private TextView nameText;
    private TextView levelText;
    ImageView avatarView;

    /**
     * Update prompt; onComponentRemoved fills its change log and, for a forced update, makes it
     * non-cancellable with the cancel button hidden.
     */
    ThemedDialog updateDialog;
    private Button updateCancelButton;
    private TextView changeLogText;
    private ProgressDialog loadingDialog;
    /**
     * Replaced with a new dialog on every startDownload call.
     */
    ProgressDialog updateProgressDialog;

    File updateFile;
    /**
     * Empty until an update reply reports a newer version, then holds the download url taken from
     * that reply.
     */
    String updateUrl = "";

    private UserInfoSerivice userInfoService;

    /**
     * These helpers receive this activity and reach its package-private members directly.
     */
    private View.OnClickListener clickListener = new MainClickListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new MainPageChangeListener(
            this);
    MainPagerAdapter pagerAdapter;

    Handler handler = new MainUpdateHandler(this);

    /**
     * Does nothing for a null file or an archive that fails the signature check; otherwise opens
     * the file with an ACTION_VIEW intent carrying the APK MIME type, which hands it to the system
     * package installer.
     */
    static void installApk(MainActivity activity, File file) {
        if (file != null) {
            if (!isSignedAsInstalledApp(activity, file)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    /**
     * Accepts the archive only when it parses, carries signatures, has this app's package name,
     * and its signature array equals the installed package's element by element in order
     * (Arrays.equals); if the installed package can't be found the result is false.
     */
    private static boolean isSignedAsInstalledApp(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows a non-cancellable horizontal progress dialog first, so updateProgressDialog is already
     * assigned when the worker thread starts.
     */
    static void startDownload(MainActivity activity) {
        activity.updateProgressDialog = new ProgressDialog(activity);
        activity.updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.updateProgressDialog.setCancelable(false);
        activity.updateProgressDialog.setMessage("\u6b63\u5728\u4e0b\u8f7d\u66f4\u65b0");
        activity.updateProgressDialog.show();
        new MainUpdateCheckThread(activity).start();
    }

    public static Intent createIntent() {
        return new Intent(GlobalContext.getInstance(), MainActivity.class);
    }

    /**
     * The flag extra is read by onCreate and onNewIntent as the pager index to select, defaulting
     * to 0 when absent.
     */
    public static Intent createIntentWithFlag(int flag) {
        Intent mainIntent = new Intent(GlobalContext.getInstance(), MainActivity.class);
        mainIntent.putExtra("flag", flag);

        return mainIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already true while the base class's onCreate runs.
        ssoEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        userInfoService = new UserInfoSerivice(activityContext);

        // Load actionbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        // findViewById returns null when the home icon view isn't in the hierarchy, in which case
        // the padding step is skipped.
        ImageView logo = (ImageView) findViewById(android.R.id.home);
        if (logo != null) {
            // Converts 13 dp to pixels with rounding: at density 2.0, 13 * 2.0 + 0.5 = 26.5
            // truncates to 26; at density 1.5, 19.5 + 0.5 gives 20.
            int padding_dp = 13;
            float density = activityContext.getResources().getDisplayMetrics().density;
            int padding_px = (int) (padding_dp * density + 0.5f);
            logo.setPadding(padding_px, 0, 0, 0);
        }
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionbarView = inflater.inflate(R.layout.main_activity_actions, null);
        ImageView moreImage = (ImageView) actionbarView.findViewById(R.id.img_more);
        moreImage.setOnClickListener(clickListener);

        // Has to run in onCreate because it assigns the avatar, name, level and login views that
        // onStart uses.
        setupPopupWindow();

        actionBar.setCustomView(actionbarView);

        // Load the other controls.
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        editButton = (ImageView) findViewById(R.id.img_edit);
        searchButton = (ImageView) findViewById(R.id.img_search);

        searchButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);

        // Set pager adapter.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TextUtils.isEmpty(ApiClient.getQid());

        viewPager.setOnPageChangeListener(pageChangeListener);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.registerTipListeners();

        loadingDialog = new ProgressDialog(activityContext);

        View content = LayoutInflater.from(activityContext).inflate(
                R.layout.update_dialog, null);
        updateDialog = new ThemedDialog(this, content, R.style.Theme_dialog);
        changeLogText = (TextView) content.findViewById(R.id.txt_changeLog);
        View confirmButton = content.findViewById(R.id.btn_updateSure);
        confirmButton.setOnClickListener(clickListener);
        updateCancelButton = (Button) content.findViewById(R.id.btn_updateCancel);
        updateCancelButton.setOnClickListener(clickListener);

        loadingDialog.setMessage(getString(R.string.sending_check_update_request));

        // The update check is issued on every creation; its reply is handled in
        // onComponentRemoved, which looks the request up by tag and branches on its url.
        HttpRequest updateRequest = WendaHelper.buildUpdateRequest();
        addComponent(updateRequest);

        // Page index from the launching intent, 0 when the extra is missing.
        int flag = getIntent().getIntExtra("flag", 0);
        viewPager.setCurrentItem(flag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("MainActivity", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        Log.i("MainActivity", "getIntent().getIntExtra: " + getIntent().getIntExtra("flag", 0));
        ApiClient.setNewMessageCount(0);
        viewPager.setCurrentItem(getIntent().getIntExtra("flag", 0));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An empty qid means logged out, so the popup shows the login prompt and default avatar;
        // otherwise it shows name and level.
        if (TextUtils.isEmpty(ApiClient.getQid())) {
            loginText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.default_avatar);

        } else {
            loginText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.VISIBLE);

            // Returning here also skips tabStrip.refreshTips() at the end of onStart.
            if (GlobalContext.getConfig() == null
                    || GlobalContext.getConfig().getUserInfo() == null) {
                // Invalid user info.
                return;
            }
            UserInfo2 info = GlobalContext.getConfig().getUserInfo();


            String name = info.getNickName();
            if (name != null) {
                // Names longer than 10 characters are cut to their first 8 plus three dots, so a
                // 12-character name is shown as 11 characters.
                if (name.length() > 10) {
                    name = name.substring(0, 8) + "...";
                }
                nameText.setText(name);
            }

            // A profile record already in the local store is used directly; only when none is
            // found is a profile request sent and the avatar loaded from the config's image url.
            UserInfo userInfo = userInfoService.read(ApiClient.getQid(), 1);
            if (userInfo != null) {
                updateUserInfo(userInfo);
            } else {
                if (info != null) {
                    String avatarPath = info.getUserImgUrl();
                    name = info.getNickName();
                    if (name != null) {
                        if (name.length() > 10) {
                            name = name.substring(0, 8) + "...";
                        }
                        nameText.setText(name);
                    }

                    // Load user info.
                    HttpRequest userProfileRequest = WendaHelper.buildUserProfileRequest(
                            String.valueOf(info.getUserid()));
                    addComponent(userProfileRequest);

                    // In this branch an image flag of "1" selects the built-in avatar instead of
                    // loading from the url.
                    if (info.getImgFlag().equalsIgnoreCase("1")) {
                        avatarView.setImageResource(R.drawable.ic_default_avatar);


                    } else {
                        ClientOptions options = new ClientOptions();
                        ImageLoadRequest request = new ImageLoadRequest(options);
                        request.url = avatarPath;
                        if (request.url != null) {

                            // The request asks for a 150 by 150 image and carries a callback; a
                            // non-null return from loadImage is shown at once, while a null return
                            // leaves the avatar unchanged here.
                            request.height = 150;
                            request.width = 150;
                            request.callback = new MainBitmapLoadCallback(this);
                            Bitmap cachedAvatar = GlobalContext.getSettings().loadImage(request);
                            if (cachedAvatar != null) {
                                avatarView.setImageBitmap(cachedAvatar);
                            }
                        }
                    }
                }
            }
        }

        tabStrip.refreshTips();

    }

    /**
     * Fills the popup from a profile record; the avatar url comes from the global config's user
     * info rather than from the record, so that config user info must be present whenever this
     * runs, and the avatar is loaded only when the record's image flag is "0".
     */
    private void updateUserInfo(UserInfo info) {
        String avatarName;
        avatarName = GlobalContext.getConfig().getUserInfo().getUserImgUrl();
        if (info != null) {
            String name = info.getUserName();
            String abbreviatedName = name;
            if (abbreviatedName.length() > 10) {
                abbreviatedName = abbreviatedName.substring(0, 8) + "...";
            }
            nameText.setText(abbreviatedName);

            // A level of 0 hides the level text; any other value is formatted with %s, so level 3
            // becomes Lv.3.
            if (info.getLevel() != 0) {
                levelText.setText(String.format("Lv.%s", info.getLevel()));
            } else {
                levelText.setVisibility(View.GONE);
            }
        } else {
            levelText.setVisibility(View.GONE);
        }

        if (info.getImageFlag().equalsIgnoreCase("0")) {

            ClientOptions options = new ClientOptions();
            ImageLoadRequest request = new ImageLoadRequest(options);
            request.url = avatarName;
            if (request.url != null) {

                request.height = 150;
                request.width = 150;
                request.callback = new MainBitmapLoadCallbackAlt(this);
                Bitmap cachedAvatar = GlobalContext.getSettings().loadImage(request);
                if (cachedAvatar != null) {
                    avatarView.setImageBitmap(cachedAvatar);
                }
            }
        } else {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        }
    }

    /**
     * Inflates the popup once and keeps references to its views; all three rows share the
     * activity's click listener.
     */
    final void setupPopupWindow() {

        View popupView = LayoutInflater.from(this).inflate(
                R.layout.main_popup, null);
        avatarView = (ImageView) popupView.findViewById(R.id.img_avatar);
        nameText = (TextView) popupView.findViewById(R.id.txt_userName);
        levelText = (TextView) popupView.findViewById(R.id.txt_level);
        loginText = (TextView) popupView.findViewById(R.id.txt_login);
        View personInfoLayout = popupView.findViewById(R.id.layout_personInfo);
        View myAnswerLayout = popupView.findViewById(R.id.layout_myAnswer);
        View systemSettingLayout = popupView
                .findViewById(R.id.layout_systemSetting);

        personInfoLayout.setOnClickListener(clickListener);
        myAnswerLayout.setOnClickListener(clickListener);
        systemSettingLayout.setOnClickListener(clickListener);

        // Measuring with UNSPECIFIED specs gives the layout's natural height, which is used as the
        // popup height.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = popupView.getMeasuredHeight();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        // Width is half the display width minus 30 px, e.g. a 720 px display gives 330 px; the
        // true argument makes the popup focusable.
        popupWindow = new PopupWindow(popupView,
                width / 2 - 30, height, true);
        // A non-null background drawable together with focusability lets touches outside the popup
        // and the back key dismiss it; animation style 0 turns the show and hide animation off.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(0);
    }

    /**
     * Dismisses a showing popup before finishing so its window isn't left attached to the
     * finishing activity.
     */
    public void finish() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.finish();
    }

    @Override
    public final void onComponentRemoved(String tag, String jsonString) {
        // Replies arriving after the context is cleared are dropped.
        if (activityContext == null) {
            return;
        }

        HttpRequest request = getComponent(tag);
        if (request.url.equals("misc/update")) {
            UpdateData data = WendaHelper.parseUpdate(jsonString).getData();
            int currentVersion = WendaHelper
                    .getVersionCode(activityContext);
            int upgradeVersion = data.getVersion();
            // Only a strictly newer version code prompts: reply version 12 against installed 11
            // shows the dialog, while equal or lower versions do nothing.
            if (upgradeVersion > currentVersion) {
                int isforce = data.getForce();
                // A force value of 1 leaves confirm as the only way out of the dialog.
                if (isforce == 1) {
                    updateDialog.setCancelable(false);
                    updateCancelButton.setVisibility(View.GONE);
                }
                // The change log separates lines with |||, which become newlines for display.
                String changelog = data.getChangelog().replace("|||", "\n");
                changeLogText.setText(changelog);
                updateUrl = data.getUrl();
                // Keeps a repeated update reply from calling show on a dialog that is already up.
                if (!updateDialog.isShowing()) {
                    updateDialog.show();
                }
            }
        } else if (request.url.equals("user/profile")) {
            List<UserInfo> data = WendaHelper.parseUserInfo(jsonString).getData();
            // An empty profile list leaves the popup unchanged; otherwise only the first entry is
            // shown and then saved to the local store that onStart reads next time.
            if (data.size() == 0) {
                return;
            }
            UserInfo info = data.get(0);
            if (info != null) {
                updateUserInfo(info);

                userInfoService.save(info);
            }
        }
    }


    @Override
    public final void onResult(String tag, ErrorCode error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (activityContext != null) {
            Toast.makeText(activityContext, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        long newTime = System.currentTimeMillis();
        long interval = newTime - lastBackPressTime;
        if (interval < 2000) {
            finish();
        } else {
            Toast.makeText(this, R.string.exit_more_pressed, Toast.LENGTH_SHORT).show();
            lastBackPressTime = newTime;
        }
    }


    /**
     * Returns null without any network access when external storage isn't mounted. Otherwise opens
     * the url built by ApiClient.serverUrl with a 5 s connect and 60 s read timeout and streams
     * the body into update.apk in the update directory; IOExceptions reach the caller.
     */
    public final File downloadApk(String urlString,
                                  ProgressDialog progressDialog) throws IOException {
        if (WendaHelper.isExternalStorageMounted()) {
            URL url = new URL(ApiClient.serverUrl(urlString));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(60000);
            // The progress maximum is the reported content length in bytes, matching the running
            // byte totals set in the copy loop.
            progressDialog.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();

            // The file name is appended straight to getUpdateDir's value, so that value has to end
            // with a separator; an existing file at this path is overwritten.
            File file = new File(WendaHelper.getUpdateDir()+ "update.apk");
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // A 2500-byte body read through the 1024-byte buffer arrives as, e.g., 1024, 1024 and
            // 452 bytes, setting progress to 1024, 2048 and 2500.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                progressDialog.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        return null;
    }

    /**
     * Selects pager index 1, the same page a flag extra of 1 selects.
     */
    public final void showAnswerPage() {
        viewPager.setCurrentItem(1);
    }


}
