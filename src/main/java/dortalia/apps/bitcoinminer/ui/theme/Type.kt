/*
 * Font family built from the single nova resource and used for the balance text.
 */
package dortalia.apps.bitcoinminer.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import dortalia.apps.bitcoinminer.R

val NovaFamily = FontFamily(Font(R.font.nova))
