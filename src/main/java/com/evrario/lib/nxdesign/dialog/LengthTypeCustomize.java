/*
 * Extends LengthType with a length chosen by the caller. Both getLen and getLength return the
 * stored int unchanged and unvalidated.
 */
package com.evrario.lib.nxdesign.dialog;

import kotlin.Metadata;

@Metadata
public final class LengthTypeCustomize extends LengthType {
    private final int len;

    public LengthTypeCustomize(int len) {
        super(null);
        this.len = len;
    }

    public final int getLen() {
        return this.len;
    }

    @Override // com.evrario.lib.nxdesign.dialog.LengthType
    public int getLength() {
        return this.len;
    }
}
