package com.velnoro.wysh.ui.screens.task

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

fun ImagePickerLaunchAction(imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>): () -> Unit {
    return { imagePickerLauncher.launch("image/*") }
}
