package com.evrario.lib.nxdesign.dialog;

import android.support.v4.a.h;

import b.i_2;

@i_2
public abstract class NXDialogBaseBuilder {
    public abstract h build();
}
