/* Stand-in for cocos2d-x plugin-x's InterfaceAnalytics: the methods the game calls on an analytics plugin. */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    void startSession(String appKey);

    void stopSession();

    void setSessionContinueMillis(int millis);

    void setCaptureUncaughtException(boolean enabled);

    void setDebugMode(boolean debug);

    void logError(String errorId, String message);

    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> paramMap);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    String getSDKVersion();

    String getPluginVersion();
}
