/*
 * Stores a logged-in account (phone, uid and KFCST token) with two forms of persistence. The
 * Parcel form carries only phone and uid, so an account rebuilt from a Parcel has a null token.
 * The JSON form from toJSON carries all three fields, and fromJSON restores them. toString also
 * leaves the token out.
 */
package com.pelverix.android.pass.restfull.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PassAccount implements Parcelable {
    private String phone;
    private String uid;
    private String KFCST;//接口请求必须要的但是不应该恢复的

    public String getStoken() {
        return KFCST;
    }

    /**
     * Reads in the order writeToParcel writes: phone, then uid.
     */
    public PassAccount(Parcel in) {
        phone = in.readString();
        uid = in.readString();
    }

    public PassAccount() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(uid);
    }

    public static final Parcelable.Creator<PassAccount> CREATOR = new Creator<PassAccount>() {

        @Override
        public PassAccount[] newArray(int size) {
            return new PassAccount[size];
        }

        @Override
        public PassAccount createFromParcel(Parcel source) {
            return new PassAccount(source);
        }
    };

    /**
     * Returns an empty string if building the JSON fails. A null field leaves its key out of the
     * object.
     */
    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("phone", phone);
            object.put("KFCST",getStoken());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for null, empty or malformed input. Missing keys become empty strings through
     * optString, not null.
     */
    public static PassAccount fromJSON(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(src);
            PassAccount account = new PassAccount();
            account.uid = object.optString("uid");
            account.phone = object.optString("phone");
            account.KFCST = object.optString("KFCST");
            return account;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 返回 uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return 返回 phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone 要设置的 phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "PassAccount [uid=" + uid + ", phone=" + phone + "]";
    }

}
