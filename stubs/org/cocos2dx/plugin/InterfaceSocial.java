/* Stand-in for cocos2d-x plugin-x's InterfaceSocial: the methods the game calls on a social plugin. */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceSocial {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void submitScore(String leaderboardID, String score);

    void showLeaderboard(String leaderboardID);

    void unlockAchievement(Hashtable<String, String> achInfo);

    void showAchievements();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    void login();

    void logout();
}
