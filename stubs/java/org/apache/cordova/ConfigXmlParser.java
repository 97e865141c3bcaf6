// Stand-in for Apache Cordova's org.apache.cordova.ConfigXmlParser (the Cordova framework is not
// served): reads the app's res/xml/config.xml, each <feature name> with its "android-package" and
// "onload" params becoming a plugin entry.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";

    private final List<PluginEntry> pluginEntries = new ArrayList<>();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        String service = null, pluginClass = null;
        boolean onload = false;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                String name = xml.getName();
                if (event == XmlPullParser.START_TAG && "feature".equals(name)) {
                    service = xml.getAttributeValue(null, "name");
                    pluginClass = null;
                    onload = false;
                } else if (event == XmlPullParser.START_TAG && "param".equals(name) && service != null) {
                    String param = xml.getAttributeValue(null, "name");
                    // Only "android-package" names the class here, while Cordova also accepts a
                    // "package" param.
                    if ("android-package".equals(param)) {
                        pluginClass = xml.getAttributeValue(null, "value");
                    } else if ("onload".equals(param)) {
                        onload = "true".equals(xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(name)) {
                    if (pluginClass != null) {
                        pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                    }
                    service = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    public List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }
}
