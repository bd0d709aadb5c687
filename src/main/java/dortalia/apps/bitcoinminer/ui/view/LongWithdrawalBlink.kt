/*
 * Sets the flag false and, 500 ms later, true again, giving one short blink.
 */
package dortalia.apps.bitcoinminer.ui.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun longWithdrawalBlink(isTheLastOne: MutableState<Boolean>) {

    isTheLastOne.value = false
    delay(500L)
    isTheLastOne.value = true
}
