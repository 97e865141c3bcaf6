package com.pelverix.android.common.ui.model;

/**
 * 对话框列表项数据: key 为显示名, value 为值
 */
public class DialogItemModel {
    /**
     * Both fields are mutable, and nothing rejects null.
     */
    private String key;
    private String value;

    public DialogItemModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
