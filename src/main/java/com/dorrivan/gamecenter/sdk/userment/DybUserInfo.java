/*
 * Turns server JSON responses into user data. It extracts a verification token, or builds a user
 * record with id, tokens and optional name, password, type and binding state. Both parsers return
 * null unless ParseUtil reports the response as successful. The record is a plain holder, and
 * isValid treats any id above zero as a real user.
 */
package com.dorrivan.gamecenter.sdk.userment;

import com.dorrivan.gamecenter.sdk.utils.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DybUserInfo {
	/**
	 * The binding state defaults to 0, which equals USER_NOT_BINDING. The type defaults to 0,
	 * which matches neither type constant.
	 */
	public static int USER_NOT_BINDING = 0;
	public static int USER_IS_BINDING = 1;
	public static int TYPE_NORMAL = 1;
	public static int TYPE_GUEST = 2;
	
	private long id;
	private String name;
	private int user_type;
	private int isBinding;
	private String tokens;
	private String pwd;
	
	/**
	 * Returns null when the response is not a success or has no "verify_tokens" key. A missing key
	 * makes getString throw, and the catch leaves verify null.
	 */
	public static String parseVerifyJson(String RJsonString) {
		String verify = null;
        if (ParseUtil.isResponseSuccend(RJsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(RJsonString);
                verify = jsonObject.getString("verify_tokens");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return verify;
	}
	
	public static DybUserInfo parseUserInfoJson(String RJsonString) {
		DybUserInfo userInfo = null;
        if (ParseUtil.isResponseSuccend(RJsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(RJsonString);
                // Both id and tokens are required. If either is missing, the exception comes
                // before the object exists, so the method returns null.
                long id = jsonObject.getLong("id");
                String token = jsonObject.getString("tokens");
                
                userInfo = new DybUserInfo();
                userInfo.setId(id);
                userInfo.setTokens(token);
                
                // Optional fields are read only when present. If one is present but has the wrong
                // type, for example "user_type":"abc", getInt throws after userInfo exists. The
                // caller then gets an object holding id, tokens and only the fields set before the
                // failure.
                if (jsonObject.has("name")) {
                	String name = jsonObject.getString("name");
                	userInfo.setName(name);
                }
                
                if (jsonObject.has("pwd")) {
                	String pwd = jsonObject.getString("pwd");
                	userInfo.setPwd(pwd);
                }
                
                if (jsonObject.has("user_type")) {
                	int userType = jsonObject.getInt("user_type");
                	userInfo.setUserType(userType);
                }
                
                if (jsonObject.has("user_is_binding")) {
                	int isBinding = jsonObject.getInt("user_is_binding");
                	userInfo.setIsBinding(isBinding);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
		return userInfo;
	}
	
	/**
	 * An id of 0 is the default for a record whose id was never set, so such a record reports
	 * itself invalid, and so does any negative id.
	 */
	public boolean isValid() {
		return id > 0;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getUserType() {
		return user_type;
	}
	public void setUserType(int userType) {
		this.user_type = userType;
	}
	
	public void setTokens(String token) {
		tokens = token;
	}
	
	public String getTokens() {
		return tokens;
	}
	
	public String getPwd() {
		return this.pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIsBinding() {
		return isBinding;
	}

	public void setIsBinding(int isBinding) {
		this.isBinding = isBinding;
	}
	
}
