/*
 * Client side of a cross-process account service: it picks an account service to bind, connects to
 * it and forwards account reads and writes for the calling package. The constructor queues server
 * authentication or an immediate bind on a main-looper handler; authentication checks the
 * signatures and permissions of registered services off the main thread, then queues the bind.
 * Binding prefers the earliest-installed eligible service, else the app's built-in one. Once
 * connected, optional client authentication runs before a second handler on the caller's looper
 * tells the listener. Reading accounts drops duplicates and can start token refreshes that remove
 * or update accounts.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.QihooServiceDescription;
import com.qihoo360.accounts.sso.cli.impl.QihooServicesCache;
import com.qihoo360.accounts.sso.cli.impl.RegisteredServicesCache;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;
import com.qihoo360.accounts.sso.extra.SignatureParser;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QihooAccountManager {
	
	private static final String TAG = "ACCOUNT.QihooAccountManager";
  
    /**
     * Application context, so the manager does not keep a shorter-lived context such as an
     * activity alive.
     */
    final Context mContext;
    final ClientAuthKey mAuthKey;

    /**
     * Binder proxy to the connected service; null until handleConnected gets one and again after
     * unbind, and every account method checks it first.
     */
    private IQihooAccountManager mService;
    
    private final QihooServicesCache mServicesCache;
    private final QihooAmMonitor mAmMonitor;

    /**
     * Built once with the service action and an sdk_version extra; each bind attempt only sets its
     * target component.
     */
    private final Intent mBindIntent;

    /**
     * Runs every state step on the main looper; the logic codes below are shared with
     * LocalHandler, AuthClientResponse and ServiceConnectionAdapter and must keep the same values.
     */
    final LocalHandler mLogicHandler;
    /**
     * Runs on the caller-supplied looper and delivers connected, disconnected and error events to
     * mListener.
     */
    private final CallbackHandler mCallbackHandler;
    final IQihooAmListener mListener;

    /**
     * Holds only the most recently created refresher, since checkQTVaild replaces it once per
     * account.
     */
    private RefreshUser mRefreshUser;
    
    private static final int MSG_REQ_BIND = 0x01;
    private static final int MSG_CONNECTED = 0x0b;
    private static final int MSG_DISCONNECTED = 0x0c;
    private static final int MSG_AUTH_SERVER = 0x15;
    private static final int MSG_AUTH_CLIENT = 0x16;
    private static final int MSG_AUTH_CLIENT_ERROR = 0x17;
    private static final int MSG_AUTH_CLIENT_SUCCESS = 0x18;  
    
    /**
     * Codes for mCallbackHandler; they reuse numbers from the logic codes above but go to a
     * different handler.
     */
    private static final int UI_MSG_CONNECTED = 0x01;
    private static final int UI_MSG_DISCONNECTED = 0x02;
    private static final int UI_MSG_ERROR = 0x03;
    
    private final ServiceConnection mConnection = new ServiceConnectionAdapter(this);

    /* Blacklist for deny servers */
    private final Map<String, SSOServerInfo> mBlackListMap = new HashMap<String, SSOServerInfo>();

    private final IQihooAmMonitorListener mAmMonListener = new AmMonitorListener(this);

    /* Record available SSO servers */
    private List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mAvailableServices;
    /**
     * Every verified service with server permission, blacklisted or not, keyed by the hashCode of
     * its package name; AuthListener turns it into a blacklist and generateJsonString into a
     * server list. Alongside it doAuth fills the list of available services, which is null until
     * doAuth runs; when it is null, lookupMasterService finds nothing and bind falls back to the
     * built-in service while server authentication is on.
     */
    HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> mServiceInfoMap;

    /* Receives SSO server authentication results and saves the black list */
    final CSAuth.IAuthListener mAuthListener = new AuthListener(this);

    /**
     * Passed to the service's authClient call; it posts the success or error code back to
     * mLogicHandler.
     */
    private final QihooAmResponse mAuthClientListener = new AuthClientResponse(this);

    /**
     * Both branches at the end post to mLogicHandler rather than calling auth or bind directly, so
     * the first step runs from the main looper's queue.
     */
    public QihooAccountManager(Context context, IQihooAmListener listener, Looper callbackLooper,
                               String appName, String appKey, String authCode) {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "[QihooAccountManager] create instance");
        }
        mContext = context.getApplicationContext();
        context.getApplicationContext();

        mListener = listener;
        
        mAuthKey = new ClientAuthKey(appName, appKey, authCode);
        
        mServicesCache = new QihooServicesCache(mContext);
        mAmMonitor = new QihooAmMonitor(mContext, mAmMonListener);

        mBindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        mBindIntent.putExtra("sdk_version", 1);

        mCallbackHandler = new CallbackHandler(this, callbackLooper);
        mLogicHandler = new LocalHandler(this, mContext.getMainLooper());
        
        final boolean authServer = isAuthServer();
		if (BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "[QihooAccountManager] isAuthServer: " + authServer);
		}
        
        /* load unavaiable servers */
        CsStore.loadBlackList(mContext, mBlackListMap);
        
        // The blacklist is loaded above before either message is posted, so doAuth already sees
        // it. With server authentication on, binding waits until auth finishes and posts its own
        // bind request; otherwise the bind is requested at once.
        if (authServer) {
        	mLogicHandler.obtainMessage(MSG_AUTH_SERVER).sendToTarget();
        } else {
        	mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }

    /**
     * Broadcasts that an add-account operation was canceled.
     */
    public static final void notifyAddAccountFail(Context context, long request_sn) {
        Intent intent = new Intent("com.qihoo360.accounts.action.OPERATION_CANCELED");
        intent.putExtra("request_sn", request_sn);
        context.sendBroadcast(intent);
    }

    /**
     * Dropping any queued bind first leaves one pending request from this call; bind returns at
     * once while mBinded is true, so this only takes effect after an unbind.
     */
    public final void reconnect() {
        /* Remove the previous bind request */
        mLogicHandler.removeMessages(MSG_REQ_BIND);
        /* And issue a bind request immediately */
        mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
    }

    /**
     * Unbinding first clears mService, so account calls made after close return their
     * not-connected results instead of reaching the service.
     */
    public final void close() {
        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "[close]closed!");
        }
        unbind();
        mAmMonitor.close();
        mServicesCache.close();
    }

    /**
     * Public reads always validate, which starts one token refresh per returned account.
     */
    public QihooAccount[] getAccounts() {
        return getAccounts(true);
    }


    /**
     * Returns a new array, in the same order, without accounts whose accountValueIsDefault is
     * true; null or empty input is returned as is. Example: [A, D, B] with D default gives [A, B].
     */
    public static QihooAccount[] filter360UDefault(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> newAccounts = new ArrayList<QihooAccount>();
            for (QihooAccount account : accounts) {
                if (account.accountValueIsDefault()) {
                    continue;
                }

                newAccounts.add(account);
            }

            return newAccounts.toArray(new QihooAccount[newAccounts.size()]);
        } else {
            return accounts;
        }
    }

    /**
     * The host callback is updated before the service check, so the host records the account even
     * when the service is not connected and false is returned; a remote failure surfaces as
     * RuntimeException.
     */
    public boolean attachAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
        }

        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[attachAccount]mService is null, closed!");
            }
            return false;
        }

        try {
            return mService.attachAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Attaches the account on behalf of the given package.
     */
    public boolean attachAccount(QihooAccount account, String packageName) {
        if (account == null || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("account is null or packageName is empty");
        }

        // Unlike the one-argument form, this overload does not notify the host callback.
        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[attachAccount] mService is null, closed");
            }
            return false;
        }

        try {
            return mService.attachAccount(account, packageName, null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * As with attach, the host callback is told first, so it drops the account even when the
     * service is not connected and false is returned.
     */
    public boolean detachAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
        }

        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[detachAccount] mService is null, closed");
            }
            return false;
        }

        try {
            return mService.detachAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Does not notify the host callback. getUniqueAccounts and RefreshListener call this, and a
     * remote failure becomes a RuntimeException that reaches the caller.
     */
    public final void removeAccount(QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }

        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[removeAccount]mService is null, closed");
            }
            return;
        }

        try {
            mService.removeAccount(account, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when not connected; a remote failure becomes a RuntimeException.
     */
    public String getUserData(QihooAccount account, String key) {
        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[getUserData] mService is null, closed");
            }
            return null;
        }

        try {
            return mService.getUserData(account, key, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing when not connected, so the write is dropped without any error to the caller.
     */
    public void setUserData(QihooAccount account, String key, String value) {
        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[setUserData] mService is null, closed");
            }
            return;
        }

        try {
            mService.setUserData(account, key, value, mContext.getPackageName(), null);
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches this package's accounts and collapses duplicates by account name. When validate is
     * set it starts a token refresh for each remaining account; those results arrive later through
     * RefreshListener, not in the returned array. Returns null when not connected.
     */
    final QihooAccount[] getAccounts(boolean validate) {
        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[getAccounts] mService is null, closed");
            }
            return null;
        }

        try {
            final QihooAccount[] accountArray = mService.getAccounts(mContext.getPackageName(), null);
            final QihooAccount[] accounts = getUniqueAccounts(accountArray);

            if (validate) {
                checkQTVaild(accounts);
            }

            return accounts;
        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the last entry for each mAccount value and asks the service to remove each earlier
     * one. The inner loop scans later entries, and an entry that reaches the end without a match
     * is added. Example: with [A, B, A2] where A2 has A's name, i=0 matches at j=2 and removes A,
     * while B and A2 reach the end, giving [B, A2]. A failed removal throws and aborts the whole
     * read.
     */
    private QihooAccount[] getUniqueAccounts(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> newAccounts = new ArrayList<QihooAccount>();
            for (int i = 0; i < accounts.length; i++) {
                for (int j = i + 1; j <= accounts.length; j++) {
                    if (j > accounts.length - 1) {
                        newAccounts.add(accounts[i]);
                        break;
                    } else if (accounts[j].mAccount.equals(accounts[i].mAccount)) {
                        removeAccount(accounts[i]);
                        break;
                    }
                }
            }

            return newAccounts.toArray(new QihooAccount[newAccounts.size()]);
        } else {
            return accounts;
        }
    }

    
    /**
     * Without DEBUG both parts are true, so release builds always authenticate servers; DEBUG
     * builds need both the CS-auth and the server switch on the controller.
     */
    private static boolean isAuthServer() {
    	return (!BuildEnv.DEBUG || QihooServiceController.isCsAuthEnabled()) &&
    			(!BuildEnv.DEBUG || QihooServiceController.isAuthServerEnabled());
    }
    
    /**
     * Same rule as isAuthServer with the client switch instead; release builds always run client
     * authentication after connecting.
     */
    private static boolean isAuthClient() {
    	return (!BuildEnv.DEBUG || QihooServiceController.isCsAuthEnabled()) &&
    			(!BuildEnv.DEBUG || QihooServiceController.isAuthClientEnabled());
    }

    /* Authenticates the registered SSO servers off the main thread */
    final void auth() {
        // With no registered services there is nothing to verify, so the bind is requested at once
        // and the service fields keep their earlier values.
        final List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceInfo = mServicesCache.getAllServices();
        /* We just do authentication while with registered SSO servers */
        if (serviceInfo != null && serviceInfo.size() > 0) {
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    doAuth(serviceInfo);
                    return null;
                }

                protected void onPostExecute(Void result) {
                    // Posted only after doAuth completes, so lookupMasterService reads the
                    // finished lists back on the main looper.
                    mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
                }
            }.execute();
        } else {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }

    /**
     * Runs on the AsyncTask thread and replaces both fields with new collections at the start, so
     * a rerun discards earlier results. A service enters mServiceInfoMap when its package verifies
     * and has server permission. It also becomes available only when its package is not in the
     * blacklist. Failed verification or missing permission keeps it out of both.
     */
    final void doAuth(List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> serviceInfo) {
        /**
         * Need 2 verify steps
         *      1.Verify the signature is match with known certs.
         *      2.Skip servers that are in the black list.
         */
        mAvailableServices = new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();
        mServiceInfoMap = new HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();

        for (int i = 0; i < serviceInfo.size(); i++) {
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = serviceInfo.get(i);
            final String pkgName = info.componentName.getPackageName();
            /**
             * Verify signature step try 2 mode: static and debug
             */
            final SignatureParser parser = new SignatureParser(pkgName);
            /* Static key verify */
            boolean ret = parser.verify(mContext);
            if (BuildEnv.LOGD_ENABLED) {
            	Log.d(TAG, "[authServer] static verify: pkg=" + pkgName + " verified=" + ret);
            }
            /* Now try debug verify */
            if (!ret && BuildEnv.DEBUG && QihooServiceController.isDebugCertEnabled()) {
                // The debug-certificate retry applies only in DEBUG builds with the controller's
                // debug-cert switch on.
                ret = parser.continueVerifyDebugCert();
                if (BuildEnv.LOGD_ENABLED) {
                	Log.d(TAG, "[authServer] debug verify: pkg=" + pkgName + " verified=" + ret);
                }
            }

            if (ret) {
                final AppPermissionInfo api = parser.getAppPermissionInfo();
                if (api.hasServerPermission()) {
                    // The key is the package name's hashCode; generateJsonString sends it as the
                    // server id and checkServerValid matches it against result ids.
                    mServiceInfoMap.put(pkgName.hashCode(), info);
                    
                    /**
                     * Servers already in the black list are not made available
                     */
                    if (mBlackListMap.containsKey(pkgName)) {
                    	if (BuildEnv.LOGE_ENABLED) {
                    		Log.e(TAG, "[authServer] Package:" + pkgName + " is in blacklist, deny");
                    	}
                    } else {
                        mAvailableServices.add(info);
                    }
                    // Skips the missing-permission log below, which applies only to verified
                    // packages without server permission.
                    continue;
                }
                
                if (BuildEnv.LOGE_ENABLED) {
                	Log.e(TAG, "[authServer] Package:" + pkgName + " no server permissioin");
                }
            } else {
            	if (BuildEnv.LOGE_ENABLED) {
            		Log.e(TAG, "[authServer] Package:" + pkgName + " verify failed");
            	}
            }
        }
    }

    /**
     * Chooses the target in this order: the built-in AccountService in DEBUG builds with
     * self-binding on, then lookupMasterService, then the built-in service. mBinded is set only
     * when bindService returns true; on false the listener gets onServiceError(20013) and mBinded
     * stays false, so a later reconnect can try again.
     */
    final void bind() {
        if (mBinded) {
            return;
        }

        ComponentName bindService = null;
        if (BuildEnv.DEBUG && QihooServiceController.isDebugBindSelfEnabled()) {
            bindService = new ComponentName(mContext.getPackageName(),
                    "com.qihoo360.accounts.sso.svc.AccountService");
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[bind] in debug stituation, use builtin server: cn=" + bindService);
            }

        }

        if (bindService == null) {
            bindService = lookupMasterService();
            if (bindService != null) {
                if (BuildEnv.LOGD_ENABLED) {
                    Log.d(TAG, "[bind] Use found server: cn=" + bindService);
                }
            }
        }

        /* If no server is found, fall back to the built-in server */
        if (bindService == null) {
            bindService = new ComponentName(mContext.getPackageName(),
                    "com.qihoo360.accounts.sso.svc.AccountService");
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[bind] Cannot find server , use builtin server: cn=" + bindService);
            }
        }

        mBindIntent.setComponent(bindService);

        // BIND_AUTO_CREATE starts the service if needed; the binder itself arrives later through
        // mConnection.
        final boolean ret = mContext.bindService(mBindIntent, mConnection, Context.BIND_AUTO_CREATE);

        if (BuildEnv.LOGD_ENABLED) {
            Log.d(TAG, "[bind] return: " + ret);
        }

        if (!ret) {
            mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20013, 0).sendToTarget();
        } else {
            mBinded = true;
        }
    }

    /**
     * True from a successful bindService until unbind; it keeps bind from binding twice and
     * AmMonitorListener from acting before a bind.
     */
    boolean mBinded;

    /**
     * mService and mBinded are cleared before unbindService, so an exception from it, which is
     * only logged, still leaves the manager marked unbound.
     */
    private final void unbind() {
        if (!mBinded) {
            return;
        }

        mService = null;
        mBinded = false;
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[unbind] unbindService exception:" + e.toString());
            }
        }
    }

    private final void handleReqBind() {
        bind();
    }

    /**
     * Runs on the logic handler after ServiceConnectionAdapter posts the binder. A null binder
     * gives a null proxy and is reported as error 20014; if asInterface throws, mService keeps its
     * earlier value.
     */
    final void handleConnected(IBinder iBinder) {
        /**
         * The binder can be null
         */
        try {
            mService = IQihooAccountManager.Stub.asInterface(iBinder);
        } catch (Throwable t) {
            if (BuildEnv.LOGE_ENABLED) {
            	Log.e(TAG, t.getMessage(), t);
            }
        }
        
        /* If mService still null, tell user */
        if (mService == null) {
            mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20014, 0).sendToTarget();
        } else {

            final boolean authClient = isAuthClient();
            
			if (BuildEnv.LOGD_ENABLED) {
				Log.d(TAG, "[handleConnected] isAuthClient:" + authClient);
			}
            // Without client authentication the app is told it is connected now; otherwise that
            // waits for the authentication result to post success or error.
            if (!authClient) {
                mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
            } else {
                mLogicHandler.obtainMessage(MSG_AUTH_CLIENT).sendToTarget();
            }
        }
    }

    /**
     * unbind also clears mService, so account calls return their not-connected results until a
     * reconnect binds again.
     */
    final void handleDisconnected() {
        unbind();
        mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
    }

    /**
     * The result comes back asynchronously through mAuthClientListener, while a remote failure
     * here reports error 20022 at once.
     */
    final void handleAuthClient() {
        if (mService == null) {
            if (BuildEnv.LOGE_ENABLED) {
            	Log.e(TAG, "[handleAuthClient] mService is null, closed");
            }
            return;
        }

        try {
            final String pkgName = mContext.getApplicationInfo().packageName;
            mService.authClient(pkgName, mAuthClientListener);
        } catch (RemoteException e) {
        	if (BuildEnv.LOGE_ENABLED) {
        		Log.e(TAG, e.getMessage(), e);
        	}
        	mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20022, 0).sendToTarget();
        }
    }

    final void handleAuthClientSuccess() {
		if (BuildEnv.LOGD_ENABLED) {
			Log.d(TAG, "[handleAuthClientSuccess]");
		}
        mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
    }

    /**
     * Reports error code 20013, the same code bind uses when bindService fails.
     */
    final void handleAuthClientFailed() {
        if (BuildEnv.LOGE_ENABLED) {
        	Log.e(TAG, "[handleAuthClientFailed]");
        }
        mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20013, 0).sendToTarget();
    }
     
    /**
     * Uses the services that passed doAuth when server authentication is on, else every registered
     * service. For each of install, create and modify time it keeps the entry with the smallest
     * nonzero value, and any nonzero value replaces a zero. Example, install times [0, 200, 100]:
     * the first entry is taken, 200 replaces it, then 100 beats 200. Install time decides first,
     * then create, then modify; if all are zero the first entry wins. A null or empty list returns
     * null.
     */
    private final ComponentName lookupMasterService() {
        
    	final List<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> visibleServiceInfos;
        if (isAuthServer()) {
        	visibleServiceInfos = mAvailableServices;
        } else {
            visibleServiceInfos = mServicesCache.getAllServices();
        }
        
        if (visibleServiceInfos != null && visibleServiceInfos.size() != 0) {
            ComponentName result = null;

            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> firstInstallEntry = null;
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> firstCreateEntry = null;
            RegisteredServicesCache.ServiceInfo<QihooServiceDescription> firstModifyEntry = null;
            for (RegisteredServicesCache.ServiceInfo<QihooServiceDescription> entry : visibleServiceInfos) {
                if (firstInstallEntry == null
                        || (entry.type.firstInstallTime != 0
                        && (entry.type.firstInstallTime < firstInstallEntry.type.firstInstallTime
                        || firstInstallEntry.type.firstInstallTime == 0))) {
                    firstInstallEntry = entry;
                }
                if (firstCreateEntry == null
                        || (entry.type.firstCreateTime != 0
                        && (entry.type.firstCreateTime < firstCreateEntry.type.firstCreateTime
                        || firstCreateEntry.type.firstCreateTime == 0))) {
                    firstCreateEntry = entry;
                }
                if (firstModifyEntry == null
                        || (entry.type.firstModifyTime != 0
                        && (entry.type.firstModifyTime < firstModifyEntry.type.firstModifyTime
                        || firstModifyEntry.type.firstModifyTime == 0))) {
                    firstModifyEntry = entry;
                }
            }

            if (BuildEnv.LOGD_ENABLED) {
            	Log.d(TAG, "first install: " + firstInstallEntry.type.firstInstallTime + " cn=" + firstInstallEntry.componentName);
            }
            if (BuildEnv.LOGD_ENABLED) {
            	Log.d(TAG, "first create: " + firstCreateEntry.type.firstCreateTime + " cn=" + firstCreateEntry.componentName);
            }
            if (BuildEnv.LOGD_ENABLED) {
            	Log.d(TAG, "first modify: " + firstModifyEntry.type.firstModifyTime + " cn=" + firstModifyEntry.componentName);
            }

            if (firstInstallEntry.type.firstInstallTime != 0) {
                result = firstInstallEntry.componentName;
            } else if (firstCreateEntry.type.firstCreateTime != 0) {
                result = firstCreateEntry.componentName;
            } else {
                result = firstModifyEntry.componentName;
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Builds one CsAuthServer per map entry with id set to the map key, sig to the package's first
     * public key, plus package and service version, and serializes the list with
     * CsAuthServer.toJson. A package without public keys aborts the whole call with
     * IllegalArgumentException. The order follows HashMap iteration, so the JSON order is not
     * fixed.
     */
    final String generateJsonString(HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> infoMap) {
        final Iterator<Integer> it = infoMap.keySet().iterator();
        final List<CsAuthServer> authServers = new ArrayList<CsAuthServer>();
        while (it.hasNext()) {
            final int key = it.next();
            final RegisteredServicesCache.ServiceInfo<QihooServiceDescription> type = infoMap.get(key);
            final CsAuthServer server = new CsAuthServer();
            final String[] pks = CertUtils.getPublicKeys(mContext, type.type.packageName);
            if (pks != null && pks.length > 0) {
                server.sig = pks[0];
                server.id = key;
                server.pkg = type.type.packageName;
                server.ver = Integer.toString(type.type.svcVersion);
                authServers.add(server);
            } else {
                if (BuildEnv.LOGE_ENABLED) {
                	Log.e(TAG, "invalid request");
                }
                throw new IllegalArgumentException("can't fetch public key");
            }
        }

        final String ret = CsAuthServer.toJson(authServers);
        return ret;
    }

    // Blacklist
    final ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> generateBlackList(HashMap<Integer, RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> infoMap,
                                                                                                    List<CsAuthResult> authResults) {
        // A server goes on the blacklist unless checkServerValid finds a passing result for it, so
        // an empty result list blacklists every entry in infoMap.
        final ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>> blackList = new ArrayList<RegisteredServicesCache.ServiceInfo<QihooServiceDescription>>();

        final Set<Integer> keySet = infoMap.keySet();
        for (Integer key : keySet) {
            final RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info = infoMap.get(key.intValue());
            final boolean isOk = checkServerValid(info, authResults);
            if (!isOk) {
                blackList.add(info);
            }
        }

        return blackList;
    }
    
    /**
     * Matches the hashCode of the description's package name against each result id; only the
     * first match counts and its flags must grant server permission, and no match returns false.
     */
    private boolean checkServerValid(RegisteredServicesCache.ServiceInfo<QihooServiceDescription> info,
                                     List<CsAuthResult> authResults) {
        boolean found = false;
        final int key = info.type.packageName.hashCode();
        for (int i = 0; i < authResults.size(); i++) {
            final CsAuthResult authResult = authResults.get(i);
            if (key == authResult.id) {
                found = AppPermissionInfo.hasServerPermission(authResult.flags);
                break;
            }
        }
        
        return found;
    }

    /**
     * Delivers events on the caller's looper, so the app's listener runs there rather than on the
     * main looper; arg1 of an error message is the code passed to onServiceError.
     */
    private class CallbackHandler extends Handler {
        QihooAccountManager manager;

        CallbackHandler(QihooAccountManager ref, Looper looper) {
            super(looper);

            manager = ref;
        }

        public void handleMessage(Message msg) {
            if (BuildEnv.LOGD_ENABLED) {
                Log.d(TAG, "[CallbackHandler][handleMessage] msg.what=" + msg.what + " arg1=" + msg.arg1);
            }

            switch (msg.what) {
                case UI_MSG_CONNECTED:
                    manager.mListener.onServiceConnected();
                    break;
                case UI_MSG_DISCONNECTED:
                    manager.mListener.onServiceDisconnected();
                    break;
                case UI_MSG_ERROR:
                    manager.mListener.onServiceError(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Starts one RefreshUser per account on the main looper, each with its own RefreshListener
     * tied to that account; outcomes may later remove or re-attach accounts, and only the last
     * RefreshUser stays in mRefreshUser.
     */
    private final void checkQTVaild(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                mRefreshUser = new RefreshUser(mContext, mAuthKey, mContext.getMainLooper(), new RefreshListener(this, accounts[i]));
                mRefreshUser.refresh(accounts[i].mAccount, accounts[i].mQ, accounts[i].mT, null, null);
            }
        }
    }
}
