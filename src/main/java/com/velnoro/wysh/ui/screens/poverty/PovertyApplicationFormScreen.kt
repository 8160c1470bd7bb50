/*
 * Renders a monthly hardship-aid application form. A PovertyConfigData loaded from UserManager
 * controls which fields show, which are required, how long each may be and whether the form can be
 * edited. Each field value lives in remembered Compose state, and typed text passes through
 * limitByMax. The submit button runs validateForm, then hands every value, the chosen YYYYMM month
 * and the picked document URIs to PovertyViewModel.submit. The view model's formState drives the
 * button label, the error toasts and the success path, which clears most fields, resets the submit
 * state and navigates to the application list.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.velnoro.wysh.data.model.PovertyConfigData
import com.velnoro.wysh.ui.components.CustomButton
import com.velnoro.wysh.ui.components.CustomTextField
import com.velnoro.wysh.ui.components.FileUploadSection
import com.velnoro.wysh.ui.components.common.BottomNavigationBar
import com.velnoro.wysh.ui.navigation.NavigationManager
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import java.util.Calendar
import kotlinx.coroutines.launch

/**
 * 困难补助申请表单页
 * 根据表单配置动态显示和校验字段
 * 底部菜单栏固定
 * 
 * @param onNavigateBack 返回回调（当前未使用）
 * @param onNavigateToList 跳转到申请列表的回调
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PovertyApplicationFormScreen(
    navController: NavController,
    navigationManager: NavigationManager,
    onNavigateBack: () -> Unit = {},
    onNavigateToList: () -> Unit = {},
    viewModel: PovertyViewModel = viewModel()
) {
    val context = LocalContext.current
    // formState supplies isSubmitting, isSubmitSuccess, successMessage and errorMessage; each
    // change recomposes the screen and can restart the two effects that are keyed on it below.
    val uiState by viewModel.formState.collectAsState()
    
    val scope = rememberCoroutineScope()
    
    // 登录用户信息
    val userName = UserManager.getNickname(context) ?: ""
    // Nickname and phone are read on every recomposition, but only their first values seed the
    // name and mobile fields, because remember keeps its initial value; an empty string is used
    // when nothing is stored.
    val userPhone = UserManager.getPhone(context) ?: ""
    
    // 表单配置
    var config by remember { mutableStateOf(PovertyConfigData()) }
    // Keyed on Unit, so the config loads once per entry into composition. Until it arrives, or
    // when getPovertyConfig yields null, the default PovertyConfigData decides which fields show,
    // which are required and whether submitting is possible.
    LaunchedEffect(Unit) {
        scope.launch {
            // 加载表单配置
            UserManager.getPovertyConfig(context)?.let { config = it }
        }
    }
    
    // 表单字段状态
    var name by remember { mutableStateOf(userName) }
    var mobile by remember { mutableStateOf(userPhone) }
    // These fields start empty and, unlike name and mobile, are cleared again after a successful
    // submit.
    var guanqu by remember { mutableStateOf("") }
    var zhiwu by remember { mutableStateOf("") }
    var cardid by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var bankaddr by remember { mutableStateOf("") }
    var bankno by remember { mutableStateOf("") }
    var referrer by remember { mutableStateOf("") }
    var referrerPhone by remember { mutableStateOf("") }
    // 默认选择上一个月，格式化为 YYYYMM 格式
    var monthly by remember {
        val calendar = Calendar.getInstance()
        // Calendar.add rolls the year over when needed: with the current month in March the
        // default becomes this year's "02", and in January it becomes the previous year's "12".
        calendar.add(Calendar.MONTH, -1)
        // Calendar.MONTH is zero-based, so +1 gives 1–12. The %04d%02d format pads to the
        // six-character YYYYMM form that the picker later slices with substring(0, 4) and
        // substring(4, 6).
        mutableStateOf(String.format("%04d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1))
    }
    // Controls whether the month dialog is in composition; the dialog's own selections are
    // remembered inside it, so they are rebuilt from monthly each time it opens.
    var showMonthPicker by remember { mutableStateOf(false) }
    
    // 状态
    val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    // Both values are fixed at first composition, so the picker's limits keep the month in which
    // the screen was opened.
    val currentMonthIndex = remember { Calendar.getInstance().get(Calendar.MONTH) + 1 } // 1-12
    
    // 文件上传（最多5份）
    var documentUris by remember { mutableStateOf<List<Uri>>(emptyList()) }
    
    // GetContent returns one Uri per launch, or null when the user cancels; each pick is appended
    // to the list.
    val documentPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // Picks beyond the fifth are dropped without a message, which matches the maxFiles = 5
            // given to FileUploadSection.
            if (documentUris.size < 5) {
                documentUris = documentUris + it
            }
        }
    }
    
    // 监听提交状态
    LaunchedEffect(uiState.isSubmitSuccess) {
        // The effect restarts whenever isSubmitSuccess changes and acts only when it turns true.
        if (uiState.isSubmitSuccess) {
            // A null or blank success message from the view model falls back to the generic
            // success text; after the toast the form is cleared, the view model's submit state is
            // reset and the list screen opens.
            val message = uiState.successMessage?.takeIf { it.isNotBlank() } ?: "提交成功"
            ToastUtils.showSuccessToast(context, message)
            // 重置表单
            guanqu = ""
            zhiwu = ""
            cardid = ""
            address = ""
            bankaddr = ""
            bankno = ""
            referrer = ""
            referrerPhone = ""
            documentUris = emptyList()
            viewModel.resetSubmitState()
            // 跳转到申请列表页
            onNavigateToList()
        }
    }

    // 使用 UIState 中的错误信息
    LaunchedEffect(uiState.errorMessage) {
        // Keyed on the message text, so a toast shows whenever errorMessage changes to a new
        // non-null value; the same message arriving twice without changing in between shows only
        // once.
        uiState.errorMessage?.let { errorMsg ->
            ToastUtils.showErrorToast(context, errorMsg)
        }
    }
    
    // The Scaffold keeps the top bar and bottom navigation fixed while the content column scrolls;
    // bottom tab taps go to navigationManager together with the tapped index.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = "身份证明") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    TextButton(onClick = onNavigateToList) {
                        // Opens the application list through the same callback the success path
                        // uses.
                        Text(text = "申请记录")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.White
                )
            )
        },
        bottomBar = {
            BottomNavigationBar(
                selectedIndex = -1, // 表单页不设置底部导航选中状态
                onItemSelected = { index ->
                    navigationManager.navigateToBottomTab(navController, context, index)
                }
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { padding ->
        // 添加垂直滚动状态
        val scrollState = rememberScrollState()
        
        // The Scaffold padding is applied before verticalScroll so content scrolls between the
        // bars, while the inner 16dp padding sits inside the scroll and moves with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // isForm == 2 时表单只读
            val enabled = config.isForm != 2
            
            // 说明文字
            if (config.isForm == 2) {
                // When the form is read-only, this notice replaces the config message and states
                // whether UserManager.isFullRole reports the current user as certified.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                ) {
                    Text( 
                        text = "材料认证：" + if (UserManager.isFullRole(LocalContext.current)) "认证人员" else "非认证人员",
                        color = Color(0xFF0B3D2E),
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                        fontWeight = MaterialTheme.typography.labelLarge.fontWeight,
                        modifier = Modifier.padding(vertical = 12.dp, horizontal = 12.dp)
                    )
                }
            } else {
                // Otherwise the config message shows only if text remains after trimming; a null
                // or whitespace-only message gives no card.
                val message = config.message?.trim() ?: ""
                if (message.isNotEmpty()) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFDE7)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                    ) {
                        Text(
                            text = message,
                            color = Color(0xFF8A5A00),
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                            fontWeight = MaterialTheme.typography.bodyMedium.fontWeight,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                }
            }

            // 月份选择
            Text(
                text = "月份",
                color = Color(0xFF374151),
                fontSize = MaterialTheme.typography.bodyMedium.fontSize,
                fontWeight = MaterialTheme.typography.bodyMedium.fontWeight
            )
            // The month field is readOnly and its onValueChange ignores input, so the month
            // changes only through the dialog.
            Box(modifier = Modifier.fillMaxWidth()) {
                OutlinedTextField(
                    value = monthly,
                    onValueChange = {},
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    readOnly = true,
                    placeholder = { Text(text = "请选择月份") },
                    trailingIcon = {
                        IconButton(onClick = { showMonthPicker = true }, enabled = enabled) {
                            // The icon is a second way to open the picker and is disabled together
                            // with the field.
                            Icon(Icons.Default.DateRange, contentDescription = "选择月份")
                        }
                    }
                )
                // 覆盖整个输入框，点击时打开月份选择
                if (enabled) {
                    // A transparent overlay the size of the field catches a tap anywhere on it and
                    // opens the picker; indication = null keeps a ripple from covering the field.
                    // The overlay is not added when the form is disabled.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { showMonthPicker = true }
                    )
                }
            }

            if (showMonthPicker) {
                // monthly always holds the padded six-character format, so both substring calls
                // stay in range; toIntOrNull falls back to the current year or month if a part is
                // not numeric.
                var selectedYear by remember { mutableStateOf(monthly.substring(0, 4).toIntOrNull() ?: currentYear) }
                var selectedMonth by remember { mutableStateOf(monthly.substring(4, 6).toIntOrNull() ?: currentMonthIndex) }
                var yearExpanded by remember { mutableStateOf(false) }
                var monthExpanded by remember { mutableStateOf(false) }
                // 可选年份从2025年起，倒序排列
                val years = remember { (2025..currentYear).toList().reversed() }
                // 当年只能选择已过去的月份
                val lastMonthOfYear = currentMonthIndex - 1
                // For the current year only finished months are offered: with currentMonthIndex 3
                // the list is 1..2, and in January lastMonthOfYear is 0 and the list is empty.
                // Earlier years offer all twelve months.
                val months = if (selectedYear == currentYear) {
                    if (lastMonthOfYear >= 1) (1..lastMonthOfYear).toList() else emptyList()
                } else {
                    (1..12).toList()
                }

                // Cancelling or tapping outside closes the dialog without touching monthly; only
                // the confirm button writes it.
                AlertDialog(
                    onDismissRequest = { showMonthPicker = false },
                    confirmButton = {
                        TextButton(onClick = {
                            val month = if (selectedYear == currentYear) {
                                // Repeats the list rule when the choice is confirmed, for example
                                // a stored 5 becomes 2 when the current month is 3. In January the
                                // limit is 0, so month falls below 1 and the guard below leaves
                                // monthly unchanged.
                                selectedMonth.coerceAtMost(currentMonthIndex - 1)
                            } else {
                                selectedMonth
                            }
                            if (month >= 1) {
                                // Writes the same YYYYMM format as the default value.
                                monthly = String.format("%04d%02d", selectedYear, month)
                            }
                            showMonthPicker = false
                        }) { Text("确定") }
                    },
                    dismissButton = {
                        TextButton(onClick = { showMonthPicker = false }) { Text("取消") }
                    },
                    text = {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Box {
                                OutlinedButton(onClick = { yearExpanded = true }) {
                                    Text("${selectedYear}年")
                                }
                                DropdownMenu(
                                    expanded = yearExpanded,
                                    onDismissRequest = { yearExpanded = false }
                                ) {
                                    years.forEach { year ->
                                        DropdownMenuItem(
                                            text = { Text("${year}年") },
                                            onClick = {
                                                selectedYear = year
                                                if (year == currentYear && selectedMonth >= currentMonthIndex) {
                                                    // Choosing the current year pulls an unfinished
                                                    // month back to the last finished one, never below
                                                    // 1: with current month 3, a selection of 7 becomes
                                                    // 2.
                                                    selectedMonth = (currentMonthIndex - 1).coerceAtLeast(1)
                                                }
                                                yearExpanded = false
                                            }
                                        )
                                    }
                                }
                            }
                            Box {
                                // Disabled when no month can be chosen, which happens only for the
                                // current year in January.
                                OutlinedButton(
                                    onClick = { monthExpanded = true },
                                    enabled = months.isNotEmpty()
                                ) {
                                    Text("${selectedMonth}月")
                                }
                                DropdownMenu(
                                    expanded = monthExpanded,
                                    onDismissRequest = { monthExpanded = false }
                                ) {
                                    // months is recomputed from selectedYear on every
                                    // recomposition, so this menu always matches the year chosen
                                    // above.
                                    months.forEach { month ->
                                        DropdownMenuItem(
                                            text = { Text("${month}月") },
                                            onClick = {
                                                selectedMonth = month
                                                monthExpanded = false
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // Every config flag works the same way: 0 hides the field, 1 shows it as required and
            // makes validateForm check it, and any other value shows it as optional and unchecked.
            // Typed text is cut to the flag's Max value through limitByMax.
            if (config.guanqu != 0) {
                CustomTextField(
                    value = guanqu,
                    onValueChange = { guanqu = limitByMax(it, config.guanquMax) },
                    label = "管区",
                    placeholder = "请输入您的管区",
                    isRequired = config.guanqu == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // The position field has no length cap on input.
            if (config.zhiwu != 0) {
                CustomTextField(
                    value = zhiwu,
                    onValueChange = { zhiwu = it },
                    label = "职务",
                    placeholder = "请输入您的职务",
                    isRequired = config.zhiwu == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // Starts with the logged-in user's nickname and is not cleared after submitting.
            if (config.realname != 0) {
                CustomTextField(
                    value = name,
                    onValueChange = { name = limitByMax(it, config.realnameMax) },
                    label = "真实姓名",
                    placeholder = "请输入您的姓名",
                    isRequired = config.realname == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // Prefilled with the stored phone. The Number keyboard only changes the keyboard
            // shown, not which characters are accepted, so validateForm still checks the format.
            if (config.mobile != 0) {
                CustomTextField(
                    value = mobile,
                    onValueChange = { mobile = limitByMax(it, config.mobileMax) },
                    label = "手机号",
                    placeholder = "请输入您的手机号",
                    isRequired = config.mobile == 1,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // The Ascii keyboard allows the trailing X that an 18-character ID may end with; input
            // is cut to cardidMax, which validateForm also uses as the upper length limit.
            if (config.cardid != 0) {
                CustomTextField(
                    value = cardid,
                    onValueChange = { cardid = limitByMax(it, config.cardidMax) },
                    label = "身份证号",
                    placeholder = "请输入您的身份证号",
                    isRequired = config.cardid == 1,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // When required, the address is checked only for being non-blank; no format rule
            // applies.
            if (config.address != 0) {
                CustomTextField(
                    value = address,
                    onValueChange = { address = limitByMax(it, config.addressMax) },
                    label = "地址",
                    placeholder = "请输入您的居住地址",
                    isRequired = config.address == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // Input is cut to banknoMax when it is set; validateForm uses 24 as the upper length
            // when it is null.
            if (config.bankno != 0) {
                CustomTextField(
                    value = bankno,
                    onValueChange = { bankno = limitByMax(it, config.banknoMax) },
                    label = "银行卡号",
                    placeholder = "请输入银行卡号",
                    isRequired = config.bankno == 1,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // When required, the bank name is checked only for being non-blank.
            if (config.bankaddr != 0) {
                CustomTextField(
                    value = bankaddr,
                    onValueChange = { bankaddr = limitByMax(it, config.bankaddrMax) },
                    label = "开户银行",
                    placeholder = "请输入开户银行",
                    isRequired = config.bankaddr == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            if (config.referrer != 0) {
                CustomTextField(
                    value = referrer,
                    onValueChange = { referrer = limitByMax(it, config.referrerMax) },
                    label = "推荐人姓名",
                    placeholder = "请输入推荐人姓名",
                    isRequired = config.referrer == 1,
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // The referrer phone goes through the same length and pattern checks as the mobile
            // field.
            if (config.referrerPhone != 0) {
                CustomTextField(
                    value = referrerPhone,
                    onValueChange = { referrerPhone = limitByMax(it, config.referrerPhoneMax) },
                    label = "推荐人电话",
                    placeholder = "请输入推荐人电话",
                    isRequired = config.referrerPhone == 1,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    enabled = enabled,
                    readOnly = !enabled
                )
            }

            // 证明材料上传（document 非0时显示，为1时必填）
            if (config.document != 0) {
                FileUploadSection(
                    title = "证明资料",
                    selectedFiles = documentUris,
                    onAddFile = { documentPickerLauncher.launch("*/*") },
                    onFilesChange = { documentUris = it },
                    maxFiles = 5,
                    enabled = enabled
                )
            }
            
            // The submit button below is enabled only when isForm is 1 and no submission is
            // running, so a second tap cannot start another submit. Other isForm values besides 2
            // leave the fields editable but the button disabled. The month is passed to submit as
            // it is and is not checked by validateForm.
            Spacer(modifier = Modifier.height(8.dp))
            
            // 提交按钮（isForm==1才可用）
            CustomButton(
                text = if (uiState.isSubmitting) "提交中..." else "确认提交",
                onClick = {
                    if (validateForm(
                            context,
                            config,
                            name,
                            mobile,
                            guanqu,
                            zhiwu,
                            cardid,
                            address,
                            bankaddr,
                            bankno,
                            referrer,
                            referrerPhone,
                            documentUris
                        )
                    ) {
                        // 提交表单
                        viewModel.submit(
                            context,
                            monthly,
                            name,
                            mobile,
                            guanqu,
                            zhiwu,
                            cardid,
                            address,
                            bankaddr,
                            bankno,
                            referrer,
                            referrerPhone,
                            documentUris
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = (config.isForm == 1) && !uiState.isSubmitting,
                backgroundColor = Color(0xFFFF6B6B),
                disabledBackgroundColor = Color(0xFFE0E0E0)
            )
        }
    }
}

