package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.R
import dortalia.apps.bitcoinminer.ui.theme.BGWhite
import dortalia.apps.bitcoinminer.ui.theme.DarkBG
import dortalia.apps.bitcoinminer.ui.theme.GradientBG1
import dortalia.apps.bitcoinminer.ui.theme.GradientBG2
import dortalia.apps.bitcoinminer.ui.theme.NovaFamily
import dortalia.apps.bitcoinminer.ui.theme.TextBG
import dortalia.apps.bitcoinminer.ui.theme.TextLight
import dortalia.apps.bitcoinminer.ui.theme.Violet
import dortalia.apps.bitcoinminer.viewmodel.WithdrawalViewModel
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun WithdrawalScreen(
    navController: NavController,
    viewModel: WithdrawalViewModel,
    onLaunch: () -> Unit,
) {
    // The constant key runs onLaunch once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(true) {
        onLaunch()
    }

    val balanceBtc by viewModel.balanceBTC.observeAsState()
    val percent by viewModel.endPercentage.observeAsState()
    val canWithdraw by viewModel.canWithdraw.observeAsState()
    val estimatedTime by viewModel.estimatedTime.observeAsState()

    val config by viewModel.config.observeAsState()
    val partnerUrl by viewModel.partnerUrl.observeAsState()
    val uriHandler = LocalUriHandler.current

    val gradient = Brush.linearGradient(
        colors = listOf(
            GradientBG1,
            GradientBG2
        )
    )

    val transactionList by viewModel.transactionList.observeAsState()
    // The MutableState itself is handed to TransactionHistory rather than its value. It is
    // remembered, so it goes back to false whenever the screen leaves and re-enters composition.
    var hasShownFirstWithdrawal = remember { mutableStateOf(false) }

    var balanceColor by remember { mutableStateOf(Violet) }
    var plusBalanceColor by remember { mutableStateOf(Color.Transparent) }
    var balanceFontSize by remember { mutableStateOf(24f) }

    // Briefly highlight the balance whenever it changes
    LaunchedEffect(balanceBtc) {
        // This also runs on first composition. Each new balance cancels the pending delay, so
        // rapid changes keep the highlight on until 600 ms after the last one.
        balanceColor = TextBG
        plusBalanceColor = TextBG
        balanceFontSize = 26f
        delay(600L)
        balanceColor = Violet
        plusBalanceColor = Color.Transparent
        balanceFontSize = 24f
    }

    // Padding is animated as a plain Float, here in dp, over 200 ms. Both the pulse loop and the
    // click handler drive it between 0 and 12.
    var paddingValues by remember { mutableStateOf(0f) }
    val paddingAnim by animateFloatAsState(
        targetValue = paddingValues,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    )

    var paddingFontValues by remember { mutableStateOf(0f) }
    val paddingFontAnim by animateFloatAsState(
        targetValue = paddingFontValues,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    )

    // Pulse the withdrawal button for as long as a withdrawal is possible
    LaunchedEffect(canWithdraw) {
        // canWithdraw must already hold a value, because the !! throws on null. A change of
        // canWithdraw cancels this loop and restarts the effect, so the pulse stops as soon as the
        // value turns false. One cycle lasts 1200 ms, and each 600 ms half is longer than the 200
        // ms padding tween, so each swing completes.
        while (canWithdraw!!) {
            paddingValues = 12f
            paddingFontValues = 4f
            delay(600L)

            paddingValues = 0f
            paddingFontValues = 0f
            delay(600L)
        }
    }

    // The 300 ms colour and size tweens finish inside the 600 ms hold, so the highlight fully
    // reaches TextBG and 26 before it reverts.
    val balanceColorAnim by animateColorAsState(
        targetValue = balanceColor,
        animationSpec = tween(300)
    )
    val plusBalanceColorAnim by animateColorAsState(
        targetValue = plusBalanceColor,
        animationSpec = tween(300)
    )
    val fontSizeAnim by animateFloatAsState(
        targetValue = balanceFontSize,
        animationSpec = tween(300)
    )

    fun getTextBoost(value: Float?, boost: Int): String {
        return buildString {
            append("+ ")
            if (value == 0f) append(boost) else append(value!!.toInt())
            append("%")
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(gradient)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = 32.dp, bottom = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    val interactionSource = remember { MutableInteractionSource() }
                    Row(
                        modifier = Modifier
                            .clickable(
                                indication = null,
                                interactionSource = interactionSource,
                            ) {
                                navController.popBackStack()
                            },
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ep_arrow_up_bold_reversed),
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            contentScale = ContentScale.FillWidth
                        )

                        Text(
                            text = "Back to Mining",
                            color = BGWhite,
                            fontSize = 20.sp
                        )
                    }

                    Text(
                        text = if (canWithdraw!!) "You can make withdrawal" else "You need to reach 100%",
                        color = BGWhite,
                        fontSize = 18.sp
                    )
                }

                Image(
                    painter = painterResource(R.drawable.wallet),
                    contentDescription = ""
                )
            }

            Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                Column(
                    modifier = Modifier
                        .background(
                            color = DarkBG,
                            shape = RoundedCornerShape(16.dp)
                        )
                        .align(Alignment.Center)
                        .padding(bottom = 8.dp)
                        .padding(horizontal = 16.dp, vertical = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(20.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .fillMaxWidth()
                        ) {
                            Text(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally),
                                text = "Your Balance",
                                color = TextBG,
                                fontSize = 18.sp,
                                fontFamily = NovaFamily
                            )
                        }
                    }

                    Row(
                        modifier = Modifier
                            .height(64.dp)
                            .align(Alignment.CenterHorizontally),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "+",
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            color = plusBalanceColorAnim,
                            fontSize = fontSizeAnim.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = NovaFamily,
                        )

                        Text(
                            text = getBalanceText(balanceBtc ?: 0f),
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            color = balanceColorAnim,
                            fontSize = fontSizeAnim.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = NovaFamily,
                            textAlign = TextAlign.End
                        )
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Text(
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally),
                            text = if (canWithdraw!!) "You can make withdrawal" else "${formatClockEstimatedTime(estimatedTime)} left before withdrawal",
                            color = TextBG,
                            fontSize = 16.sp,
                            fontFamily = NovaFamily
                        )

                        var btnScale by remember { mutableStateOf(1f) }
                        val scale by animateFloatAsState(
                            targetValue = btnScale,
                            animationSpec = tween(300)
                        )

                        Box(
                            modifier = Modifier
                                .width(300.dp)
                                .height(48.dp)
                                .align(Alignment.CenterHorizontally),
                        ) {
                            val interactionSource = remember { MutableInteractionSource() }
                            Row(
                                modifier = Modifier
                                    .padding(paddingAnim.dp)
                                    .clickable(
                                        indication = null,
                                        interactionSource = interactionSource,
                                    ) {
                                        // MainScope is not tied to this composition, so the
                                        // coroutine is not cancelled if the screen leaves. It also
                                        // writes the same padding state as the pulse loop, so the
                                        // two can interleave while canWithdraw is true.
                                        MainScope().launch {
                                            paddingValues = 12f
                                            paddingFontValues = 4f
                                            delay(200L)
                                            paddingValues = 0f
                                            paddingFontValues = 0f
                                            // withdraw runs only after the 200 ms press shrink has
                                            // been reset. The flag below is set after that call
                                            // returns.
                                            viewModel.withdraw()
                                            hasShownFirstWithdrawal.value = true
                                        }
                                    }
                                    .align(Alignment.Center)
                                    .paint(
                                        painter = painterResource(R.drawable.button_bg_active),
                                        contentScale = ContentScale.FillWidth
                                    )
                                    .width(300.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top,
                            ) {

                                Text(
                                    modifier = Modifier
                                        .align(Alignment.CenterVertically),
                                    text = "Withdrawal",
                                    color = TextLight,
                                    fontSize = (20 - paddingFontAnim).sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }

            var adScale by remember { mutableStateOf(1f) }
            val adScaleAnim by animateFloatAsState(
                targetValue = adScale,
                animationSpec = tween(300)
            )

            Box {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = config!!.partnerName.uppercase(Locale.getDefault()),
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.CenterHorizontally),
                        color = BGWhite,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )

                    Box(
                        modifier = Modifier.fillMaxWidth(0.5f)
                    ) {
                        val interactionSource = remember { MutableInteractionSource() }
                        Image(
                            painter = painterResource(R.drawable.google_play_ad),
                            contentDescription = "",
                            modifier = Modifier
                                .fillMaxWidth(adScaleAnim)
                                .align(Alignment.Center)
                                .clickable(
                                    indication = null,
                                    interactionSource = interactionSource,
                                ) {
                                    // The URI opens only after the 300 ms shrink-and-restore. If
                                    // partnerUrl is null, the image still animates but nothing
                                    // opens.
                                    MainScope().launch {
                                        adScale = 0.9f
                                        delay(300L)
                                        adScale = 1f
                                        partnerUrl?.let { uriHandler.openUri(it) }
                                    }
                                },
                            contentScale = ContentScale.FillWidth
                        )
                    }
                }
            }
        }

        // This callback only shows the toast. Whatever else a tap on a transaction does is left to
        // TransactionHistory.
        TransactionHistory(
            hasShownFirstWithdrawal = hasShownFirstWithdrawal,
            list = transactionList,
            onClick = { viewModel.showToast("Code copied!") }
        )
    }
}
