/*
 * Describes one request as a method, a URI and a body string, fixed once built. The Builder
 * collects host, path, method, protocol with port, and query and body parameter maps. build()
 * hands the Builder to the private constructor, which turns the maps into strings with ParamsUtil
 * and assembles the URI. As a Parcelable, the request is written and read back as method, URI,
 * then body, in that fixed order.
 */
package com.solrodor.libpasscore.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrodor.libpasscore.utils.ParamsUtil;

import java.util.HashMap;

public final class NetRequest implements Parcelable {

    private final String mMethod;
    private final Uri mUri;
    private final String mBody;

    private NetRequest(Builder builder) {
        mMethod = builder.method;

        // query
        String query = ParamsUtil.buildParams(builder.queryParams);

        // host, with the port only when it is not the protocol's default
        String host = builder.host;
        // The port is kept only when it differs from the scheme's default: http on 8080 yields
        // "host:8080", https on 443 leaves the bare host, and a protocol other than http or https
        // never gets a port.
        if (("http".equals(builder.protocol.toLowerCase()) && 80 != builder.port) ||
            ("https".equals(builder.protocol.toLowerCase()) && 443 != builder.port)) {
            host = builder.host + ":" + builder.port;
        }
        // The encoded* setters take the strings as given, so host, path and query must already be
        // in encoded form.
        mUri = new Uri.Builder().scheme(builder.protocol)
                .encodedAuthority(host)
                .encodedPath(builder.path)
                .encodedQuery(query)
                .build();

        // body
        mBody = ParamsUtil.buildParams(builder.bodyParams);
    }

    /**
     * Used only by CREATOR to restore a request from a parcel without re-running the builder
     * logic.
     */
    private NetRequest(String method, Uri uri, String body) {
        this.mMethod = method;
        this.mUri = uri;
        this.mBody = body;
    }

    public static final Creator<NetRequest> CREATOR = new Creator<NetRequest>() {
        @Override
        public NetRequest createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel writes (method, URI, body); changing one side
            // alone corrupts the result.
            return new NetRequest(
                    source.readString(),
                    Uri.CREATOR.createFromParcel(source),
                    source.readString()
            );
        }

        @Override
        public NetRequest[] newArray(int size) {
            return new NetRequest[size];
        }
    };

    public String getBody() {
        return mBody;
    }

    /**
     * Host and port come from the built URI, so getHost never includes the port and getPort
     * returns -1 when none was added.
     */
    public String getHost() {
        return mUri.getHost();
    }

    public String getMethod() {
        return mMethod;
    }

    public String getPath() {
        return mUri.getPath();
    }

    public int getPort() {
        return mUri.getPort();
    }

    public String getUrl() {
        return mUri.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "method: " + getMethod() + "\n"
                + "url: " + getUrl() + "\n"
                + "body: " + getBody();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMethod);
        Uri.writeToParcel(dest, mUri);
        dest.writeString(mBody);
    }

    public static class Builder {

        // basic
        private String method = "GET";
        private String protocol = "http";
        private final String host;
        private final String path;
        /**
         * The defaults give a GET over http on port 80; protocol() must set the scheme and port
         * together.
         */
        private int port = 80;

        // custom
        private HashMap<String, String> queryParams = new HashMap<>();
        private HashMap<String, String> bodyParams = new HashMap<>();

        public Builder(String host, String path) {
            this.host = host;
            this.path = path;
        }

        /**
         * In both parameter maps, a repeated key overwrites its earlier value.
         */
        public Builder addBodyParamMap(HashMap map) {
            bodyParams.putAll(map);
            return this;
        }

        public Builder addBodyParameter(String k, String v) {
            bodyParams.put(k, v);
            return this;
        }

        public Builder addQueryParamMap(HashMap map) {
            queryParams.putAll(map);
            return this;
        }

        public Builder addQueryParameter(String k, String v) {
            queryParams.put(k, v);
            return this;
        }

        public NetRequest build() {
            return new NetRequest(this);
        }

        public String getProtocol() {
            return protocol;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder protocol(String protocol, int port) {
            this.protocol = protocol;
            this.port = port;
            return this;
        }
    }
}
