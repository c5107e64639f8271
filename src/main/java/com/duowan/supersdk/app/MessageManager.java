/*
 * A lazily created singleton owns one Handler on the main looper. Each message it handles, whether
 * from sendNotifyMessage or sent directly on getHandler, goes to every registered Handler.Callback
 * in the order they registered.
 */
package com.duowan.supersdk.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's handler on the main looper: runs TModule's posted work and hands each notify message
 * to the registered observers.
 */
public class MessageManager {
    private static MessageManager instance;
    private final List<Handler.Callback> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The loop runs over a copy, so an observer that registers another or clears the list
            // while handling does not break it. Each callback's boolean is ignored, so every
            // observer sees every message.
            for (Handler.Callback observer : new ArrayList<>(observers)) {
                observer.handleMessage(msg);
            }
        }
    };

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void addObserver(Handler.Callback observer) {
        // A callback already registered is not added twice, so it gets each message once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteAllObserver() {
        observers.clear();
    }

    public void sendNotifyMessage(Message message) {
        handler.sendMessage(message);
    }
}
