/*
 * Draws a circular percentage badge: a 70 dp bordered disc painted with a drawable, a violet pie
 * sector over the part not yet done, a 48 dp dark disc that hides the sector's center, and a
 * centered label. Children of the Box are drawn in order, so later ones sit on top of earlier
 * ones.
 */
package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.R
import dortalia.apps.bitcoinminer.ui.theme.BGWhite
import dortalia.apps.bitcoinminer.ui.theme.Violet
import dortalia.apps.bitcoinminer.ui.theme.violetBlack
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CircleProgressBar(progress: Float?, modifier: Modifier = Modifier) {
    val gradient = Brush.radialGradient(
        colors = listOf(Color(0xFF6200EE), Color(0xFF3700B3)),
        center = Offset.Zero,
        radius = Float.POSITIVE_INFINITY
    )
    // Progress is read as a fraction from 0 to 1 and must not be null, so 0.25 gives 90 degrees.
    val sweepAngle = 360 * progress!!
    // Keyed on sweepAngle, so the draw lambda is rebuilt only when progress changes.
    val drawScope: DrawScope.() -> Unit = remember(sweepAngle) {
        {
            // Starts at twelve o'clock and sweeps clockwise over the remainder, so at 0.25 the
            // violet covers 270 degrees and the first quarter shows the background.
            drawArc(
                color = Violet,
                startAngle = -90f,
                sweepAngle = 360 - sweepAngle,
                useCenter = true,
                size = Size(size.width, size.height)
            )
        }
    }
    Box(
        modifier = modifier
            .size(70.dp)
            .border(2.dp, Violet, shape = CircleShape)
            .paint(painterResource(id = R.drawable.radial_background), contentScale = ContentScale.FillHeight),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(70.dp), onDraw = drawScope)
        // Covers the center of the sector so that only an outer ring of the arc stays visible.
        Box(
            modifier = Modifier
                .size(48.dp) // Larghezza e altezza uguali per mantenere la forma del cerchio
                .background(violetBlack, shape = CircleShape)
        )
        // The percentage is truncated toward zero, so 0.999 shows 99%.
        Text(
            text = "${(progress * 100).toInt()}%",
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BGWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        )
    }
}
