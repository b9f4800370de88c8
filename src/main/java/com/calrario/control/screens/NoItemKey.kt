/*
 * A key function that returns null for whatever item it is given.
 */
package com.calrario.control.screens

object NoItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
