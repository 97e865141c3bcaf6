package com.pelverix.cordova.plugin.routes;

import com.pelverix.android.common.routes.RouterDefinition;

/**
 * Route schemas. name is the URI scheme itself, so {@code Schema.H5.name + "://" + url} is a route
 * the Router accepts.
 */
public final class Schema {
    public static final Schema H5 = new Schema(RouterDefinition.Scheme.H5);
    public static final Schema NATIVE_MESSAGE = new Schema(RouterDefinition.Scheme.NATIVE);

    public final String name;

    /**
     * The constructor is private, so H5 and NATIVE_MESSAGE are the only instances and of() can
     * return them for reference comparison.
     */
    private Schema(String name) {
        this.name = name;
    }

    /** The schema of a URI scheme, ignoring case, or null for an unknown one. */
    public static Schema of(String scheme) {
        // Case is ignored here. A null scheme matches neither constant and gives null.
        if (H5.name.equalsIgnoreCase(scheme)) {
            return H5;
        }
        if (NATIVE_MESSAGE.name.equalsIgnoreCase(scheme)) {
            return NATIVE_MESSAGE;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
