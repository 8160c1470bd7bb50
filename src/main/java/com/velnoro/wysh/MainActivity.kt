/*
 * Starts the app's single activity: it sets up the privacy manager, a global Coil image loader,
 * and the version-update and ad managers, then shows the navigation graph under a consent dialog.
 * Ad initialization and the automatic update check wait for privacy consent. They run in onCreate
 * when consent already exists, or from the dialog's agree button otherwise. The dialog reads the
 * current back-stack route, so it steps aside while the agreement or policy page is open and comes
 * back when the user returns. AppNavHost maps each route string to a screen, and the list screens
 * pass whole records to their detail screens as URI-encoded JSON in the path.
 */
package com.velnoro.wysh

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import coil.Coil
import coil.ImageLoader
import coil.map.Mapper
import com.google.gson.Gson
import com.velnoro.wysh.ad.UnifiedAdManager
import com.velnoro.wysh.ad.callback.AdInitCallback
import com.velnoro.wysh.data.model.CustomerMessage
import com.velnoro.wysh.data.model.PovertyApplication
import com.velnoro.wysh.ui.navigation.rememberNavigationManager
import com.velnoro.wysh.ui.screens.auth.AuthScreen
import com.velnoro.wysh.ui.screens.checkin.CheckInScreen
import com.velnoro.wysh.ui.screens.customer.CustomerMessageDetailScreen
import com.velnoro.wysh.ui.screens.customer.CustomerMessageListScreen
import com.velnoro.wysh.ui.screens.home.FeaturedScreen
import com.velnoro.wysh.ui.screens.home.HomeScreen
import com.velnoro.wysh.ui.screens.main.TaskMainScreen
import com.velnoro.wysh.ui.screens.poverty.PovertyApplicationDetailScreen
import com.velnoro.wysh.ui.screens.poverty.PovertyApplicationFormScreen
import com.velnoro.wysh.ui.screens.poverty.PovertyApplicationListScreen
import com.velnoro.wysh.ui.screens.poverty.PovertyPublicListScreen
import com.velnoro.wysh.ui.screens.profile.BindPhoneScreen
import com.velnoro.wysh.ui.screens.profile.InviteTreeScreen
import com.velnoro.wysh.ui.screens.profile.PersonalSettingsScreen
import com.velnoro.wysh.ui.screens.profile.ProfileScreen
import com.velnoro.wysh.ui.screens.profile.TextPageScreen
import com.velnoro.wysh.ui.screens.question.QuestionListScreen
import com.velnoro.wysh.ui.screens.task.UploadScreenshotScreen
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.PrivacyPolicyManager
import com.velnoro.wysh.utils.VersionUpdateManager

class MainActivity : ComponentActivity() {
    private val tag = "MainActivity"
    /**
     * Assigned in onCreate, so calling checkVersionUpdateManually before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var versionUpdateManager: VersionUpdateManager
    lateinit var adManager: UnifiedAdManager
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrivacyPolicyManager.initialize(this)
        // 图片和其他请求一样按 wysh.server 换服务器
        Coil.setImageLoader(ImageLoader.Builder(this).components {
            // Only strings that begin with http, which includes https, go through resolveUrl. For
            // any other string the mapper returns null, so Coil keeps the original data. The
            // loader is installed as Coil's global one, so every image request in the app passes
            // through this mapper.
            add(Mapper<String, String> { data, _ -> data.takeIf { it.startsWith("http") }?.let(NetworkUtils::resolveUrl) })
        }.build())
        versionUpdateManager = VersionUpdateManager(this)
        adManager = UnifiedAdManager(this)
        // Read once per onCreate; it decides the immediate start below and also seeds the dialog
        // state.
        val agreedAtStart = PrivacyPolicyManager.hasUserAgreedToPrivacyPolicy()
        if (agreedAtStart) startServices()
        setContent {
            MaterialTheme {
                // remember keeps the flag across recompositions, and setting it to true in onAgree
                // removes the dialog.
                var agreed by remember { mutableStateOf(agreedAtStart) }
                val navController = rememberNavController()
                // The graph is composed even before consent, so the dialog can navigate to the
                // agreement pages underneath it.
                AppNavHost(navController)
                // 从对话框打开协议页时先收起对话框，返回后再显示
                val route = navController.currentBackStackEntryAsState().value?.destination?.route
                if (!agreed && route != "privacy_policy" && route != "user_agreement") {
                    // onAgree records consent before starting services. onDisagree closes the
                    // activity, so the app cannot be used without agreeing.
                    PrivacyConsentDialog(
                        onAgree = {
                            PrivacyPolicyManager.recordUserAgreement()
                            agreed = true
                            startServices()
                        },
                        onDisagree = { finish() },
                        onOpenPage = { navController.navigate(it) }
                    )
                }
            }
        }
    }

    /**
     * Reached from onCreate when consent already exists, or from onAgree otherwise. The dialog
     * never appears in the first case, so one creation takes only one of these paths.
     */
    private fun startServices() {
        adManager.initialize(object : AdInitCallback {
            override fun onInitSuccess() {
                Log.i(tag, "✅ 广告 SDK 初始化成功")
            }

            override fun onInitFailed(error: String) {
                Log.e(tag, "❌ 广告 SDK 初始化失败: $error")
            }
        })
        // The automatic check passes false; checkVersionUpdateManually differs only by passing
        // true.
        versionUpdateManager.checkForUpdate(false)
    }

