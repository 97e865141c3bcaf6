/*
 * Immutable HTTP request (method, URI and body) that can be passed in a Parcel. Builder collects
 * the method, protocol, port, host, path, query and form parameters. build() turns them into a Uri
 * and a body string once, so later Builder changes do not affect a request already built. The
 * query string and form body come from NetworkUtil.parameters2String. They are set through the
 * Uri.Builder encoded methods, so the Uri does not encode them again.
 */
package com.pelverix.android.pass.restfull.core.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelverix.android.pass.restfull.core.utils.NetworkUtil;

import java.util.HashMap;

public final class NetRequest implements Parcelable{

    private final String mMethod;
    private final Uri mUri;
    private final String mBody;

    /**
     * Used only when restoring from a Parcel, with fields in the order writeToParcel wrote them.
     */
    private NetRequest(String mMethod, Uri mUri, String mBody) {
        this.mMethod = mMethod;
        this.mUri = mUri;
        this.mBody = mBody;
    }

    private NetRequest(Builder builder){
        mMethod = builder.method;
        String part = NetworkUtil.parameters2String(builder.queryParams);
        String authority = builder.host;
        // Appends the port only when it differs from the scheme's default: http with 8080 gives
        // host:8080, while https with 443 gives just host. protocol must be non-null because
        // toLowerCase is called on it. A scheme other than http or https never gets a port.
        if ( ("http".equals(builder.protocol.toLowerCase()) && 80 != builder.port)
                || ("https".equals(builder.protocol.toLowerCase()) && 443 != builder.port))
            authority += ":" + builder.port;

        mUri = new Uri.Builder().scheme(builder.protocol)
                .encodedAuthority(authority).encodedPath(builder.path)
                .encodedQuery(part).build();

        part = NetworkUtil.parameters2String(builder.bodyParams); //如果有表单，表单优先
        // When the form is empty the raw body is used, and a null body becomes an empty string, so
        // getBody never returns null.
        if(TextUtils.isEmpty(part)){
            part = builder.body;
        }
        mBody = (part == null) ? "":part;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getHost() {
        return mUri.getHost();
    }

    /**
     * Returns -1 when the authority holds no port, e.g. for a default port.
     */
    public int getPort() {
        return mUri.getPort();
    }

    public String getPath(){
        return mUri.getPath();
    }

    public String getUrl() {
        return mUri.toString();
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        return "method: " + getMethod() + '\n' + "url: " + getUrl() + "\n" + "body: " + getBody();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMethod);
        Uri.writeToParcel(dest,mUri);
        dest.writeString(mBody);
    }

    public static final Creator<NetRequest> CREATOR = new Creator<NetRequest>() {
        @Override
        public NetRequest createFromParcel(Parcel source) {
            return new NetRequest(source.readString(), Uri.CREATOR.createFromParcel(source), source.readString());
        }

        @Override
        public NetRequest[] newArray(int size) {
            return new NetRequest[size];
        }
    };

    /**
     * Defaults to GET over http on port 80; host and path are fixed at construction.
     */
    public static class Builder{

        private String method = "GET";
        private String protocol = "http";
        private int port = 80;

        private final String host;
        private final String path;
        private String body;
        private HashMap<String, String> queryParams = new HashMap<>();
        private HashMap<String, String> bodyParams = new HashMap<>();
        public Builder(String host , String path){
            this.host = host;
            this.path = path;
        }

        /**
         * 设置协议，默认为http
         */
        public Builder protocol(String protocol,int port){
            // The port is left out of the URI when it is the default for the scheme.
            this.protocol = protocol;
            this.port = port;
            return this;
        }


        /**
         * 设置http的METHOD ,方法是用大写描述的，特别是GET、POST、PUT、DELETE默认为GET
         */
        public Builder method(String method){
            this.method = method;
            return this;
        }

        /**
         * A repeated key replaces its earlier value.
         */
        public Builder addQueryParameter(String key, String val) {
            queryParams.put(key, val);
            return this;
        }

        public Builder addBodyParameter(String key, String val) {
            bodyParams.put(key, val);
            return this;
        }

        /**
         * Takes a raw HashMap and copies its entries in, replacing values that have the same key.
         */
        public Builder addQueryParamMap(HashMap params) {
            queryParams.putAll(params);
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder addBodyParamMap(HashMap params) {
            bodyParams.putAll(params);
            return this;
        }

        public String getProtocol() {
            return protocol;
        }
        /**
         * Each call creates a new request from the current builder state, so the builder can build
         * again.
         */
        public NetRequest build(){
            return new NetRequest(this);
        }
    }

}
