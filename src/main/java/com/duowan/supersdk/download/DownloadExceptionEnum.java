/*
 * Numeric download failure codes with short messages; the codes are what AppDownLoad and
 * DefaultDownObserver pass to error callbacks.
 */
package com.duowan.supersdk.download;

public enum DownloadExceptionEnum {

    /**
     * Codes run 1 to 7 and are distinct, so find() maps each back to one constant.
     */
    exception_no_sdcard(1, "无sdcard"), exception_no_space(2, "sdcard空间不足"), exception_default(3, "下载失败异常"), exception_socket_outtime(4, "Socket连接超时"),
    Exception_filenotfound(5, "sdcard写入失败"), Exception_no_network_connection(6, "无网络连接"), exception_no_antijack(7, "下载链接被劫持");

    private final int code;
    private final String message;

    private DownloadExceptionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear scan of values(); returns null when no constant has the code, e.g. find(8).
     */
    public static DownloadExceptionEnum find(int code) {
        for (DownloadExceptionEnum downloadTypeEnum : DownloadExceptionEnum.values()) {
            if (downloadTypeEnum.getCode() == code) {
                return downloadTypeEnum;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
