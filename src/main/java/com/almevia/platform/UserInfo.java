/*
 * Builds a user record from a JSON object once, at construction, and exposes its fields through
 * package-private getters; only the phone can be changed afterwards.
 */
package com.almevia.platform;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo
{
    private String mUserAccount;
    private String mUserId;
    private String mUserToken;
    private String mUserPhone;

    private String mUserNickName;
    private int mUserJifen = 0;
    private int mUserCharge = 0;
    /**
     * Keys are read in this order, and the first missing or mistyped one raises a JSONException
     * that is printed and swallowed, so that field and every later one keep null or 0. A
     * non-numeric "charge" string throws a NumberFormatException, which this catch does not
     * handle.
     */
    public UserInfo(JSONObject json){
        try{
            mUserAccount = json.getString("account");
            mUserId = json.getString("uid");
            mUserToken = json.getString("token");
            mUserPhone = json.getString("phone");
            mUserNickName= json.getString("nick_name");
            mUserJifen = json.getInt("jifen");
            mUserCharge = Integer.parseInt(json.getString("charge"));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    String getUserAccount(){
        return mUserAccount;
    }

    String getUserId(){
        return mUserId;
    }

    String getUserToken(){
        return mUserToken;
    }

    String getUserPhone(){ return mUserPhone; }

    String getUserNickName(){ return mUserNickName; }

    void setUserPhone(String phone){
        this.mUserPhone = phone;
    }

    int getUserJifen(){
        return mUserJifen;
    }
}
