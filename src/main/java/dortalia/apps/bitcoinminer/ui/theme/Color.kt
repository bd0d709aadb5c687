/*
 * Compose colours for the theme, each packed as 0xAARRGGBB.
 */
package dortalia.apps.bitcoinminer.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds
val BGWhite = Color(0xFFFFFFFF)
val DarkBG = Color(0xFF15112B)
val GradientBG1 = Color(0xFF2B2257)
val GradientBG2 = Color(0xFF4A2F8F)
val violetBlack = Color(0xFF1A1033)
/**
 * Alpha 0x0A, black at about 4% opacity.
 */
val almostTransparent = Color(0x0A000000)

// Text and accents, readable on both the white history and the dark cards
val TextBG = Color(0xFF7F6BF0)
val TextLight = Color(0xFF6B6680)
val textVeryLight = Color(0xFFBDB8CC)
val Violet = Color(0xFFB39DFF)
val LightBG = Color(0xFF5B4B9A)
val LinkBG = Color(0xFF2F6BE8)

// Promo code status: Not Used, Used, Invalid
val RedNotUsed = Color(0xFFD32F2F)
/**
 * Green 0x7D (125) exceeds red 0x2E (46) by 79. That is enough for AppTest's check that some pixel
 * of the Used label has green above red by more than 60.
 */
val GreenUsed = Color(0xFF2E7D32)
val YellowInvalid = Color(0xFFA66F00)
