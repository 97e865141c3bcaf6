/*
 * Acts as the single entry point for pass login state. init(Application, ...) gathers scheme,
 * host, port, platform, app id and retry limit from manifest meta-data, taking scheme, host and
 * port from the default environment when the debug choice is hidden. It validates these with the
 * caller's cuid and passes a built PassConfiguration to init(PassConfiguration). That call keeps
 * the first configuration, sets up PassCache preferences only in the app's main process, and
 * creates a NetworkConfig. The token, phone and account methods check that a configuration exists
 * and delegate to the PassCache singleton, with the configured platform choosing the S token.
 */
package com.pelverix.android.pass.restfull.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import com.pelverix.android.pass.restfull.core.network.NetworkConfig;
import com.pelverix.android.tools.env.EnvironmentBean;
import com.pelverix.android.tools.env.Environments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * <p/>
 * pass总控制器，单例项目使用，初始化一些全局配置项，提供一些全局的方法供外部调用
 */
public class PassManager implements IPassReadFeature, IPassWriteFeature {

    public static final String TAG = "PassManager";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;

    private static volatile PassManager INSTANCE;

    /**
     * Set once by init(PassConfiguration). Null means not initialized, which checkConfiguration
     * turns into IllegalStateException.
     */
    private volatile PassConfiguration passConfiguration;

    public static PassManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PassManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PassManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 从AndroidManifest的meta-data读取配置参数并初始化
     * 各业务线配置platform后，当前业务线的S票为 KFCST+platform
     * 不展示Debug选项时，scheme、host、port取默认环境配置
     *
     * @param application
     * @param simpleConfig
     * @param showDebugChoice
     */
    void init(Application application, SimpleConfig simpleConfig, boolean showDebugChoice) {
        // If looking up the app's own package fails, initialization stops with a RuntimeException.
        ApplicationInfo appInfo;
        try {
            appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Fail to init sf-pass");
        }
        // Start values used when there is no meta-data. Empty strings and port 0 make the Builder
        // keep its defaults, but an empty platform or app id fails the checks below.
        String platform = "";
        String scheme = "";
        String host = "";
        int port = 0;
        String appId = "";
        String retryLimit = "";
        if (appInfo.metaData != null) {
            scheme = appInfo.metaData.getString("sf_pass_scheme");
            host = appInfo.metaData.getString("sf_pass_host");
            // Bundle.getInt returns 0 for a missing key, which the Builder's port(int) treats as
            // unset.
            port = appInfo.metaData.getInt("sf_pass_port");
            platform = appInfo.metaData.getString("sf_pass_platform");
            appId = appInfo.metaData.getString("sf_pass_app_id");
            retryLimit = appInfo.metaData.getString("sf_pass_max_retries");
            // With the debug choice hidden, a loaded default environment overrides the manifest
            // scheme, host and port. Its port string must parse as an int, or this throws
            // NumberFormatException.
            if (!showDebugChoice) {//不展示Debug
                EnvironmentBean preset = Environments.loadDefault();
                if (preset != null) {
                    scheme = Environments.getPropertyEscapeQuot(preset.baseLoginScheme);
                    host = Environments.getPropertyEscapeQuot(preset.baseLoginHost);
                    port = Integer.parseInt(Environments.getPropertyEscapeQuot(preset.baseLoginPort));
                }
            }
        }
        // Checks run in the order platform, app id, cuid, so the first missing value decides the
        // message.
        if (TextUtils.isEmpty(platform)) {
            throw new IllegalStateException("Pass configures is illegal. Please check your AndroidManifest.xml");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("Pass App Id is illegal. Please fill it in AndroidManifest meta data");
        }
        if (simpleConfig == null || TextUtils.isEmpty(simpleConfig.getCuid())) {
            throw new IllegalStateException("SimpleConig is not provided or invalid ");
        }
        String cuid = simpleConfig.getCuid();
        // Only protocol, host, port, platform, cuid, appId and retry limit are set here; channel,
        // debug, encryption and timeouts keep the Builder defaults.
        init(new PassConfiguration.Builder(application.getApplicationContext())
                .protocol(scheme)
                .host(host)
                .port(port)
                .platform(platform)
                .cuid(cuid)
                .appId(appId)
                .retryLimit(retryLimit)
                .build());
    }

