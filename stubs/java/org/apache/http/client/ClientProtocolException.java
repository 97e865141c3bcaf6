// Stand-in for the legacy Apache HTTP client's ClientProtocolException (org.apache.http.legacy,
// which android-all does not carry); the pass library only catches it.
package org.apache.http.client;

import java.io.IOException;

public class ClientProtocolException extends IOException {
    public ClientProtocolException() {
    }

    public ClientProtocolException(String message) {
        super(message);
    }
}
