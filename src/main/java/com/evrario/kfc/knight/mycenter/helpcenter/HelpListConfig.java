package com.evrario.kfc.knight.mycenter.helpcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The help articles of the remote help-center config, in the order the config lists them; starts
 * empty, never null.
 */
public class HelpListConfig {

    public List<Item> list = new ArrayList<>();

    public static class Item {
        public String id = "";
        public String title = "";
        public String createTime = "";
        /**
         * The only field that may be null; the others start as "".
         */
        public String detailUrl;
    }
}
