/*
 * Carries one integer count with no setter, read only through getCount.
 */
package com.solrodor.libpasscore.model;

public class CaptchaSmsTaskModel {

    private int count;

    public int getCount() {
        return count;
    }
}
