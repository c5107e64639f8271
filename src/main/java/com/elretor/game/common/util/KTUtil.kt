/*
 * Builds a dynamic proxy for T whose handler ignores every call; T must be an interface because
 * Proxy only implements interfaces.
 */
package com.elretor.game.common.util

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

inline fun <reified T> noOpDelegate(): T {
    val javaClass: Class<T> = T::class.java
    return Proxy.newProxyInstance(
            javaClass.classLoader,
            arrayOf<Class<*>>(javaClass),
            object : InvocationHandler {
                override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?) {}
            }) as T
}
