package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.data.model.BonusConfig
import dortalia.apps.bitcoinminer.data.model.Transaction
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

// Helpers that format a USDT amount and read or write Compose state values used by the screen.

private fun getMoneyText(amount: Float): String {
    // Uses the default locale, so the separator may be a comma; rounds to two places, e.g.
    // 12.3456f gives "12.35 USDT".
    return "${String.format("%.2f", amount)} USDT"
}

/**
 * Reading value during composition subscribes the caller, so it recomposes when the flag changes.
 */
private fun readFlag67(ref: MutableState<Boolean>): Boolean = ref.value

/**
 * Internal, unlike its neighbours, so other files in the module can set this flag; the write
 * recomposes readers.
 */
internal fun writeFlag68(ref: MutableState<Boolean>, value: Boolean) { ref.value = value }

private fun readFlag70(ref: MutableState<Boolean>): Boolean = ref.value

private fun writeFlag71(ref: MutableState<Boolean>, value: Boolean) { ref.value = value }

private fun readFloat84(ref: MutableState<Float>): Float = ref.value

private fun writeFloat85(ref: MutableState<Float>, value: Float) { ref.value = value }

/**
 * Null passes through unchanged; callers must handle a missing value.
 */
private fun readFloat1(ref: State<Float?>): Float? = ref.value

private fun readFloat2(ref: State<Float?>): Float? = ref.value

private fun readBoolean3(ref: State<Boolean?>): Boolean? = ref.value

private fun readLong4(ref: State<Long?>): Long? = ref.value

private fun readBonusConfig5(ref: State<BonusConfig>): BonusConfig = ref.value

internal fun readString6(ref: State<String>): String = ref.value

private fun readTransactions7(ref: State<List<Transaction>>): List<Transaction> = ref.value

private fun readFloat22(ref: State<Float>): Float = ref.value

private fun readFloat26(ref: State<Float>): Float = ref.value

private fun readColor28(ref: State<Color>): Color = ref.value

private fun readColor29(ref: State<Color>): Color = ref.value

private fun readFloat30(ref: State<Float>): Float = ref.value

private fun readFloat41(ref: State<Float>): Float = ref.value

private fun readFloat51(ref: State<Float>): Float = ref.value

private fun readColor72(ref: State<Color>): Color = ref.value

private fun readColor73(ref: State<Color>): Color = ref.value

private fun readColor74(ref: State<Color>): Color = ref.value

private fun readColor75(ref: State<Color>): Color = ref.value

private fun readColor76(ref: State<Color>): Color = ref.value

private fun readFloat77(ref: State<Float>): Float = ref.value

private fun readFloat86(ref: State<Float>): Float = ref.value
