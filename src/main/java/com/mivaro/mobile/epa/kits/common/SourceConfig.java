package com.mivaro.mobile.epa.kits.common;

/**
 * Which client calls the SDK; its text goes to the servers as the terminal type.
 */
public final class SourceConfig {
    private SourceConfig() {
    }

    public enum SourceType {
        SDK_ANDROID("SDK_ANDROID"), EPP_ANDROID("EPP_ANDROID"), SN_ANDROID("SN_ANDROID"), OTHER_ANDROID("OTHER_ANDROID");

        private final String result;

        SourceType(String result) {
            this.result = result;
        }

        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return result;
        }
    }
}
