/*
 * Holds one app-wide boxed Boolean switch, ENABLED, always set to true.
 */
package com.evrario.kfc.knight;

public final class FeatureFlags {

    public static final Boolean ENABLED = true;
}
