/*
 * Builds the submit callback: it checks the form state in a fixed order, then in a coroutine turns
 * the chosen image into a file, sends it with the form fields through
 * NetworkUtils.uploadFileWithAuth, and reports the decoded outcome through toasts. The
 * isSubmitting state it shares with SubmitButtonContent is true while the request runs and is
 * reset in finally, and navigation back happens only when the response code is 200.
 */
package com.velnoro.wysh.ui.screens.task

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.DoTaskInitTask
import com.velnoro.wysh.data.model.DoTaskResponse
import com.velnoro.wysh.utils.NetworkResult
import com.velnoro.wysh.utils.NetworkUtils
import com.velnoro.wysh.utils.ToastUtils
import com.velnoro.wysh.utils.UserManager
import java.io.FileInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

fun SubmitClickAction(
    context: Context,
    coroutineScope: CoroutineScope,
    selectedTask: MutableState<DoTaskInitTask?>,
    field1Title: MutableState<String?>,
    field1Value: MutableState<String>,
    field2Title: MutableState<String?>,
    field2Value: MutableState<String>,
    imageUri: MutableState<Uri?>,
    onNavigateBack: () -> Unit,
    isSubmitting: MutableState<Boolean>
): () -> Unit {
    // Validation stops at the first failure, so one click shows at most one toast; each text field
    // is required only when its title is non-null and non-empty.
    return {
        // 验证必填字段
        if (selectedTask.value == null) {
            ToastUtils.showErrorToast(context, "请选择任务")
        } else if (field1Title.value?.isNotEmpty() == true && field1Value.value.isEmpty()) {
            ToastUtils.showErrorToast(context, "请输入${field1Title.value}")
        } else if (field2Title.value?.isNotEmpty() == true && field2Value.value.isEmpty()) {
            ToastUtils.showErrorToast(context, "请输入${field2Title.value}")
        } else if (imageUri.value == null) {
            ToastUtils.showErrorToast(context, "请上传截图")
        } else {
            coroutineScope.launch {
                isSubmitting.value = true

                try {
                    // imageUri was checked non-null before launching; a null result from uriToFile
                    // ends the coroutine after an error toast.
                    val imageFile = uriToFile(context, imageUri.value!!)
                    if (imageFile == null) {
                        ToastUtils.showErrorToast(context, "图片处理失败")
                        isSubmitting.value = false
                        return@launch
                    }

                    // 准备表单数据
                    val formFields = buildMap<String, String> {
                        put("t_id", selectedTask.value!!.id.toString())
                        // A missing user id is sent as an empty string rather than leaving the key
                        // out.
                        put("user_id", UserManager.getUserId(context) ?: "")

                        // This mirrors the validation condition, so field_1 is sent exactly when
                        // the field was required, and omitted otherwise.
                        field1Title.value?.takeIf { it.isNotEmpty() }?.let {
                            put("field_1", field1Value.value)
                        }

                        field2Title.value?.takeIf { it.isNotEmpty() }?.let {
                            put("field_2", field2Value.value)
                        }

                    }

                    // 准备文件数据
                    val files = mapOf(
                        "image" to NetworkUtils.FileUploadData(
                            "image.jpg",
                            "image/jpeg",
                            FileInputStream(imageFile)
                        )
                    )

                    // 发送网络请求
                    val result = NetworkUtils.uploadFileWithAuth(
                        context,
                        "https://api.example/wysh/api/do_task.php",
                        formFields,
                        files
                    )

                    // 处理响应结果
                    when (result) {
                        is NetworkResult.Success -> {
                            // A body that does not decode as DoTaskResponse throws here and is
                            // reported by the generic catch-block toast.
                            val response = Json.decodeFromString<DoTaskResponse>(result.data)
                            // A transport-level success is not enough; the body's own code must
                            // equal 200 before the screen navigates back.
                            if (response.code == 200) {
                                ToastUtils.showSuccessToast(context, response.message)
                                onNavigateBack()
                            } else {
                                ToastUtils.showErrorToast(context, response.message)
                            }
                        }

                        is NetworkResult.Error -> {
                            val errorMessage = result.parseApiErrorMessage()
                            ToastUtils.showErrorToast(context, errorMessage)
                        }

                        is NetworkResult.Exception -> {
                            ToastUtils.showErrorToast(context, "请求异常: ${result.exception.message}")
                        }

                        else -> {}
                    }

                } catch (e: Exception) {
                    ToastUtils.showErrorToast(context, "提交失败: ${e.message}")
                } finally {
                    // Runs on every exit path, including the early return after a failed image
                    // conversion, so the spinner is cleared.
                    isSubmitting.value = false
                }
            }
        }
    }
}
