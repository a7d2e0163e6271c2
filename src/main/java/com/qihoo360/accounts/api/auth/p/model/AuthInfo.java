/*
 * errno is set at construction; errmsg and mAppList stay null until they are filled.
 */
package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

/** Parsed reply of the server's app check. */
public class AuthInfo {
    public int errno;
    public String errmsg;
    public List<CsAuthResult> mAppList;

    public AuthInfo(int errno) {
        this.errno = errno;
    }
}