    /**
     * 初始化，外部想要使用Pass，必须先配置PassConfiguration
     *
     * @param configuration
     */
    void init(PassConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(this.getClass().getSimpleName() + " initialized failed: PassConfiguration can't be null");
        }
        // Only the first non-null configuration is kept. Later calls return without changes, so
        // PassCache and NetworkConfig are set up once.
        if (passConfiguration == null) {
            synchronized (PassManager.class) {
                this.passConfiguration = configuration;
                // PassCache preferences are set up only when the current process name equals the
                // app's default process name. A failed lookup on either side also skips it.
                if (isCurrentProcess(this.passConfiguration.getContext())) {//主进程中初始化
                    PassCache.getInstance().initCache(this.passConfiguration.getContext());
                }
                // The NetworkConfig instance is not stored here.
                new NetworkConfig(passConfiguration);//初始化网络配置
            }
        }
    }

    public PassConfiguration getConfiguration() {
        checkConfiguration();
        return passConfiguration;
    }

    @Override
    public void setPToken(String s) {
        checkConfiguration();
        PassCache.getInstance().setPToken(s);
    }

    @Override
    public void setKFCUST(String s) {
        checkConfiguration();
        PassCache.getInstance().setKFCUST(s);
    }

    @Override
    public void setKFCST(String platform, String st) {
        checkConfiguration();
        PassCache.getInstance().setKFCST(platform, st);
    }

    /**
     * Writes the S token under the configured platform, the same key that getKFCST and
     * getCurPlatFormSToken read.
     */
    public void setCurPlatformSToken(String st) {
        checkConfiguration();
        PassCache.getInstance().setKFCST(getCurPlatform(), st);
    }

    public void setPhone(String s) {
        checkConfiguration();
        PassCache.getInstance().setPhone(s);
    }


    public void topAccount(String s) {
        checkConfiguration();
        PassCache.getInstance().topAccount(s);
    }

    public void deleteAccount(String s) {
        checkConfiguration();
        PassCache.getInstance().deleteAccount(s);
    }

    public List<String> getAllAccount() {
        checkConfiguration();
        return PassCache.getInstance().getAccounts();
    }


    public String getPhone() {
        checkConfiguration();
        return PassCache.getInstance().getPhone();
    }


    /**
     * No checkConfiguration call here, so init must have run first; otherwise the null
     * configuration throws NullPointerException.
     */
    public String getCurPlatform() {
        return passConfiguration.getPlatform();
    }

    public String getCurPlatFormSToken() {
        return PassCache.getInstance().getSToken(getCurPlatform());
    }

    /**
     * read only
     *
     * @return
     */
    @Override
    public String getKFCST() {
        checkConfiguration();
        String curPlatform = getCurPlatform();
        return PassCache.getInstance().getSToken(curPlatform);
    }

    @Override
    public String getPToken() {
        checkConfiguration();
        return PassCache.getInstance().getPToken();
    }

    @Override
    public String getKFCUST() {
        checkConfiguration();
        return PassCache.getInstance().getKFCUST();
    }

    /**
     * Builds a fresh map with the KFCUST value and the current platform's S token under "KFCST".
     * Values are "" when nothing is stored, and an uninitialized manager throws from the getters.
     */
    @Override
    public HashMap<String, String> getPassMap() {
        HashMap<String, String> passMap = new HashMap<>();
        passMap.put("KFCUST", getKFCUST());
        passMap.put("KFCST", getKFCST());
        return passMap;
    }

    /***
     * 获取pass字段的key集合
     *
     * @return
     */
    public HashSet<String> getPassItemNameSet() {
        // Returns the same two key names that getPassMap uses.
        HashSet<String> passKeys = new HashSet<>();
        passKeys.add("KFCUST");
        passKeys.add("KFCST");
        return passKeys;
    }


    /**
     * PassCache.clear removes the tokens, phone, S tokens and recent accounts.
     */
    public void clearCache() {
        checkConfiguration();
        PassCache.getInstance().clear();
    }

    /***
     * 获取签名
     *
     * @return
     */
    private String getSignature() {
        // Returns the decimal hashCode of the first signing signature, or "" when the lookup
        // fails. Any Throwable is caught, such as one from an empty signature array.
        checkConfiguration();
        String signatureStr = "";
        if (passConfiguration != null) {
            String pkName = passConfiguration.getContext().getPackageName();
            try {
                PackageInfo packageInfo = passConfiguration.getContext().getPackageManager().getPackageInfo(pkName,
                        PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                android.util.Log.e(TAG, "signature.hashcode=" + signatures[0].hashCode());
                signatureStr = signatures[0].hashCode() + "";
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return signatureStr;
    }

    /***
     * 获取当前进程名称
     *
     * @param context
     * @return
     */
    private String getCurProcessName(Context context) {
        // Finds the running process whose pid matches this one. Returns "" for a null context, for
        // no match, or for any failure, including a null process list.
        if (context != null) {
            String processName = "";
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                    if (process.pid == pid) {  //判断是否是运行进程
                        processName = process.processName;//进程名称
                        break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return processName;
        }
        return "";
    }

    /***
     * 获取应用的默认进程名
     *
     * @param context
     * @return
     */
    private String getPackageName(Context context) {
        // ApplicationInfo.processName is the app's default process name, which is the package name
        // unless the manifest sets another. Returns "" on failure or for a null context.
        if (context != null) {
            String pkName = "";
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                pkName = appInfo.processName;
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
            return pkName;
        }
        return "";
    }

    /**
     * True only when both names are known and equal; an unknown name counts as not the main
     * process.
     */
    private boolean isCurrentProcess(Context context) {
        String currentProcessName = getCurProcessName(context);
        String pkName = getPackageName(context);
        if (TextUtils.isEmpty(currentProcessName) || TextUtils.isEmpty(pkName)) {
            return false;
        }
        return currentProcessName.equals(pkName);

    }

    /**
     * Called by most public methods before they touch PassCache, turning a missing init into
     * IllegalStateException.
     */
    void checkConfiguration() {
        if (passConfiguration == null) {
            throw new IllegalStateException(this.getClass().getSimpleName()
                    + " have not been initialized");
        }
    }
}
