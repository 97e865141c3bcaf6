/*
 * Builds EnvironmentBean objects from properties and saves or restores one of them in shared
 * preferences. readEnvironmentMap calls readForTypeValue for each requested type value and each
 * extra name, so a properties file holds keys like BASE_API_UAT and BASE_LOGIN_HOST_UAT.
 * saveDefault replaces the stored environment completely and loadDefault rebuilds a bean from what
 * is stored, so saving then loading gives back the same fields and ext entries.
 * getPropertyEscapeQuot is a standalone helper that strips surrounding quotes.
 */
package com.pelverix.android.tools.env;

import android.content.Context;

import com.pelverix.android.foundation.Foundations;
import com.pelverix.android.foundation.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 环境工具类
 *
 */
public class Environments {
    /**
     * Each prefix is followed by an environment's name to form a property key, e.g. BASE_API_ plus
     * UAT gives BASE_API_UAT.
     */
    public static final  String BASE_API_PREFIX          = "BASE_API_";
    public static final  String BASE_LOGIN_SCHEME_PREFIX = "BASE_LOGIN_SCHEME_";
    public static final  String BASE_LOGIN_HOST_PREFIX   = "BASE_LOGIN_HOST_";
    public static final  String BASE_LOGIN_PORT_PREFIX   = "BASE_LOGIN_PORT_";
    /**
     * Preferences file holding the single saved environment; the keys below name its fields, and
     * ext entries are stored as ext_ plus their original key.
     */
    private static final String SP_SAVED_ENV_NAME        = "com_pelverix_android_tools_env_saved";
    private static final String SP_SAVED_ENV_KEY_NAME            = "name";
    private static final String SP_SAVED_ENV_KEY_TYPE            = "type";
    private static final String SP_SAVED_ENV_KEY_BASE_API        = "baseApi";
    private static final String SP_SAVED_ENV_KEY_BASE_LOGIN_SCHEME = "baseLoginScheme";
    private static final String SP_SAVED_ENV_KEY_BASE_LOGIN_HOST = "baseLoginHost";
    private static final String SP_SAVED_ENV_KEY_BASE_LOGIN_PORT = "baseLoginPort";
    private static final String SP_SAVED_ENV_KEY_EXT_PREFIX       = "ext_";
    /**
     * 从 Properties 读取环境配置信息放到 Map 中, 便于写代码动态选择使用.
     *
     * @param p      从 properties 文件读取的 key/value 列表
     */
    public static Map<String, EnvironmentBean> readEnvironmentMap(Properties p, EnvironmentType[] types, String[] names) {
        Map<String, EnvironmentBean> environmentMap = new HashMap<>();
        if (p == null) {
            return environmentMap;
        }
        if (types != null) {
            for (EnvironmentType type : types) {
                // Types are looked up by their upper-case value, so UAT needs a BASE_API_UAT
                // property; a type without a base API is left out of the map.
                EnvironmentBean env = readForTypeValue(p, type, type.getValue() );
                if(env != null && env.baseApi != null) {
                    environmentMap.put(env.name, env);
                }
            }
        }
        // Names are read after the types into the same map keyed by name, so a name equal to a
        // type value replaces that type's bean.
        if (names != null) {
            for (String name : names) {
                EnvironmentBean env = readForTypeValue(p, EnvironmentType.NAMED, name );
                if(env != null && env.baseApi != null) {
                    environmentMap.put(env.name, env);
                }
            }
        }
        return environmentMap;
    }

    /**
     * Returns null when the base API key is missing, as it is the one required property; the three
     * login properties may stay null.
     */
    private static EnvironmentBean readForTypeValue(Properties p, EnvironmentType type, String value) {
        String baseApi = p.getProperty( BASE_API_PREFIX + value);
        if(baseApi == null) return null;
        EnvironmentBean env = new EnvironmentBean();
        env.name = value;
        env.type = type;
        env.baseApi = baseApi;

        env.baseLoginScheme = p.getProperty(BASE_LOGIN_SCHEME_PREFIX + value);
        env.baseLoginHost = p.getProperty(BASE_LOGIN_HOST_PREFIX + value);
        env.baseLoginPort = p.getProperty(BASE_LOGIN_PORT_PREFIX + value);
        // Every other String key containing an underscore followed by the name goes into ext under
        // its full key, e.g. PUSH_KEY_UAT; the four prefixed keys are excluded because they
        // already fill fields.
        for (Object keyobj : p.keySet()) {
            if(!( keyobj instanceof String)){
                continue;
            }
            String key = (String) keyobj;
            if(key.contains("_"+value) && !key.contains(BASE_API_PREFIX) && !key.contains(BASE_LOGIN_SCHEME_PREFIX)
                    && !key.contains(BASE_LOGIN_HOST_PREFIX) && !key.contains(BASE_LOGIN_PORT_PREFIX)){
                env.ext.put(key, p.getProperty(key));
            }
        }
        return env;
    }

