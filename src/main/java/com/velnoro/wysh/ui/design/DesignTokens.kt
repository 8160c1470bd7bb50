package com.velnoro.wysh.ui.design

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared design values. Each is a private constant exposed through a getter, so callers can read
 * it but not reassign it.
 */
object DesignTokens {
    /**
     * Colors are 0xAARRGGBB. Every value here has alpha FF, so all of them are fully opaque.
     */
    object Color {
        // 页面背景
        private val PageBackground = androidx.compose.ui.graphics.Color(0xFFF5F6F8)
        val pageBackground get() = PageBackground
        
        // 卡片背景
        private val CardBackground = androidx.compose.ui.graphics.Color(0xFFFFFFFF)
        val cardBackground get() = CardBackground
        
        // 主标题/主文字
        private val TextPrimary = androidx.compose.ui.graphics.Color(0xFF1F2329)
        val textPrimary get() = TextPrimary
        
        // 次级文字
        private val TextSecondary = androidx.compose.ui.graphics.Color(0xFF4E5969)
        val textSecondary get() = TextSecondary
        
        // 辅助说明文字
        private val TextTertiary = androidx.compose.ui.graphics.Color(0xFF86909C)
        val textTertiary get() = TextTertiary
        
        // 主品牌色
        private val BrandRed = androidx.compose.ui.graphics.Color(0xFFEA3323)
        val brandRed get() = BrandRed
        
        // 分隔线
        private val Divider = androidx.compose.ui.graphics.Color(0xFFE5E6EB)
        val divider get() = Divider
    }

    /**
     * The steps run XS 8, S 12, M 16 and L 20 dp. The page margin and card padding also equal M.
     */
    object Spacing {
        // 页面边距（左右）
        private val PageHorizontal = 16.dp
        val pageHorizontal get() = PageHorizontal
        
        // 卡片内边距
        private val CardPadding = 16.dp
        val cardPadding get() = CardPadding
        
        // 图标与文字间距
        private val XS = 8.dp
        val xS get() = XS
        
        // 模块内间距
        private val S = 12.dp
        val s get() = S
        
        // 区块间距
        private val M = 16.dp
        val m get() = M
        
        // 页面模块间距
        private val L = 20.dp
        val l get() = L
    }

    /**
     * These sizes are in sp, so they follow the user's font scale, unlike the dp spacing.
     */
    object Typography {
        // 页面主标题
        private val Title = 22.sp
        val title get() = Title
        
        // 模块标题
        private val SectionTitle = 20.sp
        val sectionTitle get() = SectionTitle
        
        // 正文/列表主文字
        private val Body = 16.sp
        val body get() = Body
        
        // 次级文字/说明文字
        private val Secondary = 14.sp
        val secondary get() = Secondary
    }

    object Radius {
        // 卡片圆角
        private val Card = 12.dp
        val card get() = Card
        
        // 容器圆角
        private val Container = 16.dp
        val container get() = Container
    }

    /**
     * Navigation sits at 2 dp, above the 1 dp used for cards.
     */
    object Elevation {
        // 卡片阴影
        private val Card = 1.dp
        val card get() = Card
        
        // 顶部导航栏
        private val Navigation = 2.dp
        val navigation get() = Navigation
    }
}
