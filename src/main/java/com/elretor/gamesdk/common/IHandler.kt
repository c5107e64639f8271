/*
 * Joins request sending and response callback handling into one handler type.
 */
package com.elretor.gamesdk.common

interface IHandler :IReqHandler,IResHandler {

}
