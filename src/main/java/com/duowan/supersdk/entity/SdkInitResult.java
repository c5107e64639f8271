/*
 * The class has no setters, so each field keeps its Java default until the reply is read into it.
 * getData returns null when the reply carried no data.
 */
package com.duowan.supersdk.entity;

/**
 * Reply of init.do: {status, message, data{recharge, rechargeTips, channelExtra}}.
 */
public class SdkInitResult {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * When the reply omits recharge, it reads as false.
         */
        private boolean recharge;
        private String rechargeTips;
        private String channelExtra;

        public boolean isRecharge() {
            return recharge;
        }

        public String getRechargeTips() {
            return rechargeTips;
        }

        public String getChannelExtra() {
            return channelExtra;
        }
    }
}
