/*
 * A getter-only holder for the login check reply. status and every numeric field of Data read as
 * 0, and message and data as null, when the reply leaves them out.
 */
package com.duowan.supersdk.entity;

/**
 * Reply of the channel login check (check.do): {status, message, data}.
 */
public class SuperSdkLoginEntity {
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * uid is numeric and tuid is text; neither is derived from the other here.
         */
        private long uid;
        private String tuid;
        private String sid;
        /**
         * command and gender are raw integers. This class defines no constants for their values,
         * so callers compare them against numbers they know.
         */
        private int command;
        private String loginTips;
        private String credit;
        /**
         * extend and credit are kept as plain strings; no structure inside them is parsed here.
         */
        private String extend;
        private String nickname;
        private String portrait;
        private int gender;

        public long getUid() {
            return uid;
        }

        public String getTuid() {
            return tuid;
        }

        public String getSid() {
            return sid;
        }

        public int getCommand() {
            return command;
        }

        public String getLoginTips() {
            return loginTips;
        }

        public String getCredit() {
            return credit;
        }

        public String getExtend() {
            return extend;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getGender() {
            return gender;
        }
    }
}
