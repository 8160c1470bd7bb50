/*
 * Submit handler for the application form. It reads each field's state at click time and runs
 * validateForm over those values. Only if that returns true does it pass the same values, plus
 * monthly, to viewModel.submit. Because the values are read inside invoke, one instance can be
 * created once and still see every later edit.
 */
package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.PovertyConfigData

internal class ValidateAndSubmitAction(
    val context: Context,
    val viewModel: PovertyViewModel,
    val config: MutableState<PovertyConfigData?>,
    val realname: MutableState<String>,
    val mobile: MutableState<String>,
    val guanqu: MutableState<String>,
    val zhiwu: MutableState<String>,
    val cardid: MutableState<String>,
    val address: MutableState<String>,
    val bankaddr: MutableState<String>,
    val bankno: MutableState<String>,
    val referrer: MutableState<String>,
    val referrerPhone: MutableState<String>,
    val selectedDocumentUris: MutableState<List<Uri>>,
    val monthly: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // A null config is replaced by a default PovertyConfigData so validation still runs.
        // monthly is not part of this check.
        val isValid = validateForm(
            context,
            config.value ?: PovertyConfigData(),
            realname.value,
            mobile.value,
            guanqu.value,
            zhiwu.value,
            cardid.value,
            address.value,
            bankaddr.value,
            bankno.value,
            referrer.value,
            referrerPhone.value,
            selectedDocumentUris.value
        )
        // A false result stops here, and nothing is submitted.
        if (!isValid) return

        // referrer is passed as referrerName, and monthly is sent unvalidated, exactly as it
        // currently stands.
        viewModel.submit(
            context = context,
            realname = realname.value,
            mobile = mobile.value,
            guanqu = guanqu.value,
            zhiwu = zhiwu.value,
            cardid = cardid.value,
            address = address.value,
            bankaddr = bankaddr.value,
            bankno = bankno.value,
            referrerName = referrer.value,
            referrerPhone = referrerPhone.value,
            monthly = monthly.value,
            documentUris = selectedDocumentUris.value
        )
    }

}
