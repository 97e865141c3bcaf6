/*
 * Holds the cuid passed to SfPass.init. Its Builder creates one SimpleConfig up front and fills it
 * through cuid, and build returns that same instance each time.
 */
package com.pelverix.android.pass.restfull.core;

public class SimpleConfig{
    private String cuid;

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCuid() {
        return cuid;
    }

    public static class Builder {
        private SimpleConfig config;

        public Builder(){
            config = new SimpleConfig();
        }

        public Builder cuid(String cuid) {
            config.setCuid(cuid);
            return this;
        }

        public SimpleConfig build() {
            return config;
        }
    }
}
