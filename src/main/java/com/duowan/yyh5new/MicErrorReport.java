package com.duowan.yyh5new;

/**
 * The device's brand-model (sjp) and system (mbos), as the page's error log takes them.
 */
public class MicErrorReport {
    private String sjp;
    private String mbos;

    public void setSjp(String sjp) {
        this.sjp = sjp;
    }

    public void setMbos(String mbos) {
        this.mbos = mbos;
    }
}
