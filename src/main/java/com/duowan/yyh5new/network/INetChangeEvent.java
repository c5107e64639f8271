/*
 * Receives the connectivity state after each network change.
 */
package com.duowan.yyh5new.network;

public interface INetChangeEvent {
    void isConnected(boolean isConnected);
}
