/*
 * Keeps a short list of remembered login accounts and one guest account in memory, and loads and
 * saves them through a private SharedPreferences file. init reads each stored account, held as
 * encoded JSON, into two parallel lists of names and passwords, ordered oldest first. The save,
 * remove and per-index getter methods then work on those lists, and destroy writes everything back
 * and drops the in-memory state. The per-index getters count from the newest end, so index 0 is
 * the most recently saved account. The same preferences file also holds one image file name.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

    /**
     * Upper bound on remembered accounts; getUserIndex also returns this value to mean the name
     * was not found.
     */
    private static final int _max_player = 5;
    private static final String USERDEFINE_FILE = "userdefine";
    private static final String TAG = "DataUtil";
    /**
     * Number of accounts held, kept equal to the size of both lists; the two lists share
     * positions, so a name and its password sit at the same index.
     */
    private static int _count_player = 0;
    private static List<String> _name_list = new LinkedList<String>();
    private static List<String> _pwd_list = new LinkedList<String>();
    /**
     * Starts as an empty guest with tip flag 0; readUserDataFromFile replaces it only when a guest
     * record is stored.
     */
    private static GuestInfo _guest_info = new GuestInfo();


    public static void init() {
        readUserDataFromFile();
    }

    /**
     * @return If you don't have to save the image, it returns null
     */
    public static String getLastImg() {
        SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);

        return share_data.getString("img_file", null);
    }

    /**
     * Save the image file name in the sharedPreferences
     */
    public static void saveNewImg(String file) {
        SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = share_data.edit();
        editor.putString("img_file", file);
        editor.commit();
    }

    public static void destroy() {
        // Each account is written under the key user_no plus its list position, oldest at 0. Keys
        // above the count are left in place, but readUserDataFromFile never reads past the stored
        // count.
        for (int i = 0; i < _count_player; i++) {
            DataUtil.saveUserDataToFile(_name_list.get(i), _pwd_list.get(i), i);
        }

        SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = share_data.edit();
        editor.putInt("count_player", _count_player);
        editor.commit();

        // The lists are dropped here, so init must run again to reload them before the list-based
        // methods are used.
        _count_player = 0;
        _name_list = null;
        _pwd_list = null;
        // Also clears the in-memory guest after writing it.
        saveGuestDataToFile();
    }

    public static String getUserName(int _index_try) {
        String un = "";
        // Counts from the newest end: with 3 accounts, index 0 reads position 2 and index 2 reads
        // position 0. An index at or above the count gives an empty string.
        if (_count_player > 0 && _index_try < _count_player) {
            un = _name_list.get(_count_player - _index_try - 1);
        }
        return un;
    }

	public static List<String> getAllUserName() {
		// Returns the list object itself in oldest-first order, not the newest-first order the
		// per-index getters use.
		return _name_list;
	}

    public static String getGuestName() {
        if (_guest_info != null)
            return _guest_info.guestName;
        else
            return null;
    }

    public static String getUserPwd(int _index_try) {
        String up = "";
        if (_count_player > 0 && _index_try < _count_player) {
            up = _pwd_list.get(_count_player - _index_try - 1);
        }
        return up;
    }

    public static String getGuestPwd() {
        if (_guest_info != null)
            return _guest_info.guestPwd;
        else
            return null;
    }

    public static int getAllUserNumber() {
        return _count_player;
    }

    public static boolean isGuestTip() {
        // Any nonzero tip flag counts as true.
        if (_guest_info.tipIndex == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static void removeUserData(int _index_try) {
        // Uses the same newest-first index as getUserName and removes from both lists, so names
        // and passwords stay paired.
        _name_list.remove(_count_player - _index_try - 1);
        _pwd_list.remove(_count_player - _index_try - 1);
        _count_player--;
    }


    /**
     * Stores an account as the most recent one, keeping at most 5 accounts
     */
    public static void saveUserData(String un, String up, boolean isNeedSavePwd) {

        // When the password is not to be kept, a fixed placeholder string is stored in its place.
        if (!isNeedSavePwd) {
            up = "xxxx";
        }
        int index = getUserIndex(un);

        // Three cases. A known name moves to the newest end with its new password, so [a,b,c]
        // saving b gives [a,c,b]. A new name is appended while fewer than 5 are held. Otherwise
        // the oldest entry at position 0 is dropped, so the count stays at 5.
        if (index < _max_player) {
            _name_list.remove(index);
            _pwd_list.remove(index);
            _name_list.add(un);
            _pwd_list.add(up);
        } else {
            if (_count_player < _max_player) {
                _count_player++;
                if (_name_list == null)
                    _name_list = new LinkedList<String>();
                if (_pwd_list == null)
                    _pwd_list = new LinkedList<String>();
                _name_list.add(un);
                _pwd_list.add(up);
            } else {
                _name_list.remove(0);
                _pwd_list.remove(0);
                _name_list.add(un);
                _pwd_list.add(up);
            }
        }
    }

    public static void saveGuestData(String un, String up) {
        // The tip flag becomes 1 for a fresh guest or one with flag 0, and 0 when the current
        // guest already has a nonzero flag, so repeated calls alternate it.
        int _tip = 1;

        if (_guest_info == null) {
            _guest_info = new GuestInfo();
        } else {
            if (_guest_info.tipIndex != 0) {
                _tip = 0;
            }
        }
        _guest_info.guestName = un;
        _guest_info.guestPwd = up;
        _guest_info.tipIndex = _tip;
    }

    public static void clearGuestData() {
        if (_guest_info != null) {
            // The guest's name is also taken out of the remembered accounts when it is found
            // there, meaning the index is below 5.
            int index = getUserIndex(_guest_info.guestName);

            if (index < _max_player) {
                _count_player--;
                _name_list.remove(index);
                _pwd_list.remove(index);
            }
        }

        _guest_info = null;
    }

    public static void saveGuestTipIndex(int _index) {
        if (_guest_info != null) {
            _guest_info.tipIndex = _index;
        }
    }

    public static long getTimeNow() {
        return System.currentTimeMillis();
    }

    /**
     * Linear search by exact name over the held accounts; returns the list position, or
     * _max_player when the name is absent.
     */
    private static int getUserIndex(String _un) {
        for (int i = 0; i < _count_player; i++) {
            if (_name_list.get(i).equals(_un)) {
                return i;
            }
        }

        return _max_player;
    }

    /**
     * Get the data stored in the file
     */
    private static void readUserDataFromFile() {
        String nameStr;
        String pwdStr;

        SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
        // The stored count is only an upper bound. Empty or unparseable entries are skipped, and
        // the count is then reset to the number actually loaded.
        _count_player = share_data.getInt("count_player", 0);
        _name_list = new LinkedList<String>();
        _pwd_list = new LinkedList<String>();

        for (int i = 0; i < _count_player; i++) {
            String jsonString = share_data.getString("user_no" + i, "");
            if (!jsonString.isEmpty()) {
                try {
                    JSONObject dataJsonObj = new JSONObject(SdkUtil.decodeData(jsonString));
                    nameStr = dataJsonObj.getString("uname");
                    pwdStr = dataJsonObj.getString("upwd");
                    _name_list.add(nameStr);
                    _pwd_list.add(pwdStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        _count_player = _name_list.size();

        String jsonString = share_data.getString("guest_info", "");
        getGuestInfo(jsonString);
    }

    private static void getGuestInfo(String jsonString) {
        String nameStr;
        String pwdStr;
        int index;

        // An empty string means no guest was saved, and the current guest is left untouched; a
        // parse failure likewise keeps it.
        if (!jsonString.isEmpty()) {
            try {
                JSONObject dataJsonObj = new JSONObject(SdkUtil.decodeData(jsonString));
                nameStr = dataJsonObj.getString("uname");
                pwdStr = dataJsonObj.getString("upwd");
                index = dataJsonObj.getInt("uindex");
                _guest_info = new GuestInfo();
                _guest_info.guestName = nameStr;
                _guest_info.guestPwd = pwdStr;
                _guest_info.tipIndex = index;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Storing data to a file
     */
    private static boolean saveUserDataToFile(String un, String up, int _index) {
        // Returns false if encoding or writing throws; destroy does not check the result.
        boolean result = false;
        try {
            JSONObject json = new JSONObject();
            json.put("uname", un);
            json.put("upwd", up);
            String msg = json.toString();
            msg = SdkUtil.encodeData(msg);
            SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share_data.edit();
            editor.putString("user_no" + _index, msg);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void saveGuestDataToFile() {
        // With no guest, an empty string is written, which getGuestInfo later treats as no saved
        // guest.
        String msg = "";
        if (_guest_info != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("uname", _guest_info.guestName);
                json.put("upwd", _guest_info.guestPwd);
                json.put("uindex", _guest_info.tipIndex);
                msg = json.toString();
                msg = SdkUtil.encodeData(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            SharedPreferences share_data = DybSdkMatrix.getActivty().getSharedPreferences(USERDEFINE_FILE, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = share_data.edit();
            editor.putString("guest_info", msg);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _guest_info = null;
    }
}
