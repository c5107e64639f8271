package com.duowan.supersdk.http;

/**
 * Out parameter of the NetWorkUtils requests: the body read, or the exception that ended them.
 */
public class ReferenceType<T> {
    public T value;
    public Exception exception;

    public ReferenceType(T value) {
        this.value = value;
    }
}
