package com.mivaro.statistics.tools;

/**
 * The signing-salt asset's codec is the Cloudytrace vendor's and is not part of this build: it
 * decodes nothing, so the uploader signs without a salt (the asset is not shipped either).
 */
public final class ConfigCodec {
    private ConfigCodec() {
    }

    public static String decode(String text) {
        throw new UnsupportedOperationException("salt codec not available");
    }
}
