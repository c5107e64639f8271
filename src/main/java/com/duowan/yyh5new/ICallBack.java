/*
 * A single-method callback that hands back one string of data.
 */
package com.duowan.yyh5new;

public interface ICallBack {
    void callback(String data);
}
