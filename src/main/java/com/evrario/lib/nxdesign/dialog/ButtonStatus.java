/*
 * Describes a dialog button as one of four singleton states, each reporting a color and whether
 * the button may be pressed. Disable uses grey5 and is the only state that is not enabled. Grey
 * and Black use fixed color resources, while Theme asks NXDialog for its theme color on every
 * call, so it follows whatever value NXDialog holds at that moment.
 */
package com.evrario.lib.nxdesign.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

@Metadata
public abstract class ButtonStatus {
    private ButtonStatus() {
    }

    /**
     * Forwards to the private constructor; each nested state passes null, since the marker carries
     * no data.
     */
    public ButtonStatus(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The three fixed states return an R.color resource id, while Theme returns
     * NXDialog.getThemeColor() as is, so a caller gets whatever kind of value that method yields.
     */
    public abstract int getColor();

    /**
     * False only for ButtonStatusDisable; the other three states return true.
     */
    public abstract boolean isButtonEnable();

    @Metadata
    public static final class ButtonStatusDisable extends ButtonStatus {
        public static final ButtonStatusDisable INSTANCE = new ButtonStatusDisable();

        private ButtonStatusDisable() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public int getColor() {
            return R.color.lib_dialog_grey5;
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public boolean isButtonEnable() {
            return false;
        }
    }

    @Metadata
    public static final class ButtonStatusGrey extends ButtonStatus {
        public static final ButtonStatusGrey INSTANCE = new ButtonStatusGrey();

        private ButtonStatusGrey() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public int getColor() {
            return R.color.lib_dialog_grey4;
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public boolean isButtonEnable() {
            return true;
        }
    }

    @Metadata
    public static final class ButtonStatusBlack extends ButtonStatus {
        public static final ButtonStatusBlack INSTANCE = new ButtonStatusBlack();

        private ButtonStatusBlack() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public int getColor() {
            return R.color.lib_dialog_black;
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public boolean isButtonEnable() {
            return true;
        }
    }

    @Metadata
    public static final class ButtonStatusTheme extends ButtonStatus {
        public static final ButtonStatusTheme INSTANCE = new ButtonStatusTheme();

        private ButtonStatusTheme() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public int getColor() {
            return NXDialog.INSTANCE.getThemeColor();
        }

        @Override // com.evrario.lib.nxdesign.dialog.ButtonStatus
        public boolean isButtonEnable() {
            return true;
        }
    }
}
