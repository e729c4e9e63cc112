package com.mivaro.mobile.epa.NetworkKits.net;

/**
 * The network kit's HTTP stack; the request carriers take its URL rewriter.
 */
public class EpaHttpUrlConnectionStack {

    /** Rewrites a request URL before it is sent; null drops the request. */
    public interface UrlRewriter {
        String rewriteUrl(String originalUrl);
    }
}
