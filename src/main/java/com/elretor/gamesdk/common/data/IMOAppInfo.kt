/*
 * Names three app channels with their package names; packageName is mutable.
 */
package com.elretor.gamesdk.common.data

enum class IMOAppInfo(var packageName: String) {
    STABLE("com.elretor.android.imoim"),
    BETA("com.elretor.android.imoimbeta"),
    ALPHA("com.elretor.android.imoimalpha"),
}
