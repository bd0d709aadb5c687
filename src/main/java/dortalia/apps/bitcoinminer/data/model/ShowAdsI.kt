/*
 * Toast callback that MainActivity implements, so view models can show toasts without the activity
 * type.
 */
package dortalia.apps.bitcoinminer.data.model

import android.content.Context

interface ShowAdsI {
    fun showCustomToast(context: Context, text: String, duration: Int)
}
