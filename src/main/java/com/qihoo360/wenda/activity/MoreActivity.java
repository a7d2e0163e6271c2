/*
 * Settings screen that builds a push-notification switch, a three-row table (feedback, update
 * check, version label), a logout confirmation popup and an update dialog. onCreate registers the
 * activity as a login callback and as an update listener, then findView wires the views. An update
 * check shows a progress dialog, and the result returns through onUpdate or onUpdateRequestFail,
 * which both dismiss it. downloadApk shows a horizontal progress dialog in the shared pd field and
 * starts DownloadThread. getFileFromServer streams the package to disk and advances that dialog,
 * and installApk hands the file to the system installer.
 */
package com.qihoo360.wenda.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountManager;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.task.UpdateTask;
import com.qihoo360.wenda.task.UpdateTask.OnUpdateListener;
import com.qihoo360.wenda.ui.libs.ThemedDialog;
import com.qihoo360.wenda.ui.libs.PopupDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 设置
 */
public class MoreActivity extends QihooBaseActivity implements LoginCallback, OnUpdateListener {

	private static final String TAG = "MoreActivity";
	
	private LinearLayout lltSettingListItemWithSwitch;
	private TableLayout tltSettingListPart2;
	CheckBox cbxPushSwitch;
	private Button btnLogout;
	
	private TextView txtTitle;
	private Button btnOk;
	private Button btnCancel;
	private ImageView imgNew;
	private TextView txtChangeLog;
	
	private PopupDialog mPopupDialog;
	ThemedDialog mQihooDialog;
	AppGlobal mAppGlobal;
	private UpdateTask mUpdateTask;
	
