/*
 * Getter-only holder for the friends list reply. code reads as 0 and msg and data as null when the
 * reply leaves them out.
 */
package com.duowan.supersdk.yyimosdkada.entity;

import java.util.List;

/**
 * Reply of getIMOUserInfoList.do: {code, msg, data[{guid, displayName, icon}]}.
 */
public class ImoFriendsEntity {
    private int code;
    private String msg;
    /**
     * Each entry holds a friend's guid, display name and icon; the list is null, not empty, when
     * data is absent.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String guid;
        private String displayName;
        private String icon;

        public String getGuid() {
            return guid;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIcon() {
            return icon;
        }
    }
}