    fun checkVersionUpdateManually() {
        versionUpdateManager.checkForUpdate(true)
    }
}

@Composable
private fun AppNavHost(navController: NavHostController) {
    // One navigation manager and coroutine scope are remembered for the composition and shared by
    // every screen that takes navigationManager.
    val navigationManager = rememberNavigationManager(navController, rememberCoroutineScope())
    NavHost(navController = navController, startDestination = "main") {
        composable("main") { HomeScreen(navController, navigationManager) }
        composable("sport_main") { FeaturedScreen(navController, navigationManager) }
        composable("checkin_main") { CheckInScreen(navController, navigationManager) }
        composable("profile_main") { ProfileScreen(navController, navigationManager) }
        composable("poverty_application_form") {
            // The list is pushed on top of the form, so going back from the list returns to the
            // form.
            PovertyApplicationFormScreen(navController, navigationManager, onNavigateToList = { navController.navigate("poverty_application_list") })
        }
        composable("poverty_application_list") {
            PovertyApplicationListScreen(
                onNavigateBack = { navController.popBackStack() },
                onNavigateToDetail = { navController.navigate("poverty_application_detail/" + Uri.encode(Gson().toJson(it))) }
            )
        }
        composable("poverty_application_detail/{application}") { entry ->
            val application = Gson().fromJson(entry.arguments?.getString("application"), PovertyApplication::class.java)
            PovertyApplicationDetailScreen(application) { navController.popBackStack() }
        }
        composable("poverty_public_list/{yearMonth}") { entry ->
            PovertyPublicListScreen(entry.arguments?.getString("yearMonth") ?: "", onNavigateBack = { navController.popBackStack() })
        }
        composable("invite_tree") { InviteTreeScreen(navController, navigationManager) }
        composable("customer_message_list") {
            CustomerMessageListScreen(navigationManager) { navController.popBackStack() }
        }
        composable("customer_message_detail/{json}") {
            val message = Gson().fromJson(it.arguments?.getString("json"), CustomerMessage::class.java)
            CustomerMessageDetailScreen(message) { navController.popBackStack() }
        }
        composable("question_list") { QuestionListScreen { navController.popBackStack() } }
        composable("task_main") { TaskMainScreen(navController, navigationManager) }
        // Declaring IntType lets getInt read the id; the !! relies on the argument being part of
        // the required route.
        composable("upload_screenshot/{taskId}", listOf(navArgument("taskId") { type = NavType.IntType })) {
            UploadScreenshotScreen(it.arguments!!.getInt("taskId")) { navController.popBackStack() }
        }
        // After login, navigation goes to the saved route and pops the login entry inclusively, so
        // back does not reopen it; for example, login/profile_main ends on profile_main.
        // launchSingleTop stops a second copy when that route is already on top, and main is the
        // fallback when the argument is null.
        composable("login/{returnRoute}") { entry ->
            val returnRoute = entry.arguments?.getString("returnRoute") ?: "main"
            AuthScreen(onLoginSuccess = {
                navController.navigate(returnRoute) { popUpTo("login/{returnRoute}") { inclusive = true }; launchSingleTop = true }
            })
        }
        composable("personal_settings") { PersonalSettingsScreen(navController, navigationManager) }
        composable("bind_phone") { BindPhoneScreen(navController) }
        // The first two route names must match the dialog's buttons and the route check in
        // onCreate, or the dialog would cover the page it opened.
        listOf("privacy_policy" to "隐私政策", "user_agreement" to "用户协议", "contact_us" to "联系我们").forEach { (route, title) ->
            composable(route) { TextPageScreen(navController, title, route) }
        }
    }
}

@Composable
private fun PrivacyConsentDialog(onAgree: () -> Unit, onDisagree: () -> Unit, onOpenPage: (String) -> Unit) {
    // An empty onDismissRequest keeps back presses and outside taps from closing it, so only the
    // two buttons do.
    AlertDialog(
        onDismissRequest = {},
        title = { Text("用户协议与隐私政策") },
        text = {
            Column {
                Text("欢迎使用！请阅读并同意《用户协议》和《隐私政策》后开始使用。")
                Row {
                    TextButton(onClick = { onOpenPage("user_agreement") }) { Text("《用户协议》") }
                    TextButton(onClick = { onOpenPage("privacy_policy") }) { Text("《隐私政策》") }
                }
            }
        },
        confirmButton = { TextButton(onClick = onAgree) { Text("同意") } },
        dismissButton = { TextButton(onClick = onDisagree) { Text("不同意") } }
    )
}
