/*
 * Turns a row index into a key by passing the index and its item to the supplied key function.
 */
package com.velnoro.wysh.ui.screens.poverty

import com.google.gson.JsonObject

class PovertyPublicItemsKey(
    private val key: (index: Int, item: JsonObject) -> Any,
    private val items: List<JsonObject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
