/*
 * Renders one poverty application as a padded column: a status row, an audit note for rejected
 * applications, then labelled detail rows ending with the submission time. Most detail rows are
 * switched on and off by integer flags in the shared config state. Missing text fields show "-"
 * instead of being hidden.
 */
package com.velnoro.wysh.ui.screens.poverty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velnoro.wysh.data.model.PovertyApplication
import com.velnoro.wysh.data.model.PovertyConfigData

/**
 * 申请内容卡片
 */
@Composable
internal fun ColumnScope.CardHead(
    application: PovertyApplication,
    configState: MutableState<PovertyConfigData>
) {
    // Reading the state through the delegate inside the composable means the card recomposes
    // whenever the config value is replaced.
    val config by configState
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // 状态信息行
        StatusRow(
            status = application.status,
            paymentMoney = application.payment_money,
            paymentTime = application.payment_time
        )
        
        // 审核说明（如果是未通过状态）
        if (application.status.equals("unpassed", ignoreCase = true)) {
            // This block appears only when the status equals "unpassed" in any letter case, so
            // "UNPASSED" also shows it. A null instr is shown as "-".
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(text = "审核说明", color = Color.Black, fontSize = 16.sp)
                Text(text = application.instr ?: "-", color = Color(0xFFDC2626), fontSize = 16.sp)
            }
        }
        
        // 详细信息列表，各字段按配置决定是否显示
        DetailRow(label = "申请月份", value = application.monthly ?: "-")

        (application.guanqu ?: "-").takeIf { config.guanqu != 0 }?.let { guanqu ->
            DetailRow(label = "管区", value = guanqu)
        }

        (application.zhiwu ?: "-").takeIf { config.zhiwu != 0 }?.let { zhiwu ->
            DetailRow(label = "职务", value = zhiwu)
        }

        // A flag of 0 makes takeIf return null, so the row is skipped even when data exists. Any
        // non-zero flag, such as 2, shows it. Unlike the neighbouring rows, realname has no "-"
        // fallback.
        application.realname.takeIf { config.realname != 0 }?.let { realname ->
            DetailRow(label = "真实姓名", value = realname)
        }

        // The mobile row follows the same flag rule and also passes the field through unchanged,
        // with no "-" fallback.
        application.mobile.takeIf { config.mobile != 0 }?.let { mobile ->
            DetailRow(label = "手机号", value = mobile)
        }

        (application.cardid ?: "-").takeIf { config.cardid != 0 }?.let { cardid ->
            DetailRow(label = "身份证号", value = cardid)
        }
        
        (application.address ?: "-").takeIf { config.address != 0 }?.let { address ->
            DetailRow(label = "家庭住址", value = address)
        }
        
        (application.bankno ?: "-").takeIf { config.bankno != 0 }?.let { bankno ->
            DetailRow(label = "银行卡号", value = bankno)
        }
        
        (application.bankaddr ?: "-").takeIf { config.bankaddr != 0 }?.let { bankaddr ->
            DetailRow(label = "开户行地址", value = bankaddr)
        }
        
        (application.referrer ?: "-").takeIf { config.referrer != 0 }?.let { referrer ->
            DetailRow(label = "推荐人", value = referrer)
        }
        
        (application.referrerPhone ?: "-").takeIf { config.referrerPhone != 0 }?.let { referrerPhone ->
            DetailRow(label = "推荐人电话", value = referrerPhone)
        }
        
        // The submission time is shown regardless of config. It prefers the preformatted string
        // and falls back to formatting the raw createTime.
        DetailRow(
            label = "申请提交时间",
            value = application.createTimeFormatted ?: formatFullTime(application.createTime)
        )
    }
}
