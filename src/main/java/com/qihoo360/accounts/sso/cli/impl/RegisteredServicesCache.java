/*
 * Finds services by intent action. getAllServices queries the package manager with meta-data and
 * hands each match to parseServiceAttributes. It keeps the matches the subclass accepts, each
 * paired with its component name. Nothing is cached, so every call queries again.
 */
package com.qihoo360.accounts.sso.cli.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/** The services that answer an action, each with the attributes a subclass reads from it. */
public abstract class RegisteredServicesCache<V> {

    public static class ServiceInfo<V> {
        public final V type;
        public final ComponentName componentName;

        ServiceInfo(V type, ComponentName componentName) {
            this.type = type;
            this.componentName = componentName;
        }
    }

    protected final Context mContext;
    private final String mAction;

    public RegisteredServicesCache(Context context, String action) {
        mContext = context;
        mAction = action;
    }

    /** Null when the service does not qualify. */
    public abstract V parseServiceAttributes(PackageManager pm, ResolveInfo info, String packageName);

    public List<ServiceInfo<V>> getAllServices() {
        PackageManager pm = mContext.getPackageManager();
        List<ServiceInfo<V>> list = new ArrayList<ServiceInfo<V>>();
        // GET_META_DATA makes each service's meta-data available to the subclass parser.
        for (ResolveInfo ri : pm.queryIntentServices(new Intent(mAction), PackageManager.GET_META_DATA)) {
            V type = parseServiceAttributes(pm, ri, ri.serviceInfo.packageName);
            if (type != null) {
                // The component name comes from the matched service, so callers can address that
                // exact service.
                list.add(new ServiceInfo<V>(type, new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name)));
            }
        }
        return list;
    }

    public void close() {
    }
}
