/*
 * Holds the response of an SMS code request, which is only an integer count.
 */
package com.pelverix.android.pass.restfull.core.model;

public class CaptchaSmsTaskModel {
    private int count;

    public int getCount() {
        return count;
    }
}
