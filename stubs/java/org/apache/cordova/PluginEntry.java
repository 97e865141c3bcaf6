// Stand-in for Apache Cordova's org.apache.cordova.PluginEntry (the Cordova framework is not served):
// a service name with the plugin class that answers it, as a <feature> of config.xml declares it.
package org.apache.cordova;

public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
