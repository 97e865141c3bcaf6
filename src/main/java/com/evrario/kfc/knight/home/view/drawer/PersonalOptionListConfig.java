/*
 * Wraps the option list; the list starts empty and mutable, so callers add entries directly and
 * never see null.
 */
package com.evrario.kfc.knight.home.view.drawer;

import java.util.ArrayList;
import java.util.List;

public class PersonalOptionListConfig {

    public List<PersonalOption> options = new ArrayList<>();

    @Override
    public String toString() {
        return "PersonalOptionListConfig{" +
                "options=" + options +
                '}';
    }
}
