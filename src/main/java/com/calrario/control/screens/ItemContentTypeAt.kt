/*
 * Turns a per-item content-type function into a lookup by position in a fixed list; an index
 * outside the list throws.
 */
package com.calrario.control.screens

class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
