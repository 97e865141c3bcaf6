/*
 * Builds a PersonalOptionListConfig, with options ordered by their sort value, from a JSON config
 * string. The string comes either from the remote config system through the inherited
 * BlockedConfigSubscriber machinery or from a JSON file bundled in the app's assets. buildConfig
 * is the one parser: getLocalDefault passes the asset text straight to it, while getRemote returns
 * whatever the base class has cached after sync. Failures yield null rather than an exception, so
 * callers must handle null from either source.
 */
package com.evrario.kfc.knight.home.view.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrario.kfc.knight.KFCKnightApplication;
import com.pelverix.android.conf.subscription.BlockedConfigSubscriber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalOptionsConfSubscriber extends BlockedConfigSubscriber<PersonalOptionListConfig> {

    private static final String TAG = "PersonalOptsConfSubsc";

    /**
     * Path relative to the assets root, opened through the application context's AssetManager.
     */
    private static final String LOCAL_ASSETS_CONF_PATH = "page_conf/personal_options.json";

    public PersonalOptionsConfSubscriber(Context context, String key, String group, long maxRestime, Method method, Map<String, List<String>> errorCodeActionMap, String failFallbackContent) {
        super(context, key, group, maxRestime, method, errorCodeActionMap, failFallbackContent);
    }

    /**
     * Expects a body shaped like {"data":[{...},...]}, and each array entry becomes one option. A
     * missing key leaves that field at its default: null strings, sort 0, or an empty link.
     * Returns null for empty input, for a missing "data" key, or for any parse error such as a
     * non-array "data" or a non-integer "sort".
     */
    @Override
    protected PersonalOptionListConfig buildConfig(String response) {

        if (TextUtils.isEmpty(response))
            return null;

        try {

            JSONObject rspJson = new JSONObject(response);

            if (rspJson.has("data")) {

                JSONArray optionsJson = rspJson.getJSONArray("data");

                PersonalOptionListConfig personalOptionListConfig = new PersonalOptionListConfig();

                for (int i = 0; i < optionsJson.length(); i++) {

                    JSONObject optionJson = optionsJson.getJSONObject(i);

                    PersonalOption po = new PersonalOption();
                    // The option is added before its fields are filled; any exception below
                    // discards the whole config anyway, so a half-filled option is never returned.
                    personalOptionListConfig.options.add(po);

                    if (optionJson.has("name"))
                        po.name = optionJson.getString("name");
                    if (optionJson.has("icon"))
                        po.iconUrl = optionJson.getString("icon");
                    if (optionJson.has("key"))
                        po.key = optionJson.getString("key");
                    if (optionJson.has("sort"))
                        po.sort = optionJson.getInt("sort");
                    if (optionJson.has("elementCode"))
                        po.elementCode = optionJson.getString("elementCode");

                    if (optionJson.has("link")) {

                        JSONObject linkJson = optionJson.getJSONObject("link");

                        if (linkJson.has("url"))
                            po.link.url = linkJson.getString("url");

                        if (linkJson.has("body")) {

                            JSONObject bodyJson = linkJson.getJSONObject("body");

                            // Each body entry is copied as a string under its own key.
                            Iterator<String> bodyKeys = bodyJson.keys();

                            while (bodyKeys.hasNext()) {

                                String bodyKey = bodyKeys.next();

                                po.link.body.data.put(bodyKey, bodyJson.getString(bodyKey));

                            }

                        }

                    }

                }

                // Sorts ascending by sort, and Collections.sort is stable, so equal values keep
                // their JSON order. For example, sorts 3, 1, 3 become 1, 3, 3, with the two 3s in
                // their original order. An option without "sort" counts as 0.
                Collections.sort(personalOptionListConfig.options, new Comparator<PersonalOption>() {
                    @Override
                    public int compare(PersonalOption lhs, PersonalOption rhs) {
                        return lhs.sort - rhs.sort;
                    }
                });

                return personalOptionListConfig;

            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns the inherited cachedConfig only when sync() returns true; otherwise it returns null,
     * whatever is cached.
     */
    public PersonalOptionListConfig getRemote() {
        return sync() ? cachedConfig : null;
    }

    // Reads the config bundled in the app's assets.
    public PersonalOptionListConfig getLocalDefault() {

        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader b = null;

        try {

            is = KFCKnightApplication.Companion.getInstance().getApplicationContext().getAssets().open(LOCAL_ASSETS_CONF_PATH);

            // No charset is given, so the platform default charset decodes the asset.
            isReader = new InputStreamReader(is);
            b = new BufferedReader(isReader);

            StringBuilder contentBuilder = new StringBuilder();

            String line;
            while ((line = b.readLine()) != null) {
                // readLine strips line terminators, so each line gets "\n" back; a file with CRLF
                // endings therefore reaches the parser with LF only.
                contentBuilder.append(line).append("\n");

            }

            return buildConfig(contentBuilder.toString());

        } catch (Exception e) {
            // A missing asset, a read error or a failure getting the application instance all end
            // here, and after logging the method returns null.
            Log.e(TAG, e.getMessage(), e);
        } finally {

            // Readers are closed in reverse order of opening, each in its own try, so one failed
            // close does not skip the rest.
            if (b != null) {
                try {
                    b.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            if (isReader != null) {

                try {
                    isReader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        }

        return null;
    }
}
