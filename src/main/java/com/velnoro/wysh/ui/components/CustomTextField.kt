/*
 * Thin wrapper over OutlinedTextField that the caller drives entirely through value and
 * onValueChange; enabled and readOnly pass straight through.
 */
package com.velnoro.wysh.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 带标签的输入框，必填项标签后加 *
 */
@Composable
fun CustomTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String = "",
    isRequired: Boolean = false,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The field is always one line and full width, because fillMaxWidth is added after the
    // caller's modifier. An empty placeholder still renders an empty Text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(if (isRequired) "$label *" else label) },
        placeholder = { Text(placeholder) },
        keyboardOptions = keyboardOptions,
        enabled = enabled,
        readOnly = readOnly,
        singleLine = true,
        modifier = modifier.fillMaxWidth()
    )
}
