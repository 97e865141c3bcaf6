package com.pelverix.android.webcontainer;

/**
 * Mutable static defaults. Callers may overwrite them before use.
 */
public class Config {

    // 网页容器元服务 #获取本地文件 的协议名称
    public static String localAppFileSchema = "YUMC_LOCAL_APP_FILE";
    // 网页容器元服务 #获取本地文件 的 libRoot 应指向的原生资产目录中 lib 所在的目录
    // 此常量仅为 assets 指定默认名，使用者可覆写为自定义 assets 资产名称
    public static String localAssetsLibRoot = "com_pelverix_android_webcontainer";
    // 网页容器元服务 #获取本地文件 的 libRoot 应为的 协议 + host (assets内为资产本地相对路径)
    // 此常量仅为 assets 指定默认名，使用者可覆写为自定义 lib 文件夹名称
    public static String localLibFileSchema = "YUMC_LOCAL_FILE_LIB";

    // WEB标签页配置字段值，标识不显示标题栏
    public static String localWindowSetNoTitle = "YUMC_NO_TITLE";

    /**
     * Off by default.
     */
    public static boolean isOpenLog = false;
}
