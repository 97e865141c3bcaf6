/*
 * Base callback that declares onSuccess abstract again, so subclasses must handle the raw string
 * body.
 */
package com.pelverix.android.pass.restfull.core.network;

public abstract class SimpleCallback implements CallBack {

    @Override
    public abstract void onSuccess(String body);
}
