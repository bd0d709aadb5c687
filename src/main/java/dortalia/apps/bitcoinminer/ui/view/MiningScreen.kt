/*
 * Draws the mining tab: a progress ring for the share mined, with the balance below it, over a
 * purple gradient. It reads the repository's LiveData through the view model, so it recomposes on
 * every one-second tick.
 */
package dortalia.apps.bitcoinminer.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dortalia.apps.bitcoinminer.ui.theme.BGWhite
import dortalia.apps.bitcoinminer.ui.theme.GradientBG1
import dortalia.apps.bitcoinminer.ui.theme.GradientBG2
import dortalia.apps.bitcoinminer.ui.theme.NovaFamily
import dortalia.apps.bitcoinminer.viewmodel.MainViewModel

@Composable
fun MiningScreen(viewModel: MainViewModel) {
    // observeAsState starts from the LiveData's current value. The repository sets that value in
    // its constructor, so it is present on first draw.
    val percent by viewModel.repository.endPercentageForWithdrawal.observeAsState()
    val balanceBtc by viewModel.repository.balanceBTC.observeAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.linearGradient(listOf(GradientBG1, GradientBG2))),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically)
    ) {
        CircleProgressBar(percent)
        // A null balance shows as zero. AppTest expects 0.00 USDT at the start and 114.37 USDT at
        // the sum.
        Text(text = getBalanceText(balanceBtc ?: 0f), color = BGWhite, fontSize = 24.sp, fontFamily = NovaFamily)
    }
}
