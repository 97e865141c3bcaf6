/*
 * Wraps a length as an object. Four singleton subclasses fix it at 3, 4, 5 or 6, and
 * LengthTypeCustomize holds any int. Callers read the number only through getLength, so a preset
 * and a custom length are used the same way.
 */
package com.evrario.lib.nxdesign.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

@Metadata
public abstract class LengthType {
    private LengthType() {
    }

    /**
     * Subclasses pass null; the marker is never read and only selects this constructor.
     */
    public LengthType(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Nothing here checks the range. The presets return constants, but a custom instance returns
     * whatever int it was built with, including zero or a negative.
     */
    public abstract int getLength();

    @Metadata
    public static final class LengthType3 extends LengthType {
        public static final LengthType3 INSTANCE = new LengthType3();

        private LengthType3() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.LengthType
        public int getLength() {
            return 3;
        }
    }

    @Metadata
    public static final class LengthType4 extends LengthType {
        public static final LengthType4 INSTANCE = new LengthType4();

        private LengthType4() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.LengthType
        public int getLength() {
            return 4;
        }
    }

    @Metadata
    public static final class LengthType5 extends LengthType {
        public static final LengthType5 INSTANCE = new LengthType5();

        private LengthType5() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.LengthType
        public int getLength() {
            return 5;
        }
    }

    @Metadata
    public static final class LengthType6 extends LengthType {
        public static final LengthType6 INSTANCE = new LengthType6();

        private LengthType6() {
            super(null);
        }

        @Override // com.evrario.lib.nxdesign.dialog.LengthType
        public int getLength() {
            return 6;
        }
    }
}
