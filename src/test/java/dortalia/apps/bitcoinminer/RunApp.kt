/*
 * A launcher rather than a check: the test has no assertions and only writes a screenshot of the
 * first screen.
 */
package dortalia.apps.bitcoinminer

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric, its host here, against the promo-code server that the system
 * property promo.server names, and saves the screen it shows to target/screenshots/app.png.
 * Run: mvn -B test -Dtest=RunApp [-Dpromo.server=http://127.0.0.1:8080/]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class RunApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun run() {
        // The path is relative to the working directory; mkdirs creates target/screenshots if it
        // is missing.
        val out = File("target/screenshots/app.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use {
            // PNG is lossless, so the quality value of 100 is ignored. At xhdpi, 360x800dp gives a
            // 720x1600 pixel image.
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Saved ${out.absolutePath}")
    }
}
