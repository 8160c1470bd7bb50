/*
 * Stores the user's privacy-policy consent in private SharedPreferences as an agreed flag plus the
 * policy version agreed to. initialize must run first. Until then, reads report not agreed or
 * version 0, and writes do nothing. Consent counts only when the flag is set and the stored
 * version reaches the current one.
 */
package com.velnoro.wysh.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * 隐私政策管理器
 * 用于本地存储用户对隐私政策的同意状态
 */
object PrivacyPolicyManager {
    private const val TAG = "PrivacyPolicyManager"
    private const val PREFS_NAME = "privacy_policy_prefs"
    private const val KEY_PRIVACY_POLICY_AGREED = "privacy_policy_agreed"
    private const val KEY_PRIVACY_POLICY_VERSION = "privacy_policy_version"
    
    // 当前隐私政策版本号
    private const val CURRENT_PRIVACY_POLICY_VERSION = 1
    
    /**
     * Null until initialize runs; each method checks it rather than throwing.
     */
    private var sharedPreferences: SharedPreferences? = null
    
    /**
     * 初始化隐私政策管理器
     */
    fun initialize(context: Context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        Log.d(TAG, "隐私政策管理器初始化完成")
    }
    
    /**
     * 检查用户是否已同意隐私政策
     * @return true 表示用户已同意最新版本的隐私政策，false 表示未同意或版本过期
     */
    fun hasUserAgreedToPrivacyPolicy(): Boolean {
        val prefs = sharedPreferences ?: return false
        
        val agreed = prefs.getBoolean(KEY_PRIVACY_POLICY_AGREED, false)
        val agreedVersion = prefs.getInt(KEY_PRIVACY_POLICY_VERSION, 0)
        
        // 检查是否同意了且版本是最新版本
        val isValid = agreed && agreedVersion >= CURRENT_PRIVACY_POLICY_VERSION
        
        Log.d(TAG, "检查隐私政策同意状态: agreed=$agreed, agreedVersion=$agreedVersion, currentVersion=$CURRENT_PRIVACY_POLICY_VERSION, isValid=$isValid")
        return isValid
    }
    
    /**
     * 记录用户同意隐私政策
     */
    fun recordUserAgreement() {
        val prefs = sharedPreferences ?: return
        
        // The flag and version go in one edit so they change together; apply saves asynchronously.
        prefs.edit()
            .putBoolean(KEY_PRIVACY_POLICY_AGREED, true)
            .putInt(KEY_PRIVACY_POLICY_VERSION, CURRENT_PRIVACY_POLICY_VERSION)
            .apply()
        
        Log.d(TAG, "记录用户同意隐私政策，版本: $CURRENT_PRIVACY_POLICY_VERSION")
    }
    
    /**
     * 清除用户同意状态
     */
    fun clearUserAgreement() {
        val prefs = sharedPreferences ?: return
        
        // Zeroing the version as well as the flag means consent fails on both conditions.
        prefs.edit()
            .putBoolean(KEY_PRIVACY_POLICY_AGREED, false)
            .putInt(KEY_PRIVACY_POLICY_VERSION, 0)
            .apply()
        
        Log.d(TAG, "清除用户隐私政策同意状态")
    }
    
    /**
     * 获取用户已同意的隐私政策版本
     * @return 用户同意的版本号，未同意返回 0
     */
    fun getUserAgreedVersion(): Int {
        val prefs = sharedPreferences ?: return 0
        // Ignores the agreed flag; 0 also covers a key that was never written.
        return prefs.getInt(KEY_PRIVACY_POLICY_VERSION, 0)
    }
    
    /**
     * 获取当前隐私政策版本号
     * @return 当前版本号
     */
    fun getCurrentPrivacyPolicyVersion(): Int {
        return CURRENT_PRIVACY_POLICY_VERSION
    }
}
