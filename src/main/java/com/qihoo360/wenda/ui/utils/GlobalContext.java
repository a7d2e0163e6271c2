/*
 * Application subclass that holds a static instance and three service clients, binds them at
 * startup and routes HTTP requests to the bound HTTP service. The constructor sets instance and
 * creates the clients. onCreate starts the kernel and push services, initialises SSO, binds each
 * client, registers a message notifier and fetches the notification manager. The static getters
 * and the handleEvent methods read through instance, so they depend on the application having been
 * constructed.
 */
package com.qihoo360.wenda.ui.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.HttpCallback;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.HttpServiceClient;
import com.qihoo360.wenda.client.ImageLoaderServiceClient;
import com.qihoo360.wenda.client.ImageProvider;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.client.ServiceArgs;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.client.UserServiceClient;
import com.qihoo360.wenda.service.PushService;
import com.qihoo360.wenda.service.WendaKernel;

public class GlobalContext extends Application {
  /**
   * 用于发送消息通知
   */
  NotificationManager notificationManager;

  public GlobalContext() {
    new MessageNotifier(this);
    // instance is set in the constructor, before onCreate, so the bind calls in onCreate can pass
    // it.
    instance = this;
    accountManager = new HttpServiceClient(new ServiceArgs());
    cacheManager = new UserServiceClient(new ServiceArgs());
    settingsManager = new ImageLoaderServiceClient(new ServiceArgs());
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    startService(new Intent(this, WendaKernel.class)); // 后台作业核心服务

    QihooServiceController.initSSO("YOUR_APP_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");

    accountManager.bind(instance);
    settingsManager.bind(instance);
    cacheManager.bind(instance);
    if (isAccountReady()) instance.accountManager.bind(instance);
    // The registered notifier posts through notificationManager, which is only assigned on the
    // line below.
    new MsgReceiverRegistry(new ClientOptions()).register(this, new MessageNotifier(this)); // 注册消息接收器

    // MessageNotifier reads this field to post its notifications.
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    startService(new Intent(this, PushService.class));

  }

  private HttpServiceClient accountManager = null;
  private UserServiceClient cacheManager = null;
  private ImageLoaderServiceClient settingsManager = null;

  /**
   * 上下文实例
   */
  private static GlobalContext instance = null;

  /**
   * Returns null until the application constructor has run.
   */
  public static GlobalContext getInstance() {
    return instance;
  }

  public static ImageProvider getSettings() {
    // instance is dereferenced without a null check, so it must be set before this is called; the
    // same holds for getConfig.
    return instance.settingsManager.getService();
  }

  public static UserService getConfig() {
    return instance.cacheManager.getService();
  }

  /**
   * 判断网络服务客户端是否可用
   */
  private static boolean isAccountReady() {
    // True only when both instance and its HTTP client exist. Whether the client's service is
    // available is checked separately through getService.
    if (instance != null && instance.accountManager != null) return true;
    else return false;
  }

  /**
   * 发起网络请求
   */
  public static boolean handleEvent(HttpRequest request, RequestResultListener listener) {
    // Returns false instead of throwing when not ready, so callers must treat false as not sent.
    if (!isAccountReady()) {
      return false;
    } else {
      HttpCallback callback = instance.accountManager.getService();
      // A null service also yields false, and the listener is never passed on.
      if (callback != null) {
        return callback.execute(request, listener);
      } else {
        return false;
      }

    }
  }

  /**
   * Uses the same readiness and null-service checks as handleEvent, but dispatches through
   * executeAsync instead of execute.
   */
  public static boolean handleEventFallback(HttpRequest request, RequestResultListener listener) {
    if (!isAccountReady()) {
      return false;
    } else {
      HttpCallback callback = instance.accountManager.getService();
      if (callback != null) {
        return callback.executeAsync(request, listener);
      } else {
        return false;
      }

    }
  }

}
