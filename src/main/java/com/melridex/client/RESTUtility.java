package com.melridex.client;

import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexParseException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.exception.MelridexUnsupportedEncoding;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.simple.parser.JSONParser;

/**
 * Builds, signs and runs the REST requests of {@link MelridexAPI}: a URL is
 * {@code server/api.php/<version><path>?name=value&...}; GET carries the parameters in the
 * query, POST as a form body. Answers are JSON.
 */
public class RESTUtility {

    public enum RequestMethod {
        GET, POST
    }

    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private RESTUtility() {
    }

    /** Runs a request and returns its JSON answer (a Map, a List or a plain value). */
    public static Object request(RequestMethod method, String host, String path, int apiVersion,
            String[] params, Session session) throws MelridexException {
        HttpResponse response = streamRequest(method, host, path, apiVersion, params, session).response;
        return parseAsJSON(response);
    }

    /** Runs a request and hands back the open response, for the caller to stream. */
    public static MelridexAPI.RequestAndResponse streamRequest(RequestMethod method, String host,
            String path, int apiVersion, String[] params, Session session) throws MelridexException {
        HttpUriRequest req;
        if (method == RequestMethod.GET) {
            req = new HttpGet(buildURL(host, apiVersion, path, params, session));
        } else {
            HttpPost post = new HttpPost(buildURL(host, apiVersion, path, null, session));
            if (params != null && params.length >= 2) {
                List<NameValuePair> pairs = new ArrayList<>();
                for (int i = 0; i + 1 < params.length; i += 2) {
                    if (params[i + 1] != null) {
                        pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
                    }
                }
                try {
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new MelridexUnsupportedEncoding(e);
                }
            }
            req = post;
        }
        session.sign(req);
        HttpResponse response = execute(session, req);
        int status = response.getStatusLine().getStatusCode();
        if (status != 200 && status != 206) {
            MelridexServerException se = new MelridexServerException(response);
            req.abort();
            throw se;
        }
        return new MelridexAPI.RequestAndResponse(req, response);
    }

    public static HttpResponse execute(Session session, HttpUriRequest req) throws MelridexException {
        return execute(session, req, -1);
    }

    /** Sends a request; a negative timeout keeps the session's own. */
    public static HttpResponse execute(Session session, HttpUriRequest req, int socketTimeoutMs)
            throws MelridexException {
        if (socketTimeoutMs >= 0 && session instanceof AuthSession) {
            ((AuthSession) session).setRequestTimeout(req, socketTimeoutMs);
        } else {
            session.setRequestTimeout(req);
        }
        try {
            return session.getHttpClient().execute(req);
        } catch (IOException e) {
            throw new MelridexIOException(e);
        }
    }

    /** Reads a JSON answer; an error status becomes a {@link MelridexServerException}. */
    public static Object parseAsJSON(HttpResponse response) throws MelridexException {
        int status = response.getStatusLine().getStatusCode();
        if (status >= 300 && status != 449) {
            throw new MelridexServerException(response);
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        String body;
        try {
            body = EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            throw new MelridexIOException(e);
        }
        if (body.trim().length() == 0) {
            return null;
        }
        try {
            return new JSONParser().parse(body);
        } catch (org.json.simple.parser.ParseException e) {
            throw new MelridexParseException("Bad JSON: " + body);
        }
    }

    /** Parses a date in the server's format; null when it does not parse. */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Formats a date the way {@link #parseDate} reads it. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static String buildURL(String host, int apiVersion, String target, String[] params,
            Session session) {
        if (!target.startsWith("/")) {
            target = "/" + target;
        }
        StringBuilder sb = new StringBuilder(host == null ? "" : host);
        sb.append("/api.php/").append(apiVersion);
        for (String segment : target.substring(1).split("/", -1)) {
            sb.append('/').append(encode(segment));
        }
        String query = urlencode(params);
        if (query.length() > 0) {
            sb.append('?').append(query);
        }
        return sb.toString();
    }

    /** Adds the parameters to an object-store URL the server handed out. */
    public static String buildS3Url(String uri, String[] params) {
        String query = urlencode(params);
        if (query.length() == 0) {
            return uri;
        }
        return uri + (uri.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String urlencode(String[] params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(params[i])).append('=').append(encode(params[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
