/*
 * Base for builders whose single build method returns a DialogFragment.
 */
package com.evrario.lib.nxdesign.dialog;

import android.support.v4.app.DialogFragment;

import kotlin.Metadata;

@Metadata
public abstract class NXDialogBaseBuilder {
    public abstract DialogFragment build();
}
