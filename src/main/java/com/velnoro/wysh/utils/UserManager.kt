/*
 * Keeps the logged-in user's id, token, profile fields and role in one private SharedPreferences
 * file, written by saveUser and read back by the per-field getters. clearUser wipes the whole
 * file, so any key stored there later is erased on logout too. getPovertyConfig passes a fresh
 * Compose state holder to the poverty screen's loader and returns whatever value the loader left
 * in it.
 */
package com.velnoro.wysh.utils

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.velnoro.wysh.data.model.PovertyConfigData
import com.velnoro.wysh.ui.screens.poverty.loadPovertyConfig

/**
 * 登录用户信息，保存在 SharedPreferences
 */
object UserManager {
    private const val PREFS_NAME = "user_prefs"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveUser(
        context: Context,
        userId: String,
        token: String,
        nickname: String?,
        phone: String?,
        role: Int = 0,
        avatar: String? = null
    ) {
        // apply() writes to disk in the background, but the in-memory map is updated at once, so
        // the getters below see the new values straight away.
        prefs(context).edit()
            .putString("user_id", userId)
            .putString("token", token)
            .putString("nickname", nickname)
            .putString("phone", phone)
            .putInt("role", role)
            .putString("avatar", avatar)
            .apply()
    }

    fun clearUser(context: Context) {
        prefs(context).edit().clear().apply()
    }

    fun getUserId(context: Context): String? = prefs(context).getString("user_id", null)

    fun getToken(context: Context): String? = prefs(context).getString("token", null)

    /**
     * Both user_id and token must be non-empty, so a saved user with an empty token counts as
     * logged out.
     */
    fun isLoggedIn(context: Context): Boolean = !getUserId(context).isNullOrEmpty() && !getToken(context).isNullOrEmpty()

    fun getNickname(context: Context): String? = prefs(context).getString("nickname", null)

    fun getPhone(context: Context): String? = prefs(context).getString("phone", null)

    fun updatePhone(context: Context, phone: String) {
        // Changes only the phone entry and leaves the other saved fields as they are.
        prefs(context).edit().putString("phone", phone).apply()
    }

    /** role 1 是认证人员 */
    fun isFullRole(context: Context): Boolean = prefs(context).getInt("role", 0) == 1

    /** 困难补助表单配置，请求失败时为 null */
    suspend fun getPovertyConfig(context: Context): PovertyConfigData? =
        mutableStateOf<PovertyConfigData?>(null).also { loadPovertyConfig(context, it) }.value
}
