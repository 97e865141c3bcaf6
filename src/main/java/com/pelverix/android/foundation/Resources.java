package com.pelverix.android.foundation;

/**
 * 资源工具
 */
public final class Resources {

    private Resources() {
    }

    /**
     * 按名字查找drawable资源id, 找不到时返回0
     */
    public static int getDrawableIdByName(String name) {
        if (name == null) {
            return 0;
        }
        return Foundations.getApp().getResources().getIdentifier(name, "drawable", Foundations.getApp().getPackageName());
    }
}
