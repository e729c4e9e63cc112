package com.melridex.client.exception;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * The server answered with an error status; {@link #error} is the HTTP status (or the code the
 * caller gives), {@link #reason} the server's text.
 */
public class MelridexServerException extends MelridexException {
    private static final long serialVersionUID = 1L;

    public int error;
    public String reason;
    public String body;

    public MelridexServerException(int error) {
        super("Server error " + error);
        this.error = error;
    }

    public MelridexServerException(HttpResponse response) {
        this(response.getStatusLine().getStatusCode());
        this.reason = response.getStatusLine().getReasonPhrase();
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                body = EntityUtils.toString(entity, "UTF-8");
            } catch (IOException e) {
                body = null;
            }
        }
    }

    public MelridexServerException(HttpResponse response, Object parsed) {
        this(response.getStatusLine().getStatusCode());
        this.reason = response.getStatusLine().getReasonPhrase();
        this.body = parsed == null ? null : parsed.toString();
    }

    @Override
    public String getMessage() {
        return "Server error " + error + (reason == null ? "" : " " + reason)
                + (body == null ? "" : ": " + body);
    }
}
