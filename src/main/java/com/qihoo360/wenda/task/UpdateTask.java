/*
 * Runs a client version check through one shared instance. update() builds an UpdateHttpGetParam
 * from the app version, OS release, a network label, a subscriber-ID label and the channel, then
 * sends it through an UpdateCommitor whose responses pass through a ResponseDispatcher to
 * onReceiveListener. That listener reports parse or basic-validation failures to every registered
 * OnUpdateListener as onUpdateRequestFail. After the result is saved, it reports onUpdate with
 * AppGlobal's hasNewVersion flag. The listener list is shared by all callers, so a listener must
 * be registered before update() to hear that call's result.
 */
package com.qihoo360.wenda.task;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.UpdateCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.UpdateHttpGetParam;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.response.ResponseDispatcher;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端版本检查任务，对外提供唯一单实例对象进行调用
 * 
 */
public class UpdateTask {

	public static final String TAG = "UpdateTask";
	/**
	 * Created lazily by getInstance; the Context given on the first call is the one every later
	 * caller uses.
	 */
	private static UpdateTask instance = null;
	private Context context;
	AppGlobal mAppGlobal;
	/**
	 * Notification follows registration order; add skips duplicates and nulls, so each listener
	 * hears an event at most once.
	 */
	List<OnUpdateListener> listeners = new ArrayList<OnUpdateListener>();

	private UpdateTask(Context context) {
		this.context = context;
		mAppGlobal = AppGlobal.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context argument
	 * of later calls is ignored.
	 */
	public synchronized static UpdateTask getInstance(Context context) {
		if (null == instance) {
			instance = new UpdateTask(context);
		}
		return instance;
	}

	/**
	 * Failures report onUpdateRequestFail. Success reports nothing until the result has been
	 * saved; then onSaveComplete passes whether a newer version is stored.
	 */
	private ResponseListener onReceiveListener = new ResponseListener() {

		@Override
		public void onOptionValid(boolean bParseSuccess, int nRetCode, BaseResponse result) {
			// A successful parse reports nothing here; success reaches listeners only through
			// onSaveComplete.
			if (!bParseSuccess) {
				for (OnUpdateListener listener : listeners) {
					listener.onUpdateRequestFail(nRetCode);
				}
			}
		}

		@Override
		public void onBasicValid(boolean isValid, int nRetCode, BaseResponse result) {
			if (!isValid) {
				for (OnUpdateListener listener : listeners) {
					listener.onUpdateRequestFail(nRetCode);
				}
			}
		}

		@Override
		public void onSaveComplete() {
			for (OnUpdateListener listener : listeners) {
				listener.onUpdate(mAppGlobal.hasNewVersion());
			}
		}

	};

	/**
	 * 获取当前网络类型
	 * 
	 * @return
	 */
	private String getNetworkTypeName() {
		String name = "Other";
		// Codes 1 and 2 give "2G", 3 gives "3G", 4 gives "WIFI", and any other code keeps "Other".
		int type = CommonUtils.getNetworkType(context);
		switch (type) {
		case 1:
		case 2:
			name = "2G";
			break;
		case 3:
			name = "3G";
			break;
		case 4:
			name = "WIFI";
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * 注册更新监听器
	 * 
	 * @param listener
	 */
	public void addOnUpdateListener(OnUpdateListener listener) {
		Log.i(TAG, "listener size:" + listeners.size());
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void clearUpdateListener() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * 取消注册更新监听器
	 * 
	 * @param listener
	 */
	public void removeUpdateListener(OnUpdateListener listener) {
		if (listeners != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void update() {
		int versionCode = CommonUtils.getVersionCode(context);
		String version = CommonUtils.getVersionName(context);
		StringBuilder sb = new StringBuilder();
		// For example, versionCode 25 and version name "2.1" give "25x2.1".
		sb.append(String.valueOf(versionCode)).append("x").append(version);
		String ver = sb.toString();
		String pv = android.os.Build.VERSION.RELEASE;
		String net = getNetworkTypeName();
		String mt = "Other";
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ccode = telManager.getSubscriberId();
		// Only the first matching prefix sets the label. A null or empty ID, or one that matches
		// none of the listed prefixes, leaves mt as "Other".
		if (!TextUtils.isEmpty(ccode)) {
			if (ccode.startsWith("46000") || ccode.startsWith("46002")
					|| ccode.startsWith("46007")) {
				mt = "CMCC";
			} else if (ccode.startsWith("46001")) {
				mt = "ChinaUnicom";
			} else if (ccode.startsWith("46003")) {
				mt = "ChinaNet";
			}
		}
		String channel = CommonUtils.getChannel(context);
		UpdateHttpGetParam param = new UpdateHttpGetParam(context, "misc/update", ver, pv, net, mt, channel);
		// A new dispatcher and commitor are built on each call, but all of them share
		// onReceiveListener, so overlapping calls each notify the whole listener list.
		ResponseDispatcher dispatcher = new ResponseDispatcher(context, onReceiveListener);
		UpdateCommitor commitor = new UpdateCommitor(context, param, dispatcher);
		commitor.execute();

	}

	/**
	 * 版本检查结果监听器
	 * @see {@link #onUpdate(boolean)}
	 * @see {@link #onUpdateRequestFail(int)}
	 */
	public interface OnUpdateListener {

		/**
		 * 版本检查结果保存完成后回调
		 */
		public abstract void onUpdate(boolean force);

		/**
		 * Receives the return code of a failed parse or a failed basic validation.
		 */
		public abstract void onUpdateRequestFail(int ret_code);
	}
}
