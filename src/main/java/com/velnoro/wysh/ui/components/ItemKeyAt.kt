/*
 * Turns an index into a key by applying key to that item.
 */
package com.velnoro.wysh.ui.components

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
