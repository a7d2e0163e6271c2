/*
 * Three states, so callers can tell "not reported yet" apart from "offline".
 */
package com.qihoo.speechrecognition;

/**
 * Network state as last reported by {@link ConnectionMonitor}.
 */
enum ConnectionState {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
