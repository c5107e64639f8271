/*
 * Getter-only holder for the user info reply. code reads as 0 and data as null when the reply
 * leaves them out.
 */
package com.duowan.supersdk.yyimosdkada.entity;

/**
 * Reply of getUserInfo.do: {code, msg, data{openId, display_name}}.
 */
public class ImoLoginEntity {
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
        private String openId;
        /**
         * The field keeps the underscore of the reply key, and its getter follows the same name.
         */
        private String display_name;

        public String getOpenId() {
            return openId;
        }

        public String getDisplay_name() {
            return display_name;
        }
    }
}
