/*
 * Holds the parsed login-check reply: a status code and message plus a nested data block carrying
 * the account's numeric guid and its tuid, sid and extParam strings. There are only getters, so
 * whatever deserializes the reply fills the private fields.
 */
package com.duowan.supersdk.yyimosdkada.entity;

/**
 * Reply of login.do: {code, msg, data{guid, tuid, sid, extParam}}.
 */
public class LoginCheckEntity {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long guid;
        private String tuid;
        private String sid;
        private String extParam;

        public long getGuid() {
            return guid;
        }

        public String getTuid() {
            return tuid;
        }

        public String getSid() {
            return sid;
        }

        public String getExtParam() {
            return extParam;
        }
    }
}
