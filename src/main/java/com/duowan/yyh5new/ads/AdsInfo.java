package com.duowan.yyh5new.ads;

/**
 * The ad config of getInfos.do: {code, data: {openPromote, oriention, banner, insertPic, incentiveVideo}}, each
 * slot {source, placementId}; the same shape as AdBean.getParams.
 */
public class AdsInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int openPromote;
        private int oriention;
        private AdItem banner;
        private AdItem insertPic;
        private AdItem incentiveVideo;

        public AdItem getBanner() {
            return banner;
        }

        public AdItem getInsertPic() {
            return insertPic;
        }

        public AdItem getIncentiveVideo() {
            return incentiveVideo;
        }
    }

    public static class AdItem {
        private String source;
        private String placementId;

        public String getSource() {
            return source;
        }

        public String getPlacementId() {
            return placementId;
        }
    }
}
