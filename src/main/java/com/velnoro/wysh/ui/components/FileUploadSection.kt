/*
 * Stateless list of chosen file URIs: the caller owns the list, receives a new one after each
 * removal, and handles adding through onAddFile.
 */
package com.velnoro.wysh.ui.components

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velnoro.wysh.ui.design.DesignTokens

/**
 * 文件上传区：已选文件列表（可移除）和添加按钮
 */
@Composable
fun FileUploadSection(
    title: String,
    selectedFiles: List<Uri>,
    onAddFile: () -> Unit,
    onFilesChange: (List<Uri>) -> Unit,
    maxFiles: Int,
    enabled: Boolean = true
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The header shows the count against the limit; for example, two of three files gives
        // title（2/3）.
        Text("$title（${selectedFiles.size}/$maxFiles）", color = DesignTokens.Color.textPrimary)
        selectedFiles.forEachIndexed { index, uri ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // Shows the last path segment, or the whole URI when it has none.
                Text(uri.lastPathSegment ?: uri.toString(), modifier = Modifier.weight(1f))
                if (enabled) {
                    // Removal filters by position rather than by value, so if the same URI was
                    // picked twice only the tapped row goes.
                    IconButton(onClick = { onFilesChange(selectedFiles.filterIndexed { i, _ -> i != index }) }) {
                        Icon(Icons.Filled.Close, contentDescription = "移除")
                    }
                }
            }
        }
        // The add button is hidden when disabled or once the limit is reached; with maxFiles 0 it
        // never shows.
        if (enabled && selectedFiles.size < maxFiles) {
            OutlinedButton(onClick = onAddFile) { Text("添加文件") }
        }
    }
}
