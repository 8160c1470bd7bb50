package com.velnoro.wysh.ui.screens.poverty

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.velnoro.wysh.data.model.PovertyConfigData

/**
 * Click handler that validates the form and submits only if every check passes.
 */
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
        // States are read at click time, so validation and submission see the same current input.
        val isValid = validateForm(
            context,
            config(config),
            realname(realname),
            mobile(mobile),
            guanqu(guanqu),
            zhiwu(zhiwu),
            cardid(cardid),
            address(address),
            bankaddr(bankaddr),
            bankno(bankno),
            referrer(referrer),
            referrerPhone(referrerPhone),
            selectedDocumentUris(selectedDocumentUris)
        )
        // On failure nothing is submitted. Monthly is not passed to validateForm but is still
        // submitted.
        if (!isValid) return

        viewModel.submit(
            context = context,
            realname = realname(realname),
            mobile = mobile(mobile),
            guanqu = guanqu(guanqu),
            zhiwu = zhiwu(zhiwu),
            cardid = cardid(cardid),
            address = address(address),
            bankaddr = bankaddr(bankaddr),
            bankno = bankno(bankno),
            referrerName = referrer(referrer),
            referrerPhone = referrerPhone(referrerPhone),
            monthly = monthly(monthly),
            documentUris = selectedDocumentUris(selectedDocumentUris)
        )
    }

}
