/*
 * A callback that is handed a value of type T when one is ready.
 */
package com.duowan.supersdk.http;

public interface ResponseListener<T> {
    void onResponse(T response);
}
