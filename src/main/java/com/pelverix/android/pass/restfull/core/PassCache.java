/*
 * Stores login state in a private SharedPreferences file: a P token, a KFCUST value, one S token
 * per platform, a phone number and a ';'-joined recent-accounts list. The token and phone values
 * also have in-memory copies. initCache must run with a non-null Context first; until then every
 * method that calls checkSharedPreferences throws IllegalStateException. Setters update the
 * in-memory copy and commit synchronously, except that the value "deleted" removes the key.
 * Getters return the in-memory value and reload it from the file whenever it is empty.
 */
package com.pelverix.android.pass.restfull.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * <p/>
 * Sp类，用于存储用户的敏感信息，提供登录态查询、修改和删除功能
 */
class PassCache implements IPassReadFeature, IPassWriteFeature {
    private static final String PASS_PT = "KFCPT";
    private static final String PASS_KFCST = "KFCST";//S票键名前缀，完整键名为 KFCST+业务线platform
    private static final String PASS_UCODE = "KFCUST";
    private static final String TAG_USR_PHONE = "USR_PHONE";
    private static final String TAG_USR_NAME = "recent_usernames";
    private static final String PASS_CACHE_FILE = "pass_cache";
    /**
     * Sentinel compared case-sensitively by isDelete. Passing exactly this string to a setter
     * removes the key; any other value, even an empty one, is stored.
     */
    private static final String DELETED_FLAG = "deleted";

    private SharedPreferences sharedPrefs;
    private static volatile PassCache INSTANCE;
    private String localUss;
    private String localPToken;
    /**
     * Keyed by the full preference key (prefix plus platform), not the bare platform. setKFCST or
     * getSToken create it on first use.
     */
    private Map<String, String> localSTokens;
    private String localPhone;

    /**
     * Double-checked locking: the volatile field stops another thread from seeing a partly built
     * instance, and the second null check inside the lock keeps racing threads from creating two.
     */
    public static PassCache getInstance() {
        if (INSTANCE == null) {
            synchronized (PassCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PassCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A null context is ignored and leaves the preferences unset. Only the first non-null context
     * is used; later calls do nothing.
     */
    public void initCache(Context context) {
        if (context == null) {
            return;
        }
        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(PASS_CACHE_FILE, Context.MODE_PRIVATE);
        }
    }

    @Override
    public HashMap<String, String> getPassMap() {
        return null;
    }

    private void checkSharedPreferences() {
        if (sharedPrefs == null) {
            throw new IllegalStateException("SharedPreferences have not been initialized");
        }
    }

    @Override
    public void setPToken(String s) {
        checkSharedPreferences();
        if (isDelete(s)) {
            this.localPToken = "";
            sharedPrefs.edit().remove(PASS_PT).commit();
        } else {
            this.localPToken = s;
            // Null or empty input stores "" rather than removing the key, so getPToken reads back
            // "" in both cases. A null field is reloaded as "" on the next get.
            if (!TextUtils.isEmpty(localPToken)) {
                sharedPrefs.edit().putString(PASS_PT, localPToken).commit();
            } else {
                sharedPrefs.edit().putString(PASS_PT, "").commit();
            }
        }
    }

    @Override
    public void setKFCUST(String s) {
        checkSharedPreferences();
        if (isDelete(s)) {
            this.localUss = "";
            sharedPrefs.edit().remove(PASS_UCODE).commit();
        } else {
            this.localUss = s;
            if (!TextUtils.isEmpty(localUss)) {
                sharedPrefs.edit().putString(PASS_UCODE, localUss).commit();
            } else {
                sharedPrefs.edit().putString(PASS_UCODE, "").commit();
            }
        }
    }

    @Override
    public void setKFCST(String platform, String value) {
        checkSharedPreferences();
        // Deleting removes both the stored key and the localSTokens entry.
        if (isDelete(value)) {
            if (localSTokens != null) {
                localSTokens.remove(PASS_KFCST + platform);
            }
            sharedPrefs.edit().remove(PASS_KFCST + platform).commit();
        } else {
            if (localSTokens == null) {
                localSTokens = new HashMap<>();
            }
            // Null or empty values change nothing, neither the map nor the file, so a previously
            // stored S token stays in place.
            if (!TextUtils.isEmpty(value)) {
                localSTokens.put(PASS_KFCST + platform, value);
                sharedPrefs.edit().putString(PASS_KFCST + platform, value).commit();
            }
        }
    }

    public void setPhone(String phone) {
        checkSharedPreferences();
        if (isDelete(phone)) {
            sharedPrefs.edit().remove(TAG_USR_PHONE).commit();
        } else {
            this.localPhone = phone;
            if (!TextUtils.isEmpty(localPhone)) {
                sharedPrefs.edit().putString(TAG_USR_PHONE, localPhone).commit();
            } else {
                sharedPrefs.edit().putString(TAG_USR_PHONE, "").commit();
            }
        }
    }

    public void topAccount(String s) {
        checkSharedPreferences();
        // Moves s to the front, removing any existing copy first so the account appears once.
        // Example: stored "a;b;c" and topAccount("b") gives [a,c], then [b,a,c], saved as "b;a;c".
        LinkedList<String> accounts = getAccounts();
        for (String account : accounts) {
            if (account.equals(s)) {
                accounts.remove(s);
                // Stops right after removing, because continuing the for-each over a modified
                // LinkedList would throw ConcurrentModificationException.
                break;
            }
        }
        // With ten or more entries the last (oldest) one is dropped before adding, so a full list
        // of ten stays at ten.
        if (accounts.size() < 10) {
            accounts.addFirst(s);
        } else {
            accounts.removeLast();
            accounts.addFirst(s);
        }
        // The list is non-empty here because s was just added. The first entry seeds the builder
        // and each later one gets a ';' before it.
        StringBuilder accountsStr = new StringBuilder(accounts.getFirst());
        accounts.removeFirst();
        for (String account : accounts) {
            accountsStr.append(";");
            accountsStr.append(account);
        }
        sharedPrefs.edit().putString(TAG_USR_NAME, accountsStr.toString()).commit();
    }

    public LinkedList<String> getAccounts() {
        checkSharedPreferences();
        // An absent key yields "", whose split gives one empty token. The isEmpty filter drops it,
        // along with empty pieces from doubled separators, so the result may be empty but never
        // holds blanks.
        String[] strings = sharedPrefs.getString(TAG_USR_NAME, "").split(";");
        LinkedList<String> accounts = new LinkedList<>();
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                accounts.add(str);
            }
        }
        return accounts;
    }

