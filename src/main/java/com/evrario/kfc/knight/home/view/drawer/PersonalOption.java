/*
 * Holds one drawer option as plain public fields: display name, icon URL, key, sort rank, element
 * code, and a link made of a URL plus a string-to-string body map. Link and its Body are created
 * up front, so a parser can set link.url or put into body.data without null checks, even when the
 * source has no link. toString nests the Link and Body strings so a whole option can be logged at
 * once.
 */
package com.evrario.kfc.knight.home.view.drawer;

import java.util.HashMap;
import java.util.Map;

public class PersonalOption{

    public String name;
    public String iconUrl;
    public String key;
    public Link link = new Link();
    public int sort;
    public String elementCode;

    @Override
    public String toString() {
        return "PersonalOption{" +
                "name='" + name + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", key='" + key + '\'' +
                ", link=" + link +
                ", sort=" + sort +
                ", elementCode='" + elementCode + '\'' +
                '}';
    }

    public static class Link{
        public String url;
        public Body body = new Body();

        @Override
        public String toString() {
            return "Link{" +
                    "url='" + url + '\'' +
                    ", body=" + body +
                    '}';
        }

        public static class Body{
            public Map<String,String> data = new HashMap<>();

            @Override
            public String toString() {
                return "Body{" +
                        "data=" + data +
                        '}';
            }
        }
    }
}
