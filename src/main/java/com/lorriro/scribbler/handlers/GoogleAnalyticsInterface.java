/*
 * Platform hook for sending named analytics events, optionally with string key-value pairs, and
 * for reporting screens.
 */
package com.lorriro.scribbler.handlers;

import java.util.HashMap;

public interface GoogleAnalyticsInterface {
    void sendEvent(String event);
    void sendEvent(String event, HashMap<String, String> values);
    void reportNewScreen(final String screenName);
}
