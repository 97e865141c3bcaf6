/*
 * Holds the global pass and network settings, built through the nested Builder. The Builder starts
 * from defaults: https on port 443, channel "android", debug off, encryption on, read timeout
 * 15000, connect timeout 30000 and three retries. Most of its setters ignore empty or zero input
 * so those defaults survive. build() requires a non-empty platform, then the constructor copies
 * every builder field. After construction only protocol, host, port and platform can be changed.
 */
package com.pelverix.android.pass.restfull.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * <p/>
 * 用于配置Pass和Network的一些全局设置
 */
public class PassConfiguration {

    private Context mContext;
    private String mHost;
    private String mProtocol;
    private int mPort;
    private String mChannel;
    private boolean mDebug;
    private int mReadTimeout;
    private int mConnectTimeout;
    private int mRetryLimit;
    private String mCuid;
    private boolean mEncrypt;
    private String appId;
    private String mPlatform;

    /**
     * The non-empty platform rule is enforced in build(), not here.
     */
    public PassConfiguration(Builder builder) {
        mContext = builder.mContext;
        mProtocol = builder.mProtocol;
        mHost = builder.mHost;
        mPort = builder.mPort;
        mChannel = builder.mChannel;
        mPlatform = builder.mPlatform;
        mDebug = builder.mDebug;
        mReadTimeout = builder.mReadTimeout;
        mConnectTimeout = builder.mConnectTimeout;
        mRetryLimit = builder.mRetryLimit;
        mCuid = builder.mCuid;
        mEncrypt = builder.mEncrypt;
        appId = builder.appId;
    }

    public Context getContext() {
        return mContext;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getPlatform() {
        return mPlatform;
    }

    /**
     * PassManager reads this platform on every current-platform S-token call, so changing it
     * switches which KFCST key is read and written.
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getCuid() {
        return mCuid;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public int getRetryLimit() {
        return mRetryLimit;
    }

    public boolean isEncrypt() {
        return mEncrypt;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * These setters accept any value, unlike the Builder's, which ignore empty or zero input.
     */
    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public static class Builder {

        //==============================默认配置参数=================================
        private Context mContext;
        private String mHost = "ddpass.cyratro.com";
        private String mProtocol = "https";
        private int mPort = 443;
        private String mChannel = "android";
        private boolean mDebug = false;
        private boolean mEncrypt = true;//是否加密
        private int mReadTimeout = 15000;
        private int mConnectTimeout = 30000;
        private int mRetryLimit = 3;
        //==============================无默认值参数=================================
        private String mCuid;
        private String mPlatform;
        private String appId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder cuid(String cuid) {
            mCuid = cuid;
            return this;
        }

        /**
         * Null or empty keeps the default of 3, and "5" gives 5. A non-numeric string throws
         * NumberFormatException out of this call.
         */
        public Builder retryLimit(String retryLimit) {
            if (!TextUtils.isEmpty(retryLimit)) {
                mRetryLimit = Integer.parseInt(retryLimit);
            }
            return this;
        }

        /**
         * Timeouts are taken as given, with no range check.
         */
        public Builder connectTimeout(int timeout) {
            mConnectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            mReadTimeout = timeout;
            return this;
        }

        public Builder protocol(String protocol) {
            if (!TextUtils.isEmpty(protocol)) {
                mProtocol = protocol;
            }
            return this;
        }

        public Builder host(String host) {
            if (!TextUtils.isEmpty(host)) {
                mHost = host;
            }
            return this;
        }

        /**
         * Zero means unset and keeps the current port (443 by default), so a missing manifest port
         * that PassManager reads as 0 falls back to the default.
         */
        public Builder port(int port) {
            if (port != 0) {
                mPort = port;
            }
            return this;
        }

        /**
         * An unparsable string such as "80a" has its exception printed and keeps the current port;
         * no error reaches the caller.
         */
        public Builder port(String port) {
            if (!TextUtils.isEmpty(port)) {
                try {
                    mPort = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        /**
         * 设置业务线Platform
         *
         * @param platform
         * @return
         */
        public Builder platform(String platform) {
            mPlatform = platform;
            return this;
        }

        public Builder debug(boolean debug) {
            this.mDebug = debug;
            return this;
        }

        /**
         * 是否加密
         *
         * @param encrypt
         * @return
         */
        public Builder encrypt(boolean encrypt) {
            this.mEncrypt = encrypt;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public PassConfiguration build() {
            // Only the platform is checked; cuid and appId may still be null here.
            if (TextUtils.isEmpty(mPlatform)) {
                throw new IllegalArgumentException("platform can not be null, please initialize them.");
            }
            return new PassConfiguration(this);
        }
    }

}
