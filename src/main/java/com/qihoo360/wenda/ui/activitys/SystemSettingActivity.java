/*
 * Settings screen for push, feedback, update checks and login or logout. All row and dialog-button
 * clicks go to one SystemSettingClickListener, which calls the static helpers here. For an update
 * check, checkUpdate queues a request and shows a spinner. The base activity then calls
 * onComponentRemoved on success or onResult on failure; success fills the changelog and apkUrl and
 * opens the update dialog. startDownload shows a horizontal progress dialog and starts
 * UpdateCheckThread, and downloadApk writes the package that installApk later hands to the system
 * installer.
 */
package com.qihoo360.wenda.ui.activitys;

import android.support.v7.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.UpdateData;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.PopupDialog;
import com.qihoo360.wenda.ui.libs.ThemedDialog;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 设置 Activity
 */
public class SystemSettingActivity extends AbstractAppActivity {

    /**
     * 跳转Intent
     */
    public static Intent newIntent() {
        return new Intent(GlobalContext.getInstance(), SystemSettingActivity.class);
    }

    private RelativeLayout pullLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout loginInLayout;
    private RelativeLayout loginOutLayout;
    private TextView currentVersionText;

    private TextView changeLogText;
    private Button updateCancelButton;

    /**
     * Spinner shown while the update request is pending; dismissProgress closes it on either
     * callback.
     */
    ProgressDialog progressDialog;
    PopupDialog logoutDialog;
    ThemedDialog updateDialog;
    ProgressDialog downloadDialog;
    File apkFile;
    /**
     * Stays empty until onComponentRemoved finds a newer version and stores its URL.
     */
    String apkUrl = "";

    ImageView switchImage;

    /**
     * Runs each time the screen becomes visible, so coming back from a login screen refreshes the
     * rows. A non-empty qid counts as logged in.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(ApiClient.getQid())) {
            loginInLayout.setVisibility(View.GONE);
            loginOutLayout.setVisibility(View.VISIBLE);
        } else {
            loginInLayout.setVisibility(View.VISIBLE);
            loginOutLayout.setVisibility(View.GONE);
        }

        // 同步设置拉取开关
        if (!TextUtils.isEmpty(ApiClient.getQid()) && ApiClient.isPullSwitchOn()) {
            switchImage.setImageResource(R.drawable.ic_switch_on);
        } else {
            switchImage.setImageResource(R.drawable.ic_switch_off);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        ssoEnabled = true;
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("系统设置");
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.system_setting_activity);

        pullLayout = (RelativeLayout) findViewById(R.id.layout_pull);
        feedbackLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.layout_checkNewVersion);
        currentVersionText = (TextView) findViewById(R.id.txt_currentVersion);
        loginInLayout = (RelativeLayout) findViewById(R.id.layout_loginIn);
        loginOutLayout = (RelativeLayout) findViewById(R.id.layout_loginOut);
        switchImage = (ImageView) findViewById(R.id.img_switch);
        // 获得版本号
        currentVersionText.setText(WendaHelper.getVersionName(activityContext));

        pullLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        checkVersionLayout.setOnClickListener(clickListener);
        loginInLayout.setOnClickListener(clickListener);
        loginOutLayout.setOnClickListener(clickListener);

        progressDialog = new ProgressDialog(activityContext);

        View logoutLayout = LayoutInflater.from(activityContext).inflate(
                R.layout.popup_menu_login_out, null);
        // Confirm and cancel in the logout popup share the screen's single click listener.
        logoutLayout.findViewById(R.id.btn_sure).setOnClickListener(clickListener);
        logoutLayout.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        logoutDialog = new PopupDialog(this, logoutLayout, R.style.popup_dialog);

        View updateLayout = LayoutInflater.from(activityContext).inflate(R.layout.update_dialog,
                null);
        updateDialog = new ThemedDialog(this, updateLayout, R.style.Theme_dialog);
        changeLogText = (TextView) updateLayout.findViewById(R.id.txt_changeLog);
        updateLayout.findViewById(R.id.btn_updateSure).setOnClickListener(clickListener);
        updateCancelButton = (Button) updateLayout.findViewById(R.id.btn_updateCancel);
        updateCancelButton.setOnClickListener(clickListener);
    }

    /**
     * Assigned at construction, before onCreate passes it to the rows and dialog buttons.
     */
    private View.OnClickListener clickListener = new SystemSettingClickListener(this);

    // 切换推送开关，未登录时提示
    static void togglePush(SystemSettingActivity activity) {
        // Needs a logged-in user; otherwise only a toast is shown and nothing changes.
        if (TextUtils.isEmpty(ApiClient.getQid())) {
            Toast.makeText(activity.activityContext, "未登录用户，无法开启推送", Toast.LENGTH_SHORT)
                    .show();
        } else {
            boolean pushOn = ApiClient.isPullSwitchOn();
            // The stored flag and icon change only when the push connect or disconnect call
            // returns true. If the flag is on and disconnect succeeds, the flag becomes false and
            // the icon shows off; a false return leaves both as they were.
            if (pushOn) {
                if (MsgPushManager.getInstance(activity).disconnect()) {
                    ApiClient.setPullSwitch(!pushOn);
                    activity.switchImage.setImageResource(R.drawable.ic_switch_off);
                }
            } else if (MsgPushManager.getInstance(activity).connect()) {
                ApiClient.setPullSwitch(!pushOn);
                activity.switchImage.setImageResource(R.drawable.ic_switch_on);
            }
        }
    }