/**
 * Checks the fields in a fixed order and stops at the first failure, showing one error toast and
 * returning false, so the user sees one problem at a time. Only flags equal to 1 are checked;
 * optional fields are sent as typed. A return of true means every required field passed.
 */
internal fun validateForm(
    context: Context,
    config: PovertyConfigData,
    realname: String,
    mobile: String,
    guanqu: String,
    zhiwu: String,
    cardid: String,
    address: String,
    bankaddr: String,
    bankno: String,
    referrer: String,
    referrerPhone: String,
    documentUris: List<Uri>
): Boolean {
    if (config.realname == 1 && realname.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入真实姓名")
        return false
    }
    if (config.mobile == 1 && mobile.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入手机号")
        return false
    }
    // The mobile number must have exactly mobileMax characters, or 11 when it is unset. With 11
    // the pattern is a 1, a digit from 3 to 9 and nine more digits. Other lengths need a 1
    // followed by max-1 digits, so a mobileMax of 8 gives ^1\d{7}$. A max of 1 makes tail 0, which
    // always fails.
    if (config.mobile == 1) {
        val max = config.mobileMax ?: 11
        if (mobile.length != max) {
            ToastUtils.showErrorToast(context, "请输入正确的手机号")
            return false
        }
        val regex = if (max == 11) Regex("^1[3-9]\\d{9}$") else {
            val tail = max - 1
            if (tail > 0) Regex("^1\\d{$tail}$") else {
                ToastUtils.showErrorToast(context, "请输入正确的手机号")
                return false
            }
        }
        if (!regex.matches(mobile)) {
            ToastUtils.showErrorToast(context, "请输入正确的手机号")
            return false
        }
    }
    if (config.guanqu == 1 && guanqu.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入管区")
        return false
    }
    if (config.zhiwu == 1 && zhiwu.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入职务")
        return false
    }
    if (config.cardid == 1 && cardid.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入身份证号")
        return false
    }
    // An ID passes only as 15 digits, or as 17 digits plus a digit, X or x. Its length must also
    // fall in 15..cardidMax, with 18 when unset. A cardidMax of 15 therefore rejects 18-character
    // IDs, and any value under 15 rejects every ID.
    if (config.cardid == 1) {
        val maxLen = config.cardidMax ?: 18
        if (cardid.length in 15..maxLen && cardid.matches(Regex("^(\\d{15}|\\d{17}[\\dXx])$"))) {
            // 身份证号有效
        } else {
            ToastUtils.showErrorToast(context, "请输入正确的身份证号")
            return false
        }
    }
    if (config.address == 1 && address.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入地址")
        return false
    }
    if (config.bankno == 1 && bankno.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入银行卡号")
        return false
    }
    // The card number needs 12 to banknoMax characters (24 when unset), all of them digits. A
    // banknoMax below 12 empties the range and rejects every number.
    if (config.bankno == 1) {
        val maxB = config.banknoMax ?: 24
        if (!(bankno.length in 12..maxB) || !bankno.all { it.isDigit() }) {
            ToastUtils.showErrorToast(context, "请输入正确的银行卡号")
            return false
        }
    }
    if (config.bankaddr == 1 && bankaddr.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入开户银行")
        return false
    }
    if (config.referrer == 1 && referrer.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入推荐人姓名")
        return false
    }
    if (config.referrerPhone == 1 && referrerPhone.isBlank()) {
        ToastUtils.showErrorToast(context, "请输入推荐人电话")
        return false
    }
    // Same rules as the mobile check, with referrerPhoneMax defaulting to 11 and its own error
    // text.
    if (config.referrerPhone == 1) {
        val max = config.referrerPhoneMax ?: 11
        if (referrerPhone.length != max) {
            ToastUtils.showErrorToast(context, "请输入正确的推荐人电话")
            return false
        }
        val regex = if (max == 11) Regex("^1[3-9]\\d{9}$") else {
            val tail = max - 1
            if (tail > 0) Regex("^1\\d{$tail}$") else {
                ToastUtils.showErrorToast(context, "请输入正确的推荐人电话")
                return false
            }
        }
        if (!regex.matches(referrerPhone)) {
            ToastUtils.showErrorToast(context, "请输入正确的推荐人电话")
            return false
        }
    }
    // Required documents need at least one picked Uri; the files themselves are not inspected
    // here.
    if (config.document == 1 && documentUris.isEmpty()) {
        ToastUtils.showErrorToast(context, "请上传至少一份证明资料")
        return false
    }
    return true
}

// 按配置的最大长度截断输入，max 为空或不大于0时不限制
internal fun limitByMax(text: String, max: Int?): String =
    if (max != null && max > 0) text.take(max) else text
