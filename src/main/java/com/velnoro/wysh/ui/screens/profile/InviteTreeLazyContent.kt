/*
 * Turns screen state into the rows of a lazy list. The class is itself a function over
 * LazyListScope, so it can be passed wherever list content is expected. Each call reads the
 * current inviter and nodes from their state holders, then adds the rows in a fixed order: the
 * inviter card, stats, header, tree and rule card.
 */
package com.velnoro.wysh.ui.screens.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.velnoro.wysh.data.model.InviteNode

/** Builds the items of the invite tree list: inviter card, stats, header, tree and rules. */
internal class InviteTreeLazyContent(
    private val myInviter: MutableState<String?>,
    private val stats: InviteStats,
    private val nodes: MutableState<List<InviteNode>>,
    private val expandedKeys: SnapshotStateList<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        with(scope) {
            val inviter = myInviter.value
            // A null, empty or whitespace-only inviter skips the card, so the list then starts
            // with the stats row.
            if (!inviter.isNullOrBlank()) {
                item {
                    InviteMyInviterCard(inviter = inviter)
                }
            }
            item {
                InviteStatsItem(stats = stats)
            }
            item {
                InviteTreeSectionHeaderItem()
            }
            // The whole tree is one list item, and which nodes show as expanded is driven by the
            // shared expandedKeys list.
            item {
                InviteNodesItem(
                    nodes = nodes.value,
                    expandedKeys = expandedKeys
                )
            }
            item {
                InviteRuleCardItem()
            }
        }
    }
}
