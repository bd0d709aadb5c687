/*
 * Shrinks the partner image to 80% for 300 ms, restores it, then opens the partner link.
 */
package dortalia.apps.bitcoinminer.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.delay

suspend fun withdrawalScreenOpenPartner(
    uriHandler: UriHandler,
    imageSize: MutableState<Float>,
    partnerUrl: State<String?>
) {
    imageSize.value = 0.8f // riduce l'immagine
    delay(300L)
    imageSize.value = 1f
    // Throws if partnerUrl holds null.
    uriHandler.openUri(partnerUrl.value!!)
}
