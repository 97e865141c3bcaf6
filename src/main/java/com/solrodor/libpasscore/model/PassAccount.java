/*
 * Holds an account's uid, phone and KFCST value, and converts it to and from a JSON string and an
 * Android Parcel. The JSON form uses the keys uid, phone and KFCST, while the parcel form stores
 * phone, uid, then KFCST in that order.
 */
package com.solrodor.libpasscore.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PassAccount implements Parcelable {

    private String uid;

    private String phone;

    private String KFCST;

    public PassAccount(){

    }

    /**
     * Returns null for null, empty or malformed JSON; a missing key becomes an empty string
     * through optString rather than null.
     */
    public static PassAccount fromJSON(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            PassAccount account = new PassAccount();
            account.uid = jsonObject.optString("uid");
            account.phone = jsonObject.optString("phone");
            account.KFCST = jsonObject.optString("KFCST");
            return account;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Must read in the same order writeToParcel writes: phone, uid, then KFCST.
     */
    public PassAccount(Parcel in) {
        phone = in.readString();
        uid = in.readString();
        KFCST = in.readString();
    }

    public String getPhone() {
        return phone;
    }

    public String getStoken() {
        return KFCST;
    }

    public String getUid() {
        return uid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * If building the JSON object fails, an empty string is returned instead of JSON.
     */
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("phone", phone);
            jsonObject.put("KFCST", getStoken());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Leaves out the KFCST value, so logging an account shows only uid and phone.
     */
    @Override public String toString() {
        return "PassAccount [uid=" + this.uid + ", phone=" + this.phone + "]";
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(phone);
        out.writeString(uid);
        out.writeString(KFCST);
    }

    public static final Creator<PassAccount> CREATOR = new Creator<PassAccount> () {
        public PassAccount createFromParcel(Parcel in) {
            return new PassAccount(in);
        }

        public PassAccount[] newArray(int size) {
            return new PassAccount[size];
        }
    };

}
