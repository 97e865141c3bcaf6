package com.evrario.kfc.knight.mycenter.helpcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelverix.android.conf.subscription.BlockedConfigSubscriber;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Reads the help-center config: {list:[{id, title, create_time, detail_url}]}, the list also
 * accepted under "data".
 */
public class HelpListConfSubscriber extends BlockedConfigSubscriber<HelpListConfig> {

    private static final String TAG = "HelpListConfSubscriber";

    public HelpListConfSubscriber(Context context, String key, String group, long maxRestime, Method method, Map<String, List<String>> errorCodeActionMap, String failFallbackContent) {
        super(context, key, group, maxRestime, method, errorCodeActionMap, failFallbackContent);
    }

    public HelpListConfig getCachedConfig() {
        return cachedConfig;
    }

    @Override
    protected HelpListConfig buildConfig(String response) {
        // An empty or null response gives no config.
        if (TextUtils.isEmpty(response))
            return null;
        try {
            JSONObject rspJson = new JSONObject(response);
            // A top-level list takes precedence; "data" is read only when no list is at the top.
            if (!rspJson.has("list") && rspJson.optJSONObject("data") != null)
                rspJson = rspJson.getJSONObject("data");
            // A missing or non-array list throws here, so the whole config comes out null.
            JSONArray listJson = rspJson.getJSONArray("list");
            HelpListConfig config = new HelpListConfig();
            for (int i = 0; i < listJson.length(); i++) {
                // A non-object entry throws and drops the whole config, not just that item.
                JSONObject itemJson = listJson.getJSONObject(i);
                HelpListConfig.Item item = new HelpListConfig.Item();
                item.id = itemJson.optString("id");
                item.title = itemJson.optString("title");
                item.createTime = itemJson.optString("create_time");
                // detailUrl stays null when the key is absent; the fields above get "" from
                // optString.
                item.detailUrl = itemJson.has("detail_url") ? itemJson.getString("detail_url") : null;
                config.list.add(item);
            }
            return config;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }
}
