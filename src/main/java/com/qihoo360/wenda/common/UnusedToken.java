package com.qihoo360.wenda.common;

/**
 * Empty marker type taken by the broadcast helper constructors.
 */
public final class UnusedToken {
}
