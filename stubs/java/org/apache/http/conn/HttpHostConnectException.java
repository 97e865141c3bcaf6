// Stand-in for the legacy Apache HTTP client's HttpHostConnectException (org.apache.http.legacy,
// which android-all does not carry); the pass library only catches it.
package org.apache.http.conn;

import java.net.ConnectException;

public class HttpHostConnectException extends ConnectException {
    public HttpHostConnectException(String message) {
        super(message);
    }
}
