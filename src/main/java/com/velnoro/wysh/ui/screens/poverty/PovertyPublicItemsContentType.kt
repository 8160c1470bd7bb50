/*
 * Gives every row the same null content type, so all rows count as one type.
 */
package com.velnoro.wysh.ui.screens.poverty

import com.google.gson.JsonObject

class PovertyPublicItemsContentType(
    private val items: List<JsonObject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The list is still indexed, so an out-of-range index throws.
        items[index]
        return null
    }
}
