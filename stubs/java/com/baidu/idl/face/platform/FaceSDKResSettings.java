// Stand-in for the Baidu face SDK's resource table (not served): keeps the sound and tip
// resource bound to each status.
package com.baidu.idl.face.platform;

import java.util.EnumMap;
import java.util.Map;

public class FaceSDKResSettings {
    private static final Map<FaceStatusEnum, Integer> RAW = new EnumMap<>(FaceStatusEnum.class);
    private static final Map<FaceStatusEnum, Integer> TIPS = new EnumMap<>(FaceStatusEnum.class);

    public static void setRawResId(FaceStatusEnum status, int resId) {
        RAW.put(status, resId);
    }

    public static void setTipsResId(FaceStatusEnum status, int resId) {
        TIPS.put(status, resId);
    }

    public static int getRawResId(FaceStatusEnum status) {
        Integer id = RAW.get(status);
        return id == null ? 0 : id;
    }

    public static int getTipsResId(FaceStatusEnum status) {
        Integer id = TIPS.get(status);
        return id == null ? 0 : id;
    }
}
