package com.duowan.supersdk.result;

/**
 * One result handed to the game's IResultListener. The category says which call it answers:
 * 0 init, 1 login, 2 logout, 3 pay, 4 exit, 5 plaza, 6 adult status, 7 phone bound check,
 * 8 phone binding, 9 share, 10 friends list.
 */
public class DwResult {
    public int category;
    public boolean success;
    public int code;
    public String reason;

    public DwResult(int category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "DwResult{category=" + category + ", success=" + success + ", code=" + code
                + ", reason='" + reason + "'}";
    }
}
