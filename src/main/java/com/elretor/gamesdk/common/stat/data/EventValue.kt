/*
 * Marker interface with no members.
 */
package com.elretor.gamesdk.common.stat.data

interface EventValue