	/**
	 * Built at field initialisation with this activity, so both listeners already exist when
	 * findView attaches them to the switch, buttons and popup.
	 */
	private View.OnClickListener onClickListener = new ButtonClickListener(this);
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);
	
	/**
	 * Each row holds {icon drawable id, title string id}; onItemClick dispatches on the icon id,
	 * while getView styles rows by their position.
	 */
	private int[][] tableElement ;
	
	public final static int DOWNLOAD_ERROR = 1000;
	public final static int DOWNLOAD_OK = 1001;
	Handler handler = new UpdateHandler(this);
	ProgressDialog pd;
	File downloadFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "MoreActivity onCreate");
		
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.setting);

		mAppGlobal=AppGlobal.getInstance(this);
		AccountListener listener = new AccountListener(this);
		listener.register(this);
        
		mUpdateTask = UpdateTask.getInstance(this);
		mUpdateTask.addOnUpdateListener(this);
		
		// Must run after setContentView and after mAppGlobal is assigned, because findView looks
		// up layout views and reads the push switch and login state from mAppGlobal.
		findView();
	}
	
	private void findView(){
		
		this.cbxPushSwitch = ((CheckBox) findViewById(R.id.cbx_switch));
		this.lltSettingListItemWithSwitch = ((LinearLayout) findViewById(R.id.llt_setting_list_item_with_switch));
		
		this.tltSettingListPart2 = ((TableLayout) findViewById(R.id.tlt_setting_list_part2));
		
		this.btnLogout = ((Button) findViewById(R.id.btn_logout_confirm));
		
		initPopupWindow();
		View updateView = LayoutInflater.from(this).inflate(
				R.layout.dialog_update, null);
		mQihooDialog = new ThemedDialog(this, updateView, R.style.Theme_dialog);
		this.txtTitle = (TextView)updateView.findViewById(R.id.txt_title);
		this.txtChangeLog = (TextView) updateView.findViewById(R.id.txt_change_log);
		this.btnOk = (Button)updateView.findViewById(R.id.btn_dialog_ok);
		this.btnCancel = (Button)updateView.findViewById(R.id.btn_dialog_cancel);
		
		// A stored push value of 1 means checked and any other value unchecked; the state is set
		// before the listener is attached, so this initial setChecked does not reach it.
		this.cbxPushSwitch.setChecked(mAppGlobal.getPushSwitch()==1);
		this.cbxPushSwitch.setOnCheckedChangeListener(checkedChangeListener);
		this.lltSettingListItemWithSwitch.setOnClickListener(this.onClickListener);
		
		initTable();
		
		this.btnLogout.setVisibility(mAppGlobal.isLogin() ? Button.VISIBLE : Button.GONE);
		this.btnLogout.setOnClickListener(onClickListener);
		
		this.txtTitle.setText(R.string.update_title);
		btnOk.setOnClickListener(this.onClickListener);
		btnCancel.setOnClickListener(onClickListener);
	}
		
	
	
	/**
	 * 弹出注销确认
	 */
	private void initPopupWindow(){
		View popupWindowMenu = LayoutInflater.from(this).inflate(R.layout.popup_menu_logout, null);
		Button btnLogout = (Button) popupWindowMenu.findViewById(R.id.btn_logout);
		Button btnCancelLogout = (Button) popupWindowMenu.findViewById(R.id.btn_cancel);
		btnLogout.setOnClickListener(this.onClickListener);
		btnCancelLogout.setOnClickListener(this.onClickListener);
		// The popup is created only once, but the menu layout is inflated and wired on every call.
		if(mPopupDialog == null) {
			mPopupDialog = new PopupDialog(this, popupWindowMenu,
					R.style.popup_dialog);
		}
	}
	
	/**
	 * 展示注销确认框
	 */
	final void showPopupWindow(){
		if(mPopupDialog != null) {
			mPopupDialog.show();
		}
	}
	
	/**
	 * 隐藏注销确认
	 */
	final void dismissPopupWindow(){
		if(mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
	}
	
	/**
	 * 初始化设置列表
	 */
	private void initTable(){
		
		tableElement = new int[][] { 
				new int[] { R.drawable.setting_feedback, R.string.setting_feedback },
				new int[] { R.drawable.setting_update, R.string.setting_update }, 
				new int[] { R.drawable.setting_about, R.string.setting_about } } ;
		
		// With three rows, dividers are added after rows 0 and 1 only, so the table gets five
		// children: row, divider, row, divider, row.
		for (int i = 0; i < this.tableElement.length; i++) {
			this.tltSettingListPart2.addView(getView(this.tableElement[i],i));
			if (i < this.tableElement.length - 1) {
				ImageView imgDividerLine = new ImageView(this);
				imgDividerLine.setImageResource(R.drawable.setting_list_divider);
				this.tltSettingListPart2.addView(imgDividerLine);
			}
		}
	}

	/**
	 * 设置单元
	 */
	private View getView(int[] item, int index) {
		View v = LayoutInflater.from(this).inflate(R.layout.setting_list_item, null);
		ImageView imgIcon = (ImageView) v.findViewById(R.id.img_icon);
		TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
		ImageView imgNew = (ImageView) v.findViewById(R.id.img_new);
		ImageView imgArrow = (ImageView) v.findViewById(R.id.img_arrow);
		
		imgIcon.setBackgroundResource(item[0]);
		txtTitle.setText(item[1]);
		// Row 0 gets the header background; row 1 (update) keeps its "new" badge in the imgNew
		// field for onUpdate to toggle later.
		if (index == 0) {
			v.setBackgroundResource(R.drawable.setting_item_header_selector);
		}
		if (index == 1) {
			this.imgNew = imgNew;
			imgNew.setVisibility(mAppGlobal.hasNewVersion() ? ImageView.VISIBLE : ImageView.GONE);
		}
		
		// The last row is the version label: it has no background or arrow, and its title string
		// is a format filled with the app version name.
		if (index == this.tableElement.length - 1) {
			v.setBackgroundDrawable(null);
			imgArrow.setVisibility(ImageView.GONE);
			txtTitle.setText(String.format(getString(item[1]), CommonUtils.getVersionName(this)));
		}
		
		v.setOnClickListener(new ItemClickListener(this,index));

		return v;
	}

	@Override
	public void onUpdate(boolean newVersion) {
		dismissProgressDialog();
		// Relies on imgNew having been captured when getView built row 1.
		imgNew.setVisibility(newVersion ? ImageView.VISIBLE : ImageView.GONE);
		
		if (newVersion) {
			Log.i(TAG, "have update version!");
			// The dialog is shown only while the activity is not finishing; the change log and the
			// cancel button are then set on it either way.
			if (!isFinishing()) {
				mQihooDialog.show();
			}
			txtChangeLog.setText(mAppGlobal.getChangeLog());
			// A forced update hides the cancel button and makes the dialog non-cancelable, so the
			// user can't dismiss it with back.
			if(mAppGlobal.isForceUpdate()){
				this.btnCancel.setVisibility(Button.GONE);
				this.mQihooDialog.setCancelable(false);
			}else{
				this.btnCancel.setVisibility(Button.VISIBLE);
				this.mQihooDialog.setCancelable(true);
			}
		}else{
			Toast.makeText(this, R.string.no_new_version,Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUpdateRequestFail(int statusCode) {
		dismissProgressDialog();
		Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 检查更新
	 */
	private void getUpdate() {
		// Without a network connection only a toast is shown and no progress dialog is opened.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network_disconnect , Toast.LENGTH_SHORT).show();
		} else {
			setProgressDialogMessage(this.getString(R.string.sending_check_update_request));
			showProgressDialog();

			// On the normal path the progress dialog is closed by onUpdate or onUpdateRequestFail;
			// if update() throws, it is closed here instead.
			if (this.mUpdateTask != null)
				try {
					this.mUpdateTask.update();
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					Toast.makeText(this, R.string.server_error,Toast.LENGTH_SHORT).show();
				}
		}
	}

	final void onItemClick(int index) {
		// Dispatch uses the row's icon id, not its index; the about row (index 2) matches no case,
		// so clicking it does nothing here.
		switch (tableElement[index][0]) {

		case R.drawable.setting_feedback: {
			Intent intent = new Intent(this,FeedbackActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.drawable.setting_update: {
			getUpdate();
			break;
		}
		}
	}

	public void onBegin() {
	}

	@Override
	public void onCheckUsername(boolean result) {
	}

	@Override
	public void onSuccess() {
		// Called after a successful login, so the logout button appears without recreating the
		// screen.
		this.btnLogout.setVisibility(Button.VISIBLE);
	}

	@Override
	public void onFail(int status) {
	}
	
	
	/**
	 * 注销
	 */
	final void logout() {
		AccountManager accountManager = new AccountManager(this);
		accountManager.logout();
		// Visibility is recomputed from the login state rather than simply hidden.
		this.btnLogout.setVisibility(mAppGlobal.isLogin() ? Button.VISIBLE : Button.GONE);
		// 切换到首页
		MainTabActivity parent = (MainTabActivity) this.getParent();
		// The cast requires this activity to be hosted inside MainTabActivity; after logout the
		// parent switches to tab 0.
		parent.alterTab(0);
	}

	/**
	 * 下载安装包
	 */
	final void downloadApk() {
		// pd is a field so the download code can update it; setCancelable(false) keeps the back
		// key from dismissing it mid-download.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		pd.show();

		new DownloadThread(this).start();
	}

	/**
	 * 下载安装包
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws IOException {
		// Returns null when the SD card is not mounted; installApk ignores a null file.
		if (CommonUtils.isSdCardMounted()) {
			URL url = new URL(ApiClient.serverUrl(path));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// The progress maximum is the reported content length, which HttpURLConnection gives
			// as -1 when the server sends none.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			// Always the same file name under the download path, so each download overwrites the
			// previous one.
			File file = new File(CommonUtils.getDownloadPath()
					+ "update.apk");

			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(file);

			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			// Progress is the running byte total; for a 2,048-byte body read in two full
			// 1,024-byte chunks, it goes 1,024 and then 2,048.
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);

			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 更新安装包
	 */
	final void installApk(File file) {
		if (file != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// The APK MIME type with ACTION_VIEW makes the system open its package installer for
			// the file.
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// The login listeners added in onCreate hold this screen until removed.
		AccountListener.unregister(this);
		super.onDestroy();
	}
}
