/*
 * Either a success holding data or a failure holding a message.
 */
package com.elretor.gamesdk.common.data

sealed class ImoResult<out R> {

    data class Success<out T>(val data: T) : ImoResult<T>()

    data class Failed(val msg: String) : ImoResult<Nothing>()

    /**
     * Gives both cases one bracketed text form.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Failed -> "Failed[msg=$msg]"
        }
    }

}