    /**
     * 保存到默认保存区域
     *
     * @param b 环境配置信息
     */
    public static void saveDefault(EnvironmentBean b) {
        if (b == null) return;
        // Clearing first removes the previous environment's keys, above all old ext_ entries that
        // the new bean would not overwrite.
        Foundations.getApp().getSharedPreferences(SP_SAVED_ENV_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        SPUtils edit = SPUtils.getInstance(SP_SAVED_ENV_NAME);
        if(b.name != null) {
            edit.put(SP_SAVED_ENV_KEY_NAME, b.name);
        }
        // The type has no null check, so the bean must carry a type; its upper-case value is
        // stored and read back through getType.
        edit.put(SP_SAVED_ENV_KEY_TYPE, b.type.value);
        if(b.baseApi != null) {
            edit.put(SP_SAVED_ENV_KEY_BASE_API, b.baseApi );
        }
        if(b.baseLoginScheme != null) {
            edit.put(SP_SAVED_ENV_KEY_BASE_LOGIN_SCHEME, b.baseLoginScheme);
        }
        if(b.baseLoginHost != null) {
            edit.put(SP_SAVED_ENV_KEY_BASE_LOGIN_HOST, b.baseLoginHost);
        }
        if(b.baseLoginPort != null) {
            edit.put(SP_SAVED_ENV_KEY_BASE_LOGIN_PORT, b.baseLoginPort);
        }
        for (Map.Entry<String ,String> entry: b.ext.entrySet()) {
            edit.put(SP_SAVED_ENV_KEY_EXT_PREFIX + entry.getKey(), entry.getValue());
        }
    }

    /**
     * 加载默认保存的环境配置
     *
     * @return 默认的环境配置信息
     */
    public static EnvironmentBean loadDefault() {
        SPUtils sp = SPUtils.getInstance(SP_SAVED_ENV_NAME);
        if (sp == null) {
            return null;
        }

        Map<String, ?> all = sp.getAll();
        // Returns null when the preferences are empty, which is the state before any saveDefault.
        if(all == null || all.size() == 0) return null;
        EnvironmentBean b = new EnvironmentBean();
        for (Map.Entry<String, ?> entry: all.entrySet()) {
            // Keys are matched ignoring case and values are cast to String, so every stored entry
            // is expected to be a string.
            if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_NAME)){
                b.name = (String) entry.getValue();
            }else if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_BASE_API)){
                b.baseApi = (String) entry.getValue();
            }else if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_BASE_LOGIN_SCHEME)){
                b.baseLoginScheme = (String) entry.getValue();
            }else if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_BASE_LOGIN_HOST)){
                b.baseLoginHost = (String) entry.getValue();
            }else if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_BASE_LOGIN_PORT)){
                b.baseLoginPort = (String) entry.getValue();
            }else if(entry.getKey().equalsIgnoreCase(SP_SAVED_ENV_KEY_TYPE)){
                b.type = EnvironmentType.getType( (String) entry.getValue());
            }else if(entry.getKey().startsWith(SP_SAVED_ENV_KEY_EXT_PREFIX)){
                // Strips the ext_ prefix so ext keys come back exactly as saveDefault received
                // them.
                b.ext.put(entry.getKey().substring(SP_SAVED_ENV_KEY_EXT_PREFIX.length()), (String) entry.getValue());
            }
        }
        return b;
    }

    /**
     * 去除value首尾的引号
     *
     * @param str value
     * @return  去除引号的value
     */
    public static String getPropertyEscapeQuot(String str) {
        // One leading and one trailing quote are removed independently and need not match, e.g.
        // "abc' becomes abc, and a lone quote becomes empty.
        if(str == null || str.length() == 0) return str;
        if(str.startsWith("\"") || str.startsWith("\'")){
            str = str.substring(1);
        }
        if(str.endsWith("\"") || str.endsWith("\'")){
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
