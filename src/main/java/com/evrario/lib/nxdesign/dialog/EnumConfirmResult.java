/*
 * Two-outcome result made of singleton subclasses, CONFIRM and CANCEL, so a caller can test a
 * result by identity against INSTANCE or by type. The public marker constructor only forwards to
 * the private one.
 */
package com.evrario.lib.nxdesign.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

@Metadata
public abstract class EnumConfirmResult {
    private EnumConfirmResult() {
    }

    public EnumConfirmResult(DefaultConstructorMarker marker) {
        this();
    }

    @Metadata
    public static final class CONFIRM extends EnumConfirmResult {
        public static final CONFIRM INSTANCE = new CONFIRM();

        private CONFIRM() {
            super(null);
        }
    }

    @Metadata
    public static final class CANCEL extends EnumConfirmResult {
        public static final CANCEL INSTANCE = new CANCEL();

        private CANCEL() {
            super(null);
        }
    }
}
