/*
 * Holds mutable static values that CustomSelectAccountsActivity copies into the add-account intent
 * extras.
 */
package com.qihoo360.wenda.ui.activitys.login;

public final class AddAccountTypes {
    public static int addEmail = 65280;
    public static int addEmailType = 65280;
    public static int addMobileType = 65280;
    public static boolean enabled = false;
}
