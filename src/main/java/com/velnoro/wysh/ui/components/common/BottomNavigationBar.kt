/*
 * Renders four fixed tabs and reports a tap as the tab's index, leaving selection and navigation
 * to the caller.
 */
package com.velnoro.wysh.ui.components.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.velnoro.wysh.ui.design.DesignTokens

/**
 * The list order defines the indices: 0 home, 1 featured, 2 check-in, 3 profile. Reordering the
 * list changes what each index means to callers.
 */
private val tabs = listOf(
    "首页" to Icons.Filled.Home,
    "精选" to Icons.Filled.Star,
    "签到" to Icons.Filled.CalendarMonth,
    "我的" to Icons.Filled.Person
)

/**
 * 底部导航栏：selectedIndex 为 -1 时不选中任何标签
 */
@Composable
fun BottomNavigationBar(selectedIndex: Int, onItemSelected: (Int) -> Unit) {
    // White container, with brand red for the selected tab and the tertiary text colour for the
    // rest.
    NavigationBar(containerColor = Color.White) {
        // A selectedIndex above 3 also matches no tab; the label doubles as the icon's content
        // description.
        tabs.forEachIndexed { index, (label, icon) ->
            NavigationBarItem(
                selected = index == selectedIndex,
                onClick = { onItemSelected(index) },
                icon = { Icon(icon, contentDescription = label) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = DesignTokens.Color.brandRed,
                    selectedTextColor = DesignTokens.Color.brandRed,
                    unselectedIconColor = DesignTokens.Color.textTertiary,
                    unselectedTextColor = DesignTokens.Color.textTertiary
                )
            )
        }
    }
}
