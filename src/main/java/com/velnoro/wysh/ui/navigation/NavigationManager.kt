/*
 * Wraps the NavController with the app's route strings so screens call named methods instead of
 * building routes, and any argument is URI-encoded into the route path. Bottom-tab navigation maps
 * a tab index to a route and keeps "main" as the root of the back stack. The profile tab goes to
 * login instead when no user is logged in. logout posts to the server and then clears the local
 * user whatever the outcome. It shows a toast and then resets the back stack to "main".
 * rememberNavigationManager keeps one instance per composition until one of its inputs changes.
 */
package com.velnoro.wysh.ui.navigation

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.utils.LogoutResult
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import kotlinx.coroutines.CoroutineScope

/**
 * 集中管理页面跳转
 */
class NavigationManager(
    private val navController: NavController,
    private val context: Context,
    private val coroutineScope: CoroutineScope
) {
    private val tag = "NavigationManager"

    /**
     * Uri.encode turns a "/" into %2F, so the return route stays a single path segment; for
     * example "checkin_main" gives "login/checkin_main".
     */
    fun navigateToLogin(returnRoute: String) {
        Log.d(tag, "🔐 跳转登录，返回 $returnRoute")
        navController.navigate("login/${Uri.encode(returnRoute)}")
    }

    /** 底部标签：0 首页，1 精选，2 签到，3 我的（未登录时去登录） */
    fun navigateToBottomTab(navController: NavController, context: Context, index: Int) {
        val route = when (index) {
            0 -> "main"
            1 -> "sport_main"
            2 -> "checkin_main"
            3 -> if (UserManager.isLoggedIn(context)) "profile_main" else {
                navigateToLogin("profile_main")
                return
            }
            else -> return
        }
        navController.navigate(route) {
            // Moving to another tab pops everything above "main" and leaves "main" beneath it.
            // Going to "main" itself also pops the old "main", so it never appears twice, and
            // launchSingleTop stops a repeat tap on the current tab from stacking a copy.
            popUpTo("main") { inclusive = route == "main" }
            launchSingleTop = true
        }
    }

    fun navigateToCustomerMessageDetail(message: CustomerMessage) {
        // The whole message travels in the route as Gson JSON encoded into one path segment, so
        // the detail destination must decode and parse it back.
        navController.navigate("customer_message_detail/${Uri.encode(Gson().toJson(message))}")
    }

    fun navigateToCustomerMessageList() = navController.navigate("customer_message_list")

    fun navigateToUploadScreenshot(taskId: Int) = navController.navigate("upload_screenshot/$taskId")

    fun navigateToPersonalSettings() = navController.navigate("personal_settings")

    fun navigateToPrivacyPolicy() = navController.navigate("privacy_policy")

    fun navigateToUserAgreement() = navController.navigate("user_agreement")

    fun navigateToContactUs() = navController.navigate("contact_us")

    fun navigateToPovertyPlan() = navController.navigate("poverty_application_form")

    /** 通知服务器退出，清除本地用户，提示结果并回到首页 */
    suspend fun logout() {
        // With no stored user id, an empty string is sent as user_id.
        val result = NetworkUtils.postForm(
            "https://api.example/wysh/api/logout.php",
            mapOf("user_id" to (UserManager.getUserId(context) ?: "")),
            context,
            NetworkUtils.authHeaders(context)
        )
        val logoutResult = if (result is NetworkResult.Success) {
            // The toast text is the server's "message" field, or a fixed text when that field is
            // absent.
            val message = JsonParser.parseString(result.data).asJsonObject.get("message")?.asString ?: "已退出登录"
            LogoutResult.Success(message)
        } else {
            LogoutResult.Error((result as? NetworkResult.Error)?.message ?: "网络异常，已退出本地登录")
        }
        // Runs after both branches, so the local session ends even when the server call fails.
        UserManager.clearUser(context)
        when (logoutResult) {
            is LogoutResult.Success -> ToastUtils.showSuccessToast(context, logoutResult.message)
            is LogoutResult.Error -> ToastUtils.showErrorToast(context, logoutResult.message)
        }
        navController.navigate("main") {
            // popUpTo(0) inclusive empties the whole back stack, so pressing back from the new
            // "main" does not return to screens opened while logged in.
            popUpTo(0) { inclusive = true }
        }
    }
}

@Composable
fun rememberNavigationManager(
    navController: NavController,
    coroutineScope: CoroutineScope
): NavigationManager {
    val context = LocalContext.current
    // Keyed on all three inputs. A change to any of them rebuilds the manager, and otherwise
    // recompositions reuse the same instance.
    return remember(navController, context, coroutineScope) {
        NavigationManager(navController, context, coroutineScope)
    }
}
