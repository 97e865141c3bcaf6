/*
 * Lists the environment kinds, each with a lower-case name and an upper-case value; the value
 * forms property key suffixes and is what gets saved, and getType maps a saved string back to a
 * constant.
 */
package com.pelverix.android.tools.env;

/**
 * 环境配置类型
 *
 */
public enum EnvironmentType {
    SIT("sit", "SIT"),
    UAT("uat", "UAT"),
    PRE("pre", "PRE"),
    PRD("prd", "PRD"),
    NAMED("named", "NAMED");

    String name;
    String value;

    EnvironmentType(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Ignores case and also accepts prod for PRD; null or any other string gives NAMED.
     */
    public static EnvironmentType getType(String value) {
        if ("sit".equalsIgnoreCase(value)) {
            return SIT;
        } else if ("uat".equalsIgnoreCase(value)) {
            return UAT;
        } else if ("pre".equalsIgnoreCase(value)) {
            return PRE;
        } else if ("prd".equalsIgnoreCase(value) || "prod".equalsIgnoreCase(value)) {
            return PRD;
        }
        return NAMED;
    }
}
