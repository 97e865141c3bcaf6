package com.pelverix.cordova.plugin.routes;

/**
 * The phase of the page module a route is called in.
 */
public enum ModulePhase {
    /**
     * The only phase so far. RoutesPlugin falls back to it when a subclass names none.
     */
    RUNTIME
}
