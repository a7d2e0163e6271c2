/*
 * Implements the account-manager binder interface. Each account call checks a stop-flag file, then
 * checks the caller's package and the permission flags stored for it in mPermissionMap, and only
 * then forwards to AccountsModel. authClient fills that map from a local signature check and posts
 * a message so that handleAuthClientByServer asks a remote auth server. AuthClientListener then
 * writes the server's answer back into the map and saves it. The map is loaded from a JSON file in
 * the constructor and written back by close() and by the listener, so a client must call
 * authClient before its read or write calls succeed.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.CSAuth.IAuthListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;
import com.qihoo360.accounts.sso.extra.SignatureParser;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QihooServiceManagerService extends IQihooAccountManager.Stub {

    private static final String TAG = "ACCOUNT.QihooServiceManagerService";

    /**
     * 上下文环境
     */
    final Context mContext;

    /**
     * 账户系统
     */
    AccountsModel mModel;

    /**
     * 包管理器
     */
    private final PackageManager mPackageManager;

    /**
     * 权限列表
     */
    final Map<String, AppPermissionInfo> mPermissionMap;

    /**
     * 存储数据的最大长度
     */
    private static final int MAX_USER_DATA_LENGTH = 128;

    /**
     * The only message the handler handles; msg.obj carries the client package name.
     */
    private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this service. Catching IllegalArgumentException keeps a missing auth key or
     * public key from propagating out of the message loop.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CLIENT_BY_SERVER:
                    String clientPkg = (String) msg.obj;
                    try {
                        handleAuthClientByServer(clientPkg);
                    } catch (IllegalArgumentException e) {
                        if (BuildEnv.LOGE_ENABLED) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * While this file exists, checkServiceStatus refuses every account call with
     * IllegalStateException.
     */
    private final File mStopFile;

    /**
     * Loads the saved client list before any call can arrive, so earlier grants and denials apply
     * at once.
     */
    QihooServiceManagerService(Context context, AccountsModel model) {
        mContext = context;
        mModel = model;
        mPackageManager = mContext.getPackageManager();
        mPermissionMap = Collections.synchronizedMap(loadClientList(mContext));
        mStopFile = ServiceFileUtils.getStopFlagFile(mContext);
    }

    /**
     * authClient never saves by itself, so its entries reach the file only here or when the auth
     * listener saves the whole map.
     */
    public final void close() {
        saveClientList(mContext, mPermissionMap);
    }

    /**
     * Replies through response rather than a return value: onResult(null) means granted, and
     * onError with an extra code string says which check failed. When response is non-null, every
     * path sends exactly one reply.
     */
    @Override
    public void authClient(String packageName, final IQihooAmResponse response) throws RemoteException {

        // 调试模式下，如果cs鉴权开关关闭，返回成功
        if (BuildEnv.DEBUG && !QihooServiceController.isCsAuthEnabled()) {
            if (response != null)
                response.onResult(null);
            return;
        }

        // 调试模式下，如果鉴权总开关关闭，返回成功
        if (BuildEnv.DEBUG && !QihooServiceController.isAuthClientEnabled()) {
            if (response != null)
                response.onResult(null);
            return;
        }

        // 自己授权自己
        int callingUid = Binder.getCallingUid();
        if (Process.myUid() == callingUid) {
            if (response != null)
                response.onResult(null);
            return;
        }

        // 是否错误的包名
        if (!isValidCallingPackage(packageName)) {
            if (response != null)
                response.onError(10002, 20008, null);
            return;
        }

        // 调用者是本应用自身，直接返回成功
        if (mContext.getPackageName().equals(packageName)) {

            if (response != null)
                response.onResult(null);
            return;
        }

        // 验证签名
        SignatureParser parser = new SignatureParser(packageName);
        boolean isPermissionVerifySuccess = parser.verify(mContext);

        // 调试模式下，如果签名验证不通过，可继续验证调试证书
        if (!isPermissionVerifySuccess && BuildEnv.DEBUG && QihooServiceController.isDebugCertEnabled()) {
            isPermissionVerifySuccess = parser.continueVerifyDebugCert();
        }

        // Storing an invalid entry makes later account calls from this package fail at
        // enforceCallingPermission's invalid-permission check rather than at its missing-entry
        // check.
        if (!isPermissionVerifySuccess) {// 验证签名不成功
            // 添加默认的无效权限
            AppPermissionInfo defaultPermissionInfo = AppPermissionInfo.createInvalidPermission(packageName);
            mPermissionMap.put(packageName, defaultPermissionInfo);
            // 权限验证失败

            if (response != null)
                response.onError(10002, 20008, Integer.toString(20019));
        } else {
            AppPermissionInfo permissionInfo = parser.getAppPermissionInfo();
            boolean hasCallerSignPermission = permissionInfo.hasClientPermission();

            // A verified signature without client permission is treated like a failed signature,
            // with its own extra code.
            if (!hasCallerSignPermission) {// 签名中没有客户端权限
                // 添加默认的无效权限
                AppPermissionInfo defaultPermissionInfo = AppPermissionInfo.createInvalidPermission(packageName);
                mPermissionMap.put(packageName, defaultPermissionInfo);
                // 权限验证失败

                if (response != null)
                    response.onError(10002, 20008, Integer.toString(20020));
            } else {

                // A cached entry lacking client permission is kept and the caller is refused even
                // though the local check just passed; only the server answer posted below can
                // replace it.
                AppPermissionInfo cacheInfo = mPermissionMap.get(packageName);
                if (null != cacheInfo && !cacheInfo.hasClientPermission()) {
                    // 假如当前没有权限,返回错误
                    String errInfo = Integer.toString(20021);
                    if (response != null)
                        response.onError(10002, 20008, errInfo);
                } else {
                    // 用新权限覆盖之前的权限
                    mPermissionMap.put(packageName, permissionInfo);
                    if (response != null)
                        response.onResult(null);
                }
                // Posted in both cached branches, so the remote check follows every local pass;
                // its listener may later overwrite the entry just stored.
                mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER, packageName).sendToTarget();
            }
        }
    }

    /**
     * enforceCallingPermission throws SecurityException on refusal, so mModel is reached only
     * after the read check (flag 4) passes; response, if given, is told the reason first.
     */
    @Override
    public QihooAccount[] getAccounts(String packageName, final IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "getAccounts: "
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        // Runs before the permission check, so a stopped service refuses even callers it would
        // otherwise admit.
        checkServiceStatus();

        // 检查是否有客户端读权限
        enforceCallingPermission(packageName, Binder.getCallingUid(), 4, response);

        // 返回结果
        return mModel.getAccounts(packageName);
    }

    @Override
    public void addAccount(Bundle bundle, String packageName, IQihooAmResponse response) {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "addAccount: "
                            + ", response " + response
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }
        throw new RuntimeException("The interface:addAccount without implementation, not available!");
    }

    /**
     * Requires write permission (flag 8); packageName serves only the permission check and is not
     * passed to the model.
     */
    @Override
    public void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "removeAccount: "
                            + ", account " + account
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        checkServiceStatus();

        enforceCallingPermission(packageName, Binder.getCallingUid(),
                8, response);

        mModel.removeAccount(account);
    }

    /**
     * Same write check as removeAccount; here the model also receives packageName.
     */
    @Override
    public boolean attachAccount(QihooAccount account, String packageName,
                                 IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "attachAccount: "
                            + ", account " + account
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        checkServiceStatus();

        // 检查是否有客户端写权限
        enforceCallingPermission(packageName, Binder.getCallingUid(),
                8, response);

        return mModel.attachAccount(account, packageName);

    }

    @Override
    public boolean detachAccount(QihooAccount account, String packageName,
                                 IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "detachAccount: "
                            + ", account " + account
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        checkServiceStatus();

        // 检查是否有客户端写权限
        enforceCallingPermission(packageName, Binder.getCallingUid(),
                8, response);

        return mModel.detachAccount(account, packageName);
    }

    /**
     * An empty key throws IllegalArgumentException only when there is no response to notify;
     * otherwise the error goes to response and null is returned.
     */
    @Override
    public String getUserData(QihooAccount account, String key, String packageName,
                              IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "getUserData: "
                            + ", account " + account
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        checkServiceStatus();

        // 检查是否有客户端读权限
        enforceCallingPermission(packageName, Binder.getCallingUid(),
                4, response);

        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("[getUserData] key is empty");
            } else {
                errorNotify(response, 10002, 20015, null);
            }
        } else {
            return mModel.getUserData(account, key);
        }

        return null;
    }

    /**
     * A null value skips the length check and goes to the model. A value longer than
     * MAX_USER_DATA_LENGTH chars (129 or more) is refused, silently when response is null. As in
     * getUserData, an empty key throws only when response is null.
     */
    @Override
    public void setUserData(QihooAccount account, String key, String value, String packageName, IQihooAmResponse response) {

        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG,
                    "setUserData: "
                            + ", account " + account
                            + ", pkg " + packageName
                            + ", caller's uid " + Binder.getCallingUid() + ", pid "
                            + Binder.getCallingPid());
        }

        checkServiceStatus();

        // 检查是否有客户端写权限
        enforceCallingPermission(packageName, Binder.getCallingUid(),
                8, response);

        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("key is null!");
            } else {
                errorNotify(response, 10002, 20015, null);
            }
        } else if (value != null && value.length() > MAX_USER_DATA_LENGTH) {
            if (response != null) {
                errorNotify(response, 10002, 20018, null);
            }
        } else {
            mModel.setUserData(account, key, value);
        }

    }

    private final void checkServiceStatus() {
        // If mStopFile is null, this check never stops the service.
        if (mStopFile != null && mStopFile.exists()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "disabled service do nothing");
            }
            throw new IllegalStateException("disabled service do nothing");
        }
    }

    /**
     * 是否是有效的包名
     */
    private final boolean isValidCallingPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            // 包名为空
            return false;
        }
        final int callingUid = Binder.getCallingUid();
        // A uid can be shared by several packages, so the name only has to match one of them; the
        // match ignores case, so "Com.Example.App" passes for com.example.app.
        final String[] packages = mPackageManager.getPackagesForUid(callingUid);
        if (packages == null || packages.length <= 0) {
            return false;
        }

        // 判断包名是否存在
        boolean hasPackage = false;
        for (int i = 0; i < packages.length; i++) {
            if (pkg.equalsIgnoreCase(packages[i])) {
                hasPackage = true;
                break;
            }
        }
        return hasPackage;
    }

    /**
     * Returns normally only when the call may proceed. Every refusal first reports its own error
     * code to response, if any, and then throws SecurityException, which stops the calling method
     * before it touches the model. flag is a bit mask: 4 requires read, 8 requires write, and 12
     * would require both.
     */
    private final void enforceCallingPermission(String packageName, int callingUid, int flag,
                                                IQihooAmResponse response) {

        if (BuildEnv.DEBUG && !QihooServiceController.isCsAuthEnabled()) {
            return;
        }

        if (BuildEnv.DEBUG && !QihooServiceController.isAuthClientEnabled()) {
            return;
        }

        if (Process.myUid() == callingUid) {
            return;
        }

        if (!isValidCallingPackage(packageName)) {
            if (response != null) {
                errorNotify(response, 10002, 20008, null);
            }
            throw new SecurityException("Invalid package");
        }

        // 调用者是本应用自身，不再检查权限
        if (mContext.getPackageName().equals(packageName)) {
            return;
        }

        // 假如权限管理器里没有包名对应的key
        AppPermissionInfo appPermissionInfo = mPermissionMap.get(packageName);
        // No entry means neither authClient nor the saved list has recorded this package.
        if (appPermissionInfo == null) {
            if (response != null)
                errorNotify(response, 10002, 20007, null);
            throw new SecurityException("Need auth client");
        }
        // 无效的权限
        if (appPermissionInfo.isInvalidPermission()) {
            if (response != null)
                errorNotify(response, 10002, 20008,
                        null);
            throw new SecurityException("Permission Deny: Invalid client app");
        }

        // 验证客户端权限
        if (!appPermissionInfo.hasClientPermission()) {
            if (response != null)
                errorNotify(response, 10002, 20009, null);
            throw new SecurityException("Permission Deny: Need client permission");
        }

        // 验证读权限
        if ((flag & 4) != 0 && !appPermissionInfo.hasReadPermission()) {
            if (response != null)
                errorNotify(response, 10002, 20010, null);
            throw new SecurityException("Permission Deny: Need read permission");
        }

        // 验证写权限
        if ((flag & 8) != 0 && !appPermissionInfo.hasWritePermission()) {
            if (response != null)
                errorNotify(response, 10002, 20011, null);
            throw new SecurityException("Permission Deny: Need write permission");
        }

    }

    /**
     * 错误通知
     */
    private final void errorNotify(IQihooAmResponse response, int type, int errCode,
                                   String errMsg) {
        // A RemoteException, such as a dead client, is only logged, so the caller still goes on to
        // throw its own SecurityException.
        try {
            response.onError(type, errCode, errMsg);

        } catch (RemoteException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs on the handler thread. The IllegalArgumentExceptions below are not caught here;
     * handleMessage catches and logs them.
     */
    @SuppressWarnings("deprecation")
    final void handleAuthClientByServer(String clientPkg) {
        // An empty package name does nothing; otherwise all three auth keys from
        // QihooServiceController must be set before any request is built.
        if (!TextUtils.isEmpty(clientPkg)) {
            String csfrom = QihooServiceController.getAuthKeyFrom();
            String cssign = QihooServiceController.getAuthKeySignKey();
            String cscrypt = QihooServiceController.getAuthKeyCryptKey();

            if (TextUtils.isEmpty(csfrom) || TextUtils.isEmpty(cssign)
                    || TextUtils.isEmpty(cscrypt)) {
                throw new IllegalArgumentException("Empty auth keys");
            }
            ClientAuthKey mAuthKey = new ClientAuthKey(csfrom, cssign, cscrypt);
            List<CsAuthServer> list = new ArrayList<CsAuthServer>();
            CsAuthServer cAuthServer = new CsAuthServer();
            // Only the first public key of the client package is sent as its signature.
            String[] pubKeys = CertUtils.getPublicKeys(mContext, clientPkg);
            if (pubKeys != null && pubKeys.length > 0) {
                cAuthServer.sig = pubKeys[0];
            } else {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "can't get public key");
                }
                throw new IllegalArgumentException("Can't fetch public key");
            }
            // AuthClientListener refuses a result whose id differs from this hash, which ties the
            // answer to this package.
            cAuthServer.id = clientPkg.hashCode();
            cAuthServer.pkg = clientPkg;
            // A missing package leaves ver as constructed and the request is still sent.
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = BinderUtils.getPackageInfo(pm, clientPkg,
                        0);
                cAuthServer.ver = Integer.toString(pi.versionCode);
            } catch (NameNotFoundException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, "[authClient] Exception: " + e.toString());
                }
            }
            list.add(cAuthServer);
            // The listener holds this service and the request entry, so its callbacks can update
            // mPermissionMap for clientPkg.
            IAuthListener listener = new AuthClientListener(this, cAuthServer);

            new CSAuth(mContext, mAuthKey, listener).authServer(CsAuthServer
                    .toJson(list));

        }
    }

    // =====================================
    // 黑名单存储
    // =====================================

    /**
     * 读取客户列表
     */
    private final HashMap<String, AppPermissionInfo> loadClientList(Context context) {
        FileInputStream fis = null;
        String data = "";

        // Returns a plain HashMap that the constructor wraps. It is empty when the file is
        // missing, and after an IO or JSON error it keeps the entries parsed before the failure.
        HashMap<String, AppPermissionInfo> clientList = new HashMap<String, AppPermissionInfo>();
        final String path = context.getFilesDir().getPath()
                + "/qihoo360_accounts_client_blacklist.dat";
        File file = new File(path);
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                // Reads available() bytes with one read call and decodes them with the platform
                // default charset.
                byte[] dataBuffer = new byte[fis.available()];
                fis.read(dataBuffer);
                data = new String(dataBuffer);

                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject elementObject = jsonArray.getJSONObject(i);
                    // Fields missing from an element keep SSOClientInfo defaults, for example id 0
                    // and body null.
                    SSOClientInfo sso = SSOClientInfo.fromJsonObject(elementObject);
                    AppPermissionInfo permissionInfo = new AppPermissionInfo(
                            sso.mId, sso.mFlag, sso.mValues, sso.mBody);

                    // A later element with the same package replaces the earlier one.
                    clientList.put(sso.pkg, permissionInfo);
                }
            } catch (IOException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } catch (JSONException e) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } finally {
                IoStreamUtils.closeSilently(fis);
            }

        }
        return clientList;
    }

    /**
     * Copies the map into SSOClientInfo objects while holding its lock, then builds and writes the
     * JSON outside the lock, so other users of the map wait only for the copy.
     */
    final void saveClientList(Context context, Map<String, AppPermissionInfo> clientList) {
        FileOutputStream fos = null;

        List<SSOClientInfo> ssoList = new ArrayList<SSOClientInfo>();

        // Iterating a Collections.synchronizedMap view requires holding the map's own lock;
        // without it a concurrent put could throw ConcurrentModificationException.
        synchronized (clientList) {
            Iterator<String> it = clientList.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                AppPermissionInfo info = clientList.get(key);
                SSOClientInfo sso = new SSOClientInfo();
                sso.pkg = key;
                sso.mId = info.getId();
                sso.mFlag = info.getFlag();
                sso.mValues = info.getValues();
                sso.mBody = info.getBody();
                ssoList.add(sso);
            }
        }

        // 拼成一个新的JSONArray
        JSONArray jsonArray = new JSONArray();
        for (SSOClientInfo sso : ssoList) {
            JSONObject json = sso.toJsonObject();
            jsonArray.put(json);
        }

        final String path = context.getFilesDir().getPath()
                + "/qihoo360_accounts_client_blacklist.dat";
        File file = new File(path);
        try {
            // FileOutputStream truncates the file, so the whole list is rewritten each time; an
            // IOException is only logged.
            fos = new FileOutputStream(file);
            fos.write(jsonArray.toString().getBytes());
            fos.flush();
        } catch (IOException e) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            IoStreamUtils.closeSilently(fos);
        }
    }
}
