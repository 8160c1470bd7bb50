/*
 * Collects the app's fixed colors, spacing, text sizes, corner radii and elevations into nested
 * singleton objects, so Compose code can read shared named values instead of repeating literals.
 * Each value is a read-only val set once when its object is first used.
 */
package com.velnoro.wysh.ui.design

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared design values.
 */
object DesignTokens {
    /**
     * Values are 0xAARRGGBB, and the leading FF makes each one fully opaque. Compose's Color is
     * written with its full package because, inside this object, a bare Color would refer to this
     * object.
     */
    object Color {
        // 页面背景
        val pageBackground = androidx.compose.ui.graphics.Color(0xFFF5F6F8)
        
        // 卡片背景
        val cardBackground = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
        
        // 主标题/主文字
        val textPrimary = androidx.compose.ui.graphics.Color(0xFF1F2329)
        
        // 次级文字
        val textSecondary = androidx.compose.ui.graphics.Color(0xFF4E5969)
        
        // 辅助说明文字
        val textTertiary = androidx.compose.ui.graphics.Color(0xFF86909C)
        
        // 主品牌色
        val brandRed = androidx.compose.ui.graphics.Color(0xFFEA3323)
        
        // 分隔线
        val divider = androidx.compose.ui.graphics.Color(0xFFE5E6EB)
    }

    /**
     * Steps from xs to l grow by 4dp (8, 12, 16, 20). pageHorizontal, cardPadding and m are each
     * 16dp but stay separate, so one can change without the others.
     */
    object Spacing {
        // 页面边距（左右）
        val pageHorizontal = 16.dp
        
        // 卡片内边距
        val cardPadding = 16.dp
        
        // 图标与文字间距
        val xs = 8.dp
        
        // 模块内间距
        val s = 12.dp
        
        // 区块间距
        val m = 16.dp
        
        // 页面模块间距
        val l = 20.dp
    }

    /**
     * Sizes are in sp, so they follow the user's font scale, unlike the dp values.
     */
    object Typography {
        // 页面主标题
        val title = 22.sp
        
        // 模块标题
        val sectionTitle = 20.sp
        
        // 正文/列表主文字
        val body = 16.sp
        
        // 次级文字/说明文字
        val secondary = 14.sp
    }

    object Radius {
        // 卡片圆角
        val card = 12.dp
        
        // 容器圆角
        val container = 16.dp
    }

    /**
     * Navigation (2dp) sits above cards (1dp).
     */
    object Elevation {
        // 卡片阴影
        val card = 1.dp
        
        // 顶部导航栏
        val navigation = 2.dp
    }
}
