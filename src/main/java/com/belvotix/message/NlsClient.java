/*
 * Holds a server URI and token header. start opens a Connector with them and wraps the resulting
 * Connection in an NlsSession, and close releases the headers and shuts the connector down.
 */
package com.belvotix.message;

import com.belvotix.audio.NlsLog;
import com.belvotix.message.session.MessageHandler;
import com.belvotix.message.session.NlsSession;
import com.belvotix.transport.Connection;
import com.belvotix.transport.client.Connector;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class NlsClient {
    Connector connection;
    String token;
    private URI serverUri;
    private Map<String, String> headers;

    public NlsClient(String host, String token) {
        try {
            this.token = token;
            this.headers = new HashMap();
            // The token header is added only for a non-null token.
            if (token != null) {
                this.headers.put("X-NLS-Token", token);
            }

            this.serverUri = URI.create(host);
            NlsLog.logInfo("AliSpeechNlsClient", "Connect to host:" + host);
        } catch (Exception e) {
            String logMsg = "fail to create NlsClient" + e.getMessage();
            // A malformed host from URI.create is rethrown as a RuntimeException that wraps the
            // cause.
            throw new RuntimeException(e);
        }
    }

    public NlsSession start(MessageHandler messageHandler) {
        // Each call replaces the stored connector, so close shuts down only the latest one.
        this.connection = new Connector(this.serverUri, this.headers);
        Connection asrConnection = this.connection.connect(this.token, messageHandler);
        // Returns null when connect returns null.
        return asrConnection == null ? null : new NlsSession(asrConnection, messageHandler);
    }

    public void close() {
        // After close, headers is null, and a later start passes null to Connector.
        this.headers = null;
        if (this.connection != null) {
            this.connection.shutdown();
        }

    }
}
