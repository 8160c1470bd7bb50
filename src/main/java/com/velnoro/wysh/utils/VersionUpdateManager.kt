/*
 * Asks the server for the newest Android release inside a main-thread coroutine scope and compares
 * its versionCode with the installed package's. If the server's code is higher, a dialog shows the
 * description and opens the download URL in a viewer. The manual flag controls only the toasts: a
 * failed check or an up-to-date app is reported to the user on a manual check, while an automatic
 * check only writes the failure to the log.
 */
package com.velnoro.wysh.utils

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.gson.JsonParser
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 版本更新：向服务器查询最新版本，比本机新时弹出下载对话框
 */
class VersionUpdateManager(private val context: Context) {
    private val scope = MainScope()

    fun checkForUpdate(manual: Boolean) {
        scope.launch {
            val result = NetworkUtils.postForm(
                "http://api.example/wysh/api/version.php",
                mapOf("platform" to "android"),
                context
            )
            val body = (result as? NetworkResult.Success)?.let { JsonParser.parseString(it.data).asJsonObject }
            // This null-safe comparison is true for a failed request, a missing body or code, or
            // any code other than 200, so this one branch handles every failure.
            if (body?.get("code")?.asInt != 200) {
                Log.e("VersionUpdateManager", "❌ 检查更新失败: ${body ?: result}")
                if (manual) ToastUtils.showErrorToast(context, "检查更新失败")
                return@launch
            }
            val data = body.getAsJsonObject("data")
            // A missing versionCode becomes 0, which is never above the installed code, so no
            // dialog appears.
            val latestCode = data?.get("versionCode")?.asInt ?: 0
            @Suppress("DEPRECATION")
            val currentCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            if (latestCode > currentCode) {
                val url = data?.get("downloadUrl")?.asString ?: ""
                AlertDialog.Builder(context)
                    .setTitle("发现新版本 ${data?.get("versionName")?.asString ?: ""}")
                    .setMessage((data?.get("description")?.asString ?: "") + "\n下载地址：" + url)
                    .setPositiveButton("立即更新") { _, _ ->
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    .setNegativeButton("以后再说", null)
                    .show()
            } else if (manual) {
                ToastUtils.showSuccessToast(context, "当前已是最新版本")
            }
        }
    }
}
