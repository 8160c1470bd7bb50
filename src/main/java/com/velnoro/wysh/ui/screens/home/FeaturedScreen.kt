package com.velnoro.wysh.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.navigation.NavigationManager

/**
 * 精选（标签 1）
 */
@Composable
fun FeaturedScreen(navController: NavController, navigationManager: NavigationManager) {
    val context = LocalContext.current
    Scaffold(
        bottomBar = {
            BottomNavigationBar(selectedIndex = 1) { navigationManager.navigateToBottomTab(navController, context, it) }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding))
    }
}
