/*
 * Sends a request to the configured service. The path given to a constructor is joined with the
 * host, protocol and port from NetworkConfig; it is not parsed as a full URL. Each task sends the
 * KFCPT token and PassManager's pass map as cookies, plus a HOST header taken from the PassManager
 * configuration. The form constructor also adds platform, channel, cuid and appid as body
 * parameters. The raw-body constructor adds none of them and sets Content-Type instead.
 */
package com.pelverix.android.pass.restfull.core.network;

import com.pelverix.android.pass.restfull.core.PassConfiguration;
import com.pelverix.android.pass.restfull.core.PassManager;
import com.pelverix.android.pass.restfull.core.model.NetRequest;

import java.util.HashMap;

public class SfApiTask extends BaseTask {

    protected static final String PARAM_PLATFORM = "platform";
    protected static final String PARAM_APPID = "appid";
    protected static final String PARAM_CHANNEL = "channel";
    protected static final String PARAM_CUID = "cuid";

    protected static final String PARAM_WMUSS = "WMUSS";
    protected static final String PARAM_TERMINAL = "terminal";
    protected static final String PARAM_API_VERSION = "apiv";


    protected static final String PARAM_NAME = "uname";
    protected static final String PARAM_PHONE = "phone";
    protected static final String PARAM_PASSWORD = "password";
    protected static final String PARAM_UPASS = "upass";
    protected static final String PARAM_OLD_PWD = "old_pass";
    protected static final String PARAM_NEW_PWD = "new_pass";
    protected static final String PARAM_CAPTCHA = "captch";
    protected static final String PARAM_ACCOUNT = "account";
    protected static final String PARAM_VCODE = "vcode";
    protected static final String PARAM_TOKEN = "token";
    protected static final String PARAM_ACTION = "action";
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_WEAK_PASS_TOKEN = "weak_pass_token";


    public SfApiTask(String path) {
        // Resolves to the form constructor, so the request sends the common parameters; the null
        // maps are skipped by BaseTask.
        this(path,null,null);
    }
    public SfApiTask(String path, String body,String contentType,HashMap<String, String> queryParams) {
        super(path,body,queryParams);
        // Common body parameters are not added here, because any form parameter takes priority
        // over the raw body in NetRequest.
        addCookie();
        addHeader("HOST",PassManager.getInstance().getConfiguration().getHost());
        addHeader("Content-Type",contentType);
    }

    public SfApiTask(String path, HashMap<String, String> bodyParams,
                     HashMap<String, String> queryParams) {
        super(path, bodyParams, queryParams);
        addCommonParams();
        addCookie();
        addHeader("HOST",PassManager.getInstance().getConfiguration().getHost());

    }

    /**
     * Runs from BaseTask's constructor, so it relies only on static NetworkConfig values.
     */
    @Override
    protected NetRequest.Builder createRequestBuilder(String path) {

        return new NetRequest.Builder(NetworkConfig.HOST(), path).protocol(
                NetworkConfig.PROTOCOL(),NetworkConfig.PORT());

    }

    /**
     * 添加公参
     */
    private void addCommonParams() {
        PassConfiguration configuration = PassManager.getInstance().getConfiguration();
        addBodyParameter(PARAM_PLATFORM, configuration.getPlatform());
        addBodyParameter(PARAM_CHANNEL, configuration.getChannel());
        addBodyParameter(PARAM_CUID, configuration.getCuid());
        addBodyParameter(PARAM_APPID,configuration.getAppId());
    }

    private void addCookie(){
        // A null or empty token is dropped when the cookie header is built. A pass-map entry with
        // the key KFCPT replaces it.
        addCookie("KFCPT",PassManager.getInstance().getPToken());
        addCookieMap(PassManager.getInstance().getPassMap());
    }


}
