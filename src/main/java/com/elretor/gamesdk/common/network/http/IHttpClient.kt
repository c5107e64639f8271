/*
 * HTTP client contract that takes backup hosts as pairs of original host and new host, either one
 * pair or a whole map at a time.
 */
package com.elretor.gamesdk.common.network.http

import java.util.HashMap

interface IHttpClient {

    fun addBackupHost(originHost: String, newHost: String)
    fun addBackupHosts(hosts: HashMap<String, String>)
    fun setBackupHost(hosts: HashMap<String, String>)

}
