/*
 * An immutable value holding what the client knows of one service; every field is final and set
 * once.
 */
package com.qihoo360.accounts.sso.cli.impl;

/** An account service another app offers: its package, versions and first install, create and modify times. */
public class QihooServiceDescription {
    public final String packageName;
    public final int svcVersion;
    public final int minVersion;
    public final long firstInstallTime;
    public final long firstModifyTime;
    public final long firstCreateTime;

    /**
     * Takes the times in the order install, modify, create, which differs from the order in the
     * description above.
     */
    public QihooServiceDescription(String packageName, int svcVersion, int minVersion, long firstInstallTime,
            long firstModifyTime, long firstCreateTime) {
        this.packageName = packageName;
        this.svcVersion = svcVersion;
        this.minVersion = minVersion;
        this.firstInstallTime = firstInstallTime;
        this.firstModifyTime = firstModifyTime;
        this.firstCreateTime = firstCreateTime;
    }
}
