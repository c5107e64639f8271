/*
 * These are the what codes of messages sent through MessageManager to its observers.
 */
package com.duowan.supersdk.app;

public class MessageConst {
    public static final int MESSAGE_DEBUG_CHANGE = 1001;
    public static final int MESSAGE_SPLASHACTIVITY_END = 1002;
}
