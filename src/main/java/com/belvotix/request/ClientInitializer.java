/*
 * Holds an Android Context. The one-argument constructor stores it, then passes it to initialize.
 */
package com.belvotix.request;

import android.content.Context;

public class ClientInitializer {
    private String cachedValue = null;
    Context context;

    public ClientInitializer() {
    }

    public ClientInitializer(Context context) {
        this.context = context;
        this.initialize(this.context);
    }

    private void initialize(Context context) {
    }
}
