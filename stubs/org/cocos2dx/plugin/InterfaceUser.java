/* Stand-in for cocos2d-x plugin-x's InterfaceUser: the methods the game calls on a user plugin. */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void login();

    void logout();

    boolean isLogined();

    String getSessionID();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
