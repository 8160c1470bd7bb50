/*
 * Builds the task screen as a full-height white column, with DailyTaskListScreen in a weighted top
 * area that takes the leftover height and BottomNavigationBar pinned below with no tab
 * highlighted. Tab taps map indexes 0 to 3 onto routes. Each navigate call first pops back to
 * task_main and keeps it, so switching tabs repeatedly does not pile screens above it. Index 3
 * checks the login state through UserManager first and otherwise hands off to NavigationManager's
 * login flow.
 */
package com.velnoro.wysh.ui.screens.main

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.ui.screens.task.DailyTaskListScreen
import com.velnoro.wysh.utils.UserManager

/**
 * 任务主页面 - 包含 DailyTaskListScreen
 */
@Composable
fun TaskMainScreen(
    navController: NavController,
    navigationManager: NavigationManager
) {
    // The context is read here during composition because a CompositionLocal cannot be read inside
    // the non-composable click lambda where the login check uses it.
    val context = LocalContext.current
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 主要内容区域
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // Going back from the task list pops the NavController stack directly instead of going
            // through navigationManager.
            DailyTaskListScreen(
                onNavigateBack = { navController.popBackStack() },
                navigationManager = navigationManager
            )
        }
        
        // 底部导航栏
        BottomNavigationBar(
            selectedIndex = -1, // 任务页面不属于任何主要标签页
            onItemSelected = { index ->
                when (index) {
                    // For example, tapping index 0 with the stack [..., task_main] leaves [...,
                    // task_main, main]. Any index outside 0 to 3 matches no branch and does
                    // nothing.
                    0 -> {
                        Log.d("TaskMainScreen", "🏠 [首页] 导航到首页")
                        navController.navigate("main") {
                            popUpTo("task_main") { inclusive = false }
                        }
                    }
                    1 -> {
                        Log.d("TaskMainScreen", "✨ [精选] 导航到精选主页面")
                        navController.navigate("sport_main") {
                            popUpTo("task_main") { inclusive = false }
                        }
                    }
                    2 -> {
                        Log.d("TaskMainScreen", "📅 [签到] 导航到签到页面")
                        navController.navigate("checkin_main") {
                            popUpTo("task_main") { inclusive = false }
                        }
                    }
                    3 -> {
                        // 检查用户是否已登录
                        if (UserManager.isLoggedIn(context)) {
                            Log.d("TaskMainScreen", "👤 [我的] 用户已登录，导航到我的页面")
                            navController.navigate("profile_main") {
                                popUpTo("task_main") { inclusive = false }
                            }
                        } else {
                            Log.d("TaskMainScreen", "🔐 [登录] 用户未登录，跳转到登录页面")
                            // This branch passes "profile_main" to navigateToLogin and, unlike the
                            // others, does not pop the stack to task_main.
                            navigationManager.navigateToLogin("profile_main")
                        }
                    }
                }
            }
        )
    }
}
