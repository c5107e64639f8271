/*
 * Lists three builds of the target app, each pairing a package name with an entry activity; all
 * three entries name the same activity class.
 */
package com.elretor.gamesdk.login

enum class ImoInfo (val packageName: String, val enterActivity: String){

    BETA("com.elretor.android" + ".imoimbeta", "com.elretor.android.imoim.sso.SsoSplashActivity"),
    STABLE("com.elretor.android" + ".imoim", "com.elretor.android.imoim.sso.SsoSplashActivity"),
    ALPHA("com.elretor.android" + ".imoimalpha", "com.elretor.android.imoim.sso.SsoSplashActivity");

}
