/*
 * Declares four public string keys whose values are the lowercase forms of their constant names.
 */
package com.evrario.lib.nxdesign.dialog.dialogfragment;

import kotlin.Metadata;

@Metadata
public final class SFMessageConfirmDialogFragmentKt {
    public static final String K_ALIGNCENTER = "k_aligncenter";
    public static final String K_ISHTML = "k_ishtml";
    public static final String K_MESSAGE = "k_message";
    public static final String K_TITLE = "k_title";
}
