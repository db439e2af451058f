/* Stand-in for cocos2d-x plugin-x's InterfaceIAP: the methods the game calls on a pay plugin. */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void payForProduct(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getNoneVerifiedReceipt();

    void removeNoneVerifiedReceipt(String transactionIdentifier);
}