    /**
     * s must be non-null because s.equals is called on it. An unknown account leaves the list
     * unchanged, but the list is still rewritten.
     */
    public void deleteAccount(String s) {
        LinkedList<String> accounts = getAccounts();
        for (String account : accounts) {
            if (s.equals(account)) {
                accounts.remove(account);
                break;
            }
        }
        // An empty list is saved as "", which getAccounts reads back as an empty list.
        if (accounts.isEmpty()) {
            sharedPrefs.edit().putString(TAG_USR_NAME, "").commit();
        } else {
            StringBuilder accountsStr = new StringBuilder(accounts.getFirst());
            accounts.removeFirst();
            for (String account : accounts) {
                accountsStr.append(";");
                accountsStr.append(account);
            }
            sharedPrefs.edit().putString(TAG_USR_NAME, accountsStr.toString()).commit();
        }
    }

    /**
     * 获取指定业务线的S票，存储键名为 KFCST+platform
     */
    public String getSToken(String platform) {
        checkSharedPreferences();
        // Checks the in-memory map first and falls back to the file when the entry is missing or
        // empty. The file value is cached even when it is "", and an empty cached value triggers
        // another file read on the next call.
        String s = null;
        if (localSTokens == null) {
            localSTokens = new HashMap<>();
        } else {
            s = localSTokens.get(PASS_KFCST + platform);
        }
        if (TextUtils.isEmpty(s)) {
            s = sharedPrefs.getString(PASS_KFCST + platform, "");
            localSTokens.put(PASS_KFCST + platform, s);
        }
        return s;
    }

    @Override
    public String getPToken() {
        checkSharedPreferences();
        if (TextUtils.isEmpty(localPToken)) {
            localPToken = sharedPrefs.getString(PASS_PT, "");
        }
        return localPToken;
    }

    @Override
    public String getKFCST() {
        return null;
    }

    @Override
    public String getKFCUST() {
        checkSharedPreferences();
        if (TextUtils.isEmpty(localUss)) {
            localUss = sharedPrefs.getString(PASS_UCODE, "");
        }
        return localUss;
    }

    public String getPhone() {
        checkSharedPreferences();
        if (TextUtils.isEmpty(localPhone)) {
            localPhone = sharedPrefs.getString(TAG_USR_PHONE, "");
        }
        return localPhone;
    }

    /**
     * 删除本地
     */
    public void clear() {
        // The two delete-flag calls blank the token fields and remove their keys, then the phone
        // and S-token copies are emptied in memory. Finally every key, including phone and recent
        // accounts, is cleared with apply, which updates the preferences at once and writes to
        // disk asynchronously.
        checkSharedPreferences();
        setKFCUST(DELETED_FLAG);
        setPToken(DELETED_FLAG);
        this.localPhone = "";
        clearLocalSToken();
        sharedPrefs.edit().clear().apply();
    }

    private boolean isDelete(String s) {
        return DELETED_FLAG.equals(s);
    }

    private void clearLocalSToken() {
        if (localSTokens != null) {
            localSTokens.clear();
        }
    }
}
