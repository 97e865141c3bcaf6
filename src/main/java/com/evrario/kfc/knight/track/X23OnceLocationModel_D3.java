/*
 * Extends X23F50Model with a single long field ts, and toString prints only that field.
 */
package com.evrario.kfc.knight.track;

import com.pelverix.x23lib.model.X23F50Model;

public class X23OnceLocationModel_D3 extends X23F50Model {

    public long ts;

    @Override
    public String toString() {
        return "X23OnceLocationModel_D3{" +
                "ts=" + ts +
                '}';
    }
}
