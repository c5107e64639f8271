/*
 * A read-only view of the upgrade reply. With no setters, the fields stay null, 0 or false unless
 * the reply sets them, so a missing pkgsize reads as 0 and a missing force as false.
 */
package com.duowan.supersdk.entity;

/**
 * Reply of the upgrade check: {status, message, data}; data is null when no update is offered.
 */
public class SdkUpdateEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String title;
        private String description;
        private String url;
        /**
         * The URL type is kept as raw text; this class gives none of its values a meaning.
         */
        private String urlType;
        private String nextver;
        /**
         * The package size is a long, so values past the int range still fit.
         */
        private long pkgsize;
        private boolean force;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getNextver() {
            return nextver;
        }

        public long getPkgsize() {
            return pkgsize;
        }

        public boolean isForce() {
            return force;
        }
    }
}
