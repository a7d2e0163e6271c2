package com.qihoo360.accounts.sso.cli;

import com.qihoo360.accounts.IQihooAmResponse;

/** Base of the client's reply channels from the account service. */
public abstract class QihooAmResponse extends IQihooAmResponse.Stub {
}
