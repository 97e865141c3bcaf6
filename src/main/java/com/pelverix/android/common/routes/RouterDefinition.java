package com.pelverix.android.common.routes;

/**
 * Scheme names are compared ignoring case.
 */
public interface RouterDefinition {

    interface Scheme {
        String NATIVE = "yumc-native";
        String RN = "yumc-rn";
        String H5 = "yumc-h5";
        String FLUTTER = "yumc-flutter";
    }
}
