package com.evrario.lib.nxdesign.dialog;

import b.f.b.g;
import b.i_2;

@i_2
public abstract class EnumConfirmResult {
    private EnumConfirmResult() {
    }

    /**
     * The marker is ignored; it only lets nested subclasses reach the private constructor.
     */
    public EnumConfirmResult(g marker) {
        this();
    }

    @i_2
    public static final class CONFIRM extends EnumConfirmResult {
        public static final CONFIRM INSTANCE = new CONFIRM();

        private CONFIRM() {
            super(null);
        }
    }

    @i_2
    public static final class CANCEL extends EnumConfirmResult {
        public static final CANCEL INSTANCE = new CANCEL();

        private CANCEL() {
            super(null);
        }
    }
}
