/*
 * The single callback through which the game receives every DwResult.
 */
package com.duowan.supersdk.result;

public interface IResultListener {
    void onResult(DwResult result);
}
