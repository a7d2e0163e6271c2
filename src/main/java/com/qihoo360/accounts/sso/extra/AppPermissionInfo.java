/*
 * Holds the permission grant parsed for one app: an id, a bit mask of server, client, read and
 * write rights, an extra int and a text body. The has* checks test bits of that mask, while a
 * separate state mask marks records built by the debug or invalid factories and stays 0 for
 * records made with the public constructor.
 */
package com.qihoo360.accounts.sso.extra;

public class AppPermissionInfo {

    /**
     * State bits are tested against mState, not mFlag, so sharing the value 0x1 with
     * PERMISSION_SERVER causes no clash.
     */
    private static final int INVALID_PERMISSION = 0x1;

    private static final int DEBUG_PERMISSION = 0x2;

    public static final int PERMISSION_SERVER = 0x1;

    public static final int PERMISSION_CLIENT = 0x2;

    public static final int PERMISSION_READABLE = 0x4;

    public static final int PERMISSION_WRITEABLE = 0x8;

    private int mState = 0;

    private final int mId;

    private final int mFlag;

    private final int mValues;

    private final String mBody;

    public AppPermissionInfo(int id, int flag, int values, String body) {
        this.mId = id;
        this.mFlag = flag;
        this.mValues = values;
        this.mBody = body;
    }

    /**
     * Returns null for a null name; otherwise the id is the name's hashCode, as in
     * SignatureParser.parser, and the flag ORs all four bits, 0x1|0x2|0x4|0x8 = 0xF, so each
     * has*Permission check is true.
     */
    public static AppPermissionInfo createDebugPermission(String packageName) {
        if (packageName == null) {
            return null;
        }
        AppPermissionInfo ci = new AppPermissionInfo(packageName.hashCode(), PERMISSION_SERVER | PERMISSION_CLIENT | PERMISSION_READABLE | PERMISSION_WRITEABLE, 0, "");
        ci.mState = DEBUG_PERMISSION;
        return ci;
    }

    /**
     * Flag 0 makes every has*Permission check false.
     */
    public static AppPermissionInfo createInvalidPermission(String packageName) {
        if (packageName == null) {
            return null;
        }
        AppPermissionInfo ci = new AppPermissionInfo(packageName.hashCode(), 0, 0, "");
        ci.mState = INVALID_PERMISSION;
        return ci;
    }

    public int getId() {
        return mId;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getValues() {
        return mValues;
    }

    public String getBody() {
        return mBody;
    }

    public boolean hasServerPermission() {
        return (mFlag & PERMISSION_SERVER) != 0;
    }

    public boolean hasClientPermission() {
        return (mFlag & PERMISSION_CLIENT) != 0;
    }

    public boolean hasReadPermission() {
        return (mFlag & PERMISSION_READABLE) != 0;
    }

    public boolean hasWritePermission() {
        return (mFlag & PERMISSION_WRITEABLE) != 0;
    }

    public boolean isInvalidPermission() {
        return (mState & INVALID_PERMISSION) != 0;
    }

    public boolean isDebugPermission() {
        return (mState & DEBUG_PERMISSION) != 0;
    }

    /**
     * Static form of hasServerPermission for a raw flag: flag 0x6 gives false, 0x5 gives true.
     */
    public static final boolean hasServerPermission(int flag) {
        return (flag & PERMISSION_SERVER) != 0;
    }
}
