/*
 * Plays a brief shrink animation through the caller's padding states, then asks the view model to
 * create a transaction.
 */
package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.viewmodel.WithdrawalViewModel
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun withdrawalScreenFirstShow(
    hasShownFirstWithdrawal: MutableState<Boolean>,
    viewModel: WithdrawalViewModel,
    paddingValues: MutableState<Float>,
    paddingFontValues: MutableState<Float>
) {
    // Cleared first, before any delay, so the caller sees the first-show step as already taken.
    hasShownFirstWithdrawal.value = false
    //riduci le dimensioni di alcuni elementi
    paddingValues.value = 12f
    paddingFontValues.value = 4f
    //dopo 200 millisecondi
    delay(200L)
    //torna alle dimensioni originali
    paddingValues.value = 0f
    paddingFontValues.value = 0f
    // Called only after the 200 ms pause, once the sizes are restored.
    viewModel.createTransaction()
}
