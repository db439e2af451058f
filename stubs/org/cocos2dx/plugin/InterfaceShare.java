/* Stand-in for cocos2d-x plugin-x's InterfaceShare: the methods the game calls on a share plugin. */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceShare {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void share(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
