/*
 * A callback that is handed the Exception that ended an operation.
 */
package com.duowan.supersdk.http;

public interface ResponseErrorListener {
    void onErrorResponse(Exception e);
}
