/*
 * Turns a per-question key function into a key lookup by list position; an index outside the list
 * throws.
 */
package com.velnoro.wysh.ui.screens.question

import com.velnoro.wysh.data.model.Question

class ItemKeyAtIndex(
    private val key: (Question) -> Any?,
    private val items: List<Question>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
