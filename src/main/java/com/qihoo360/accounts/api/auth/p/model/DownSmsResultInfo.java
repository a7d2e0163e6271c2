package com.qihoo360.accounts.api.auth.p.model;

/** Reply of the request for a register SMS code. */
public class DownSmsResultInfo extends GeneralInfo {
}
