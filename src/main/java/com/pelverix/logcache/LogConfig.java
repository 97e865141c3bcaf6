/*
 * Holds the log cache settings: the upload address, the cache folder and file name, a maximum
 * cache size in bytes and a flush interval. The constructor is private, so instances come from
 * Builder.build(), which copies every builder field through the setters; fields left unset stay
 * null or keep the defaults 200000 and 90000. The fields are package-private and are read directly
 * by LogServiceImpl.init.
 */
package com.pelverix.logcache;

public class LogConfig {
    /**
     * 日志上传地址
     */
    String uploadUrl;

    /**
     * 日志缓存的文件路径
     */
    String cachePath;
    /**
     * 缓存文件名
     */
    String logName;
    /**
     * 缓存文件最大字节
     */
    long maxCacheSize = 200000;
    /**
     * 缓存文件的刷新时间间隔
     */
    int flushInterval = 90000;

    /**
     * Private, so code outside this class gets instances only through Builder.build.
     */
    private LogConfig() {

    }

    /**
     * Private, so the upload address can be set only through the Builder.
     */
    private void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public void setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    /**
     * Builder fields left unset stay null, or the LogConfig defaults of 200000 and 90000.
     */
    public static final class Builder {
        private String uploadUrl;

        private String cachePath;
        private String logName;
        private long maxCacheSize = 200000;
        int flushInterval = 90000;

        public Builder setCachePath(String folder) {
            this.cachePath = folder;
            return this;
        }

        public Builder setLogName(String logName) {
            this.logName = logName;
            return this;
        }

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        /**
         * 设置缓存文件刷新时间
         */
        public Builder setFlushInterval(int flushInterval) {
            this.flushInterval = flushInterval;
            return this;
        }
        /**
         * Each call creates a new LogConfig, so later builder changes don't alter configs already
         * built.
         */
        public LogConfig build() {
            LogConfig config = new LogConfig();
            config.setUploadUrl(this.uploadUrl);
            config.setCachePath(this.cachePath);
            config.setLogName(this.logName);
            config.setMaxCacheSize(this.maxCacheSize);
            config.setFlushInterval(this.flushInterval);
            return config;
        }
    }
}