    // 意见反馈
    static void openFeedback(SystemSettingActivity activity) {
        activity.startActivity(AskActivity.createFeedbackIntent(1));
    }

    // 安装下载好的安装包
    static void installApk(SystemSettingActivity activity, File file) {
        // A null file, which downloadApk returns when external storage is not mounted, does
        // nothing.
        if (file != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    // 检查新版本
    static void checkUpdate(SystemSettingActivity activity) {
        activity.progressDialog.setMessage(activity.getString(R.string.sending_check_update_request));
        // Shows the spinner only if it is not already up and the activity is not finishing, so a
        // repeated tap does not stack dialogs.
        if (activity.progressDialog != null && !activity.progressDialog.isShowing()
                && !activity.isFinishing()) {
            activity.progressDialog.show();
        }
        // The reply comes back through onComponentRemoved on success or onResult on error.
        activity.addComponent(WendaHelper.buildUpdateRequest());
    }

    // 显示下载进度并开始下载最新的版本
    static void startDownload(SystemSettingActivity activity) {
        // A new dialog is built on each call. It cannot be canceled, so it stays up while
        // UpdateCheckThread does the work.
        activity.downloadDialog = new ProgressDialog(activity);
        activity.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.downloadDialog.setCancelable(false);
        activity.downloadDialog.setMessage("正在下载更新");
        activity.downloadDialog.show();
        new UpdateCheckThread(activity).start();
    }

    /**
     * Returns null when external storage is not mounted; otherwise it blocks, so it must run off
     * the main thread. Any I/O failure is thrown to the caller.
     */
    public final File downloadApk(String url, ProgressDialog dialog) throws IOException {
        if (!WendaHelper.isExternalStorageMounted())
            return null;

        // The relative path goes through ApiClient.serverUrl. Connecting times out after 5 seconds
        // and each read after 60 seconds.
        HttpURLConnection con = (HttpURLConnection) new URL(ApiClient.serverUrl(url)).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(60000);
        // Progress is measured in bytes. The max is -1 when the server sends no length.
        dialog.setMax(con.getContentLength());

        InputStream is = con.getInputStream();

        // Always writes update.apk in the update directory, creating the directory if needed and
        // overwriting any earlier download.
        File file = new File(WendaHelper.getUpdateDir() + "update.apk");
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream os = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] data = new byte[1024];
        int len = 0;
        int total = 0;
        // Copies in 1 KB chunks and updates the progress bar after each one; after a 2500-byte
        // body, progress reads 2500.
        while ((len = bis.read(data)) != -1) {
            os.write(data, 0, len);
            total += len;
            dialog.setProgress(total);
        }
        os.close();
        bis.close();
        is.close();

        return file;
    }

    Handler handler = new UpdateCheckHandler(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar Up arrow closes this screen instead of opening a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onComponentRemoved(String componentName, String result) {
        // Within this class only checkUpdate queues a component, so the result string is parsed as
        // an update reply.
        if (activityContext != null) {
            dismissProgress();

            UpdateData updateData = WendaHelper.parseUpdate(result).getData();

            int version = WendaHelper.getVersionCode(activityContext);
            // Compares the server's version against the installed version code; an equal or lower
            // value shows the "already the latest version" toast.
            if (updateData.getVersion() > version) {
                // A force value of 1 makes the dialog non-cancelable and hides its cancel button,
                // so the user can only choose to update.
                if (updateData.getForce() == 1) {
                    updateDialog.setCancelable(false);
                    updateCancelButton.setVisibility(View.GONE);
                }

                // The server separates changelog lines with "|||", so "Fix A|||Add B" shows as two
                // lines.
                String changelog = updateData.getChangelog().replace("|||", "\n");
                changeLogText.setText(changelog);

                apkUrl = updateData.getUrl();

                if (updateDialog != null && !updateDialog.isShowing()) {
                    updateDialog.show();
                }
            } else {
                Toast.makeText(activityContext, "您已经使用最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onResult(String componentName, ErrorCode error) {
        // The failure path: the spinner is always dismissed, and the error message is shown as a
        // toast while the context is still set.
        dismissProgress();
        if (activityContext != null) {
            Toast.makeText(activityContext, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void detachCurrentAccount() {
        super.detachCurrentAccount();
        // The qid must be a numeric string here, since it is parsed with Integer.valueOf. It is
        // cleared and the login row shown only if onLogout returns true.
        if (GlobalContext.getConfig().onLogout(Integer.valueOf(ApiClient.getQid()).intValue())) {
            ApiClient.setQid("");
            loginInLayout.setVisibility(View.VISIBLE);
            loginOutLayout.setVisibility(View.GONE);
        }
    }
}
