/*
 * Builds the withdrawal screen in Jetpack Compose: a header with back navigation, a balance card
 * with a pulsing withdrawal button, a partner banner, and a list of past withdrawals with copyable
 * codes. WithdrawalScreen observes the view model's LiveData fields as Compose state and passes
 * the transaction list to TransactionHistory, which draws one LongWithdrawal row per entry.
 * WithdrawalScreen creates one MutableState<Boolean> that the withdrawal tap and every row share,
 * and once it is set no row starts the highlight blink again. Plain state values drive the
 * animations: LaunchedEffect loops or tap coroutines flip them, and animate*AsState smooths each
 * change, while the small helpers at the end only read or write those state holders.
 */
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
import androidx.compose.runtime.rememberCoroutineScope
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
import dortalia.apps.bitcoinminer.data.model.Transaction
import dortalia.apps.bitcoinminer.ui.theme.GreenUsed
import dortalia.apps.bitcoinminer.ui.theme.LightBG
import dortalia.apps.bitcoinminer.ui.theme.LinkBG
import dortalia.apps.bitcoinminer.ui.theme.RedNotUsed
import dortalia.apps.bitcoinminer.ui.theme.YellowInvalid
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.style.TextOverflow
import android.util.Log
import dortalia.apps.bitcoinminer.ui.theme.almostTransparent
import dortalia.apps.bitcoinminer.ui.theme.textVeryLight
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.runtime.State

/**
 * Screen entry point. Each LiveData read below uses observeAsState with no initial value, so each
 * one is null until the view model emits. The balance falls back to 0 and the countdown to no time
 * left, while canWithdraw and config are dereferenced with !! and so expect a value by the first
 * composition.
 */
@Composable
fun WithdrawalScreen(
    navController: NavController,
    viewModel: WithdrawalViewModel,
    onLaunch: () -> Unit,
) {
    // Keyed on a constant, so onLaunch runs once when the screen enters composition, and again
    // only if it leaves and comes back, never on a plain recomposition.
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
    // Taps' coroutines end when the screen leaves.
    val scope = rememberCoroutineScope()

    // Diagonal gradient from GradientBG1 to GradientBG2; with no start or end given, it spans the
    // whole drawn area of the outer column.
    val gradient = Brush.linearGradient(
        colors = listOf(
            GradientBG1,
            GradientBG2
        )
    )

    val transactionList by viewModel.transactionList.observeAsState()
    // Kept as the MutableState object itself rather than a delegated value, so the same holder can
    // be written by the withdrawal tap here and read and written inside every LongWithdrawal row.
    // No code in this file sets it back to false.
    var hasShownFirstWithdrawal = remember { mutableStateOf(false) }

    var balanceColor by remember { mutableStateOf(Violet) }
    var plusBalanceColor by remember { mutableStateOf(Color.Transparent) }
    // Resting style of the balance; the effect below swaps in the highlight values and restores
    // these after 600 ms.
    var balanceFontSize by remember { mutableStateOf(24f) }

    // Briefly highlight the balance whenever it changes
    LaunchedEffect(balanceBtc) {
        // Because the effect is keyed on balanceBtc, it also runs on the first composition. A
        // change that arrives during the 600 ms wait cancels the running pass and starts a new
        // one, so the balance returns to Violet 600 ms after the last change.
        balanceColor = TextBG
        plusBalanceColor = TextBG
        balanceFontSize = 26f
        delay(600L)
        balanceColor = Violet
        plusBalanceColor = Color.Transparent
        balanceFontSize = 24f
    }

    // Padding in dp around the withdrawal button; the 200 ms tween turns each jump between 0 and
    // 12 into a smooth shrink and grow.
    var paddingValues by remember { mutableStateOf(0f) }
    val paddingAnim by animateFloatAsState(
        targetValue = paddingValues,
        animationSpec = tween(
            durationMillis = 200,
            easing = FastOutSlowInEasing
        )
    )

    // Amount taken off the button's 20 sp label, so a value of 4f shows 16 sp text while the
    // button is shrunk.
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
        // One pulse cycle lasts 1200 ms: 600 ms at padding 12 and font offset 4, then 600 ms at 0.
        // When canWithdraw changes, the effect restarts with the new value, so the loop keeps
        // running only while it is true.
        while (canWithdraw!!) {
            paddingValues = 12f
            paddingFontValues = 4f
            delay(600L)

            paddingValues = 0f
            paddingFontValues = 0f
            delay(600L)
        }
    }

    // These three animations use 300 ms tweens, longer than the 200 ms button animations, so the
    // balance colour and size are still moving for half of each 600 ms highlight.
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

    // Builds a percentage label. A value of exactly 0 shows the fallback boost, and any other
    // value is truncated toward zero, so (12.7f, 5) gives "+ 12%" and (0f, 5) gives "+ 5%".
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
                    // The whole row is the back tap target. indication = null means no ripple is
                    // shown, and popBackStack returns to the previous destination.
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
                        // The plus sign shares the balance's font size animation and is
                        // transparent at rest, so it shows only during the highlight.
                        Text(
                            text = "+",
                            modifier = Modifier
                                .align(Alignment.CenterVertically),
                            color = plusBalanceColorAnim,
                            fontSize = fontSizeAnim.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = NovaFamily,
                        )

                        // A null balance before the first emission is shown as 0.00 USDT.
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
                        // formatClockEstimatedTime reads estimatedTime as milliseconds, so a null
                        // value shows 00:00:00 left.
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
                            // Because padding comes before clickable and paint in this modifier
                            // chain, the pulse shrinks the tap area and the painted button
                            // background together.
                            Row(
                                modifier = Modifier
                                    .padding(paddingAnim.dp)
                                    .clickable(
                                        indication = null,
                                        interactionSource = interactionSource,
                                    ) {
                                        // The coroutine writes the same padding state as the
                                        // pulse loop, so the two can interleave while canWithdraw
                                        // is true.
                                        scope.launch {
                                            // Uses the same values as the pulse's shrunk phase and
                                            // holds them for 200 ms, the length of the padding
                                            // tween, to give press feedback.
                                            paddingValues = 12f
                                            paddingFontValues = 4f
                                            delay(200L)
                                            paddingValues = 0f
                                            paddingFontValues = 0f
                                            // createTransaction runs only after the 200 ms press shrink has
                                            // been reset. The flag below is set after that call
                                            // returns.
                                            viewModel.createTransaction()
                                            // Once this runs, the check in LongWithdrawal fails on
                                            // every later layout pass, so no further row starts
                                            // the blink.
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

            // Width fraction of the banner inside its half-width box; 0.9f during a tap makes the
            // image 45 percent of the column width instead of 50.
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
                    // Uppercased with the default locale, so the result follows the device's
                    // casing rules; config must be non-null here.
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
                                    // The shrink is held for 300 ms, the length of the scale
                                    // tween, before the banner is restored and the link opened. A
                                    // null partnerUrl skips the open, and the coroutine belongs to
                                    // the screen's scope.
                                    scope.launch {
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

        // Drawn after the inner column, so the history panel sits at the bottom of the gradient
        // column; every code copy shows the same toast.
        TransactionHistory(
            hasShownFirstWithdrawal = hasShownFirstWithdrawal,
            list = transactionList,
            onClick = { viewModel.showToast("Code copied!") }
        )
    }
}

/**
 * Draws the white history panel with a header and, when the list is not empty, one LongWithdrawal
 * per transaction in list order. Every row gets 0 as its size, so in LongWithdrawal only the row
 * at index 0 matches index == size.
 */
@Composable
fun TransactionHistory(hasShownFirstWithdrawal: MutableState<Boolean>, list: List<Transaction>?,
                        onClick: () -> Unit) {
    val clipboardManager: ClipboardManager = LocalClipboardManager.current

    val status = listOf("Not Used", "Used", "Invalid")
    val statusColor = listOf(RedNotUsed,
        GreenUsed, YellowInvalid)

    Column (
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .background(
                color = BGWhite,
                shape = RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 16.dp,
                    bottomEnd = 0.dp,
                    bottomStart = 0.dp
                )
            )
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box (
            modifier = Modifier
                .fillMaxWidth()
                .background(color = BGWhite, shape = RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Box (
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.drawable.clock_icon),
                    contentDescription = "",
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.CenterStart)
                )
                Text(
                    text = "History of Transactions",
                    color = TextBG,
                    fontSize = 20.sp,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(start = 16.dp)
                )
            }
        }

        // A null list skips the rows here, but the empty check below dereferences list and so
        // expects it to be non-null.
        if (list != null && list.isNotEmpty()) {
            Column (
                modifier = Modifier.padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The first item is drawn before the loop, and each row receives its list position
                // as its index, so indices run 0 to listSize - 1 in list order.
                val listSize = list.size
                val firstWithdrawal = list[0]
                LongWithdrawal(hasShownFirstWithdrawal, firstWithdrawal,
                    0, 0, { onClick() })

                if (listSize > 1) {
                    // Rows are emitted without keys, so each row's remembered state, such as
                    // isTheLastOne, stays with its position in the loop and not with the
                    // transaction shown there.
                    for (i in 1..<listSize) {
                        val withdrawal = list[i]
                        LongWithdrawal(hasShownFirstWithdrawal, withdrawal,
                            i , 0, { onClick() })
                    }
                }
            }
        }

        // If the transaction history list is empty, show a placeholder text and add space below it
        if (list!!.isEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 80.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                Text(
                    text = "Here will be your withdrawals",
                    color = LightBG,
                    fontSize = 16.sp,
                    modifier = Modifier.align(Alignment.CenterVertically)
                )

            }
            // The 152 dp spacer keeps the white panel tall when there are no rows to fill it.
            Spacer(Modifier.fillMaxWidth().height(152.dp))
        }
        else {
            // Integer division shrinks the bottom gap as the list grows: 1 row gives 100 / 1 + 24
            // = 124 dp, 3 rows give 33 + 24 = 57 dp, and 101 or more rows give 24 dp.
            val size = list.size

            // Add space after the last withdrawal in the transaction history list
            Spacer(Modifier.fillMaxWidth().height((100 / size + 24).dp))
        }

    }
}

/**
 * Shows an address on one line in a fixed 200 dp width. isLight starts false, so LinkBG is used;
 * when that state is true, the text switches to LightBG.
 */
@Composable
fun EmailLink (email: String, index: Int) {
    var isLight by remember { mutableStateOf(false)} // Is the Email clicked

    // Show the Email depending on horizontal spaces, if it doesnt fit in screen - make ellipsis
    Column {
        if (isLight) {
            Text(
                text = email,
                modifier = Modifier.width(200.dp),
                color = LightBG,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        else {
            Text(
                text = email,
                modifier = Modifier.width(200.dp),
                color = LinkBG,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

/**
 * Formats with two decimals in the default locale, so 3.456f gives "3.46 USDT" and the decimal
 * separator follows the device setting.
 */
private fun moneyText(money: Float): String = "${String.format("%.2f",money)} USDT"

/**
 * Draws one withdrawal as three bordered cells: labels, amount with a copyable code, and status.
 * Its colours start visible or fully transparent depending on whether index differs from size, and
 * they animate over 600 ms whenever that flag changes. trans.status picks both the status label
 * and its colour, so it must be 0, 1 or 2.
 */
@Composable
fun LongWithdrawal(
    hasShownFirstWithdrawal: MutableState<Boolean> = mutableStateOf(false),
    trans: Transaction,
    index: Int,
    size: Int,
    onClick: ()->Unit,
) {
    val manager = LocalClipboardManager.current
    val hasWorked = remember { mutableStateOf(false) }
    val listStatus = listOf(RedNotUsed, GreenUsed, YellowInvalid)
    // remember has no key, so this is computed once per row position. With the size of 0 that
    // TransactionHistory passes, the row at index 0 starts false and every other row starts true.
    // The log line also runs only on that first computation.
    val isTheLastOne = remember {
        Log.d("triggered", "index $index size $size")
        mutableStateOf(index != size)}

    val backgroundColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) almostTransparent else almostTransparent,
        animationSpec = tween(600)
    )

    // Status colour by index: 0 is RedNotUsed, 1 is GreenUsed and 2 is YellowInvalid, matching the
    // labels "Not Used", "Used" and "Invalid" below.
    val statusColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) listStatus[trans.status] else almostTransparent,
        animationSpec = tween(600)
    )
    val highlightColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) textVeryLight else almostTransparent,
        animationSpec = tween(600)
    )
    val txtColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) TextBG else almostTransparent,
        animationSpec = tween(600)
    )
    val txtMutedColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) TextLight else almostTransparent,
        animationSpec = tween(600)
    )
    // The copy icon's alpha goes between 0 and 1 on the same 600 ms timing as the colours.
    val txtIconAlpha = animateFloatAsState(
        targetValue = if (isActive(isTheLastOne)) 1f else 0f,
        animationSpec = tween(600)
    )
    // Runs once when the row enters composition and writes false to hasWorked.
    LaunchedEffect(Unit) {
        setHasWorked(hasWorked,false)
    }
    // Hard colour stop: highlight colour on the left, status colour on the right
    val gradientColorHighlight = listOf(
        0f to highlightColorOf(highlightColor),
        (0.758f) to highlightColorOf(highlightColor),
        (0.7580001f) to statusColorOf(statusColor),
        1f to statusColorOf(statusColor))
    // Rebuilt on every recomposition, so the outer border follows the animated highlight and
    // status colours frame by frame.
    val brush =  Brush.horizontalGradient(
        colorStops = gradientColorHighlight.toTypedArray()
    )
    val configuration = LocalConfiguration.current


    Row(
        Modifier
            .background(backgroundColorOf(backgroundColor), RoundedCornerShape(16.dp))
            .border(1.dp,  brush , RoundedCornerShape(16.dp))
            .onGloballyPositioned {
                // onGloballyPositioned fires on every layout pass. The shared flag is set before
                // launching, so the last row triggers longWithdrawalBlink once rather than on each
                // pass.
                if (index == size && !hasShownFirstWithdrawal.value) {
                    // With the size of 0 that TransactionHistory passes, only the row at index 0
                    // can take this branch, and only while the shared flag is still false. A new
                    // MainScope is created here and is independent of this composition, so the
                    // launched call, which receives this row's isTheLastOne holder, does not end
                    // when the row leaves.
                    hasShownFirstWithdrawal.value = true
                    MainScope().launch {
                        longWithdrawalBlink(isTheLastOne)
                    }
                }
            }
            .height(82.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ){
        Row(
            modifier = Modifier
                .weight(1.2f)
                .fillMaxHeight()
                .border(1.dp, highlightColorOf(highlightColor),RoundedCornerShape(16.dp))
                .background(backgroundColorOf(backgroundColor),RoundedCornerShape(16.dp)),
            horizontalArrangement = Arrangement.Center ,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Amount", fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = mutedColorOf(txtMutedColor))
                Text("Code", fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = mutedColorOf(txtMutedColor))
            }
        }
        Column(
            modifier = Modifier
                .weight(1.3f)
                .fillMaxHeight()
                .clickable(interactionSource = remember{
                    MutableInteractionSource()
                }, indication = null){
                    // Copies the raw promocode to the system clipboard, then calls onClick, which
                    // in this screen shows a toast.
                    manager.setText(AnnotatedString(trans.promocode))
                    onClick()
                }
                .background(backgroundColorOf(backgroundColor),RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(moneyText(trans.value), fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = textColorOf(txtColor))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    val shakeOffset = remember { mutableStateOf(0f) }
                    val offsetAnimation = animateFloatAsState(
                        targetValue = shakeOffsetOf(shakeOffset),
                        animationSpec = tween(durationMillis = 100)
                    )
                    // Nudges the copy icon back and forth a few times; only applied to unused codes
                    LaunchedEffect(true) {
                        // Six cycles of 100 ms out to 12 and 100 ms back, about 1.2 s in all,
                        // started once when the row first composes. The 100 ms tween means each
                        // target is only just reached before the next flip.
                        repeat(6) {
                            setShakeOffset(shakeOffset,12f)
                            delay(100)
                            setShakeOffset(shakeOffset,0f)
                            delay(100)
                        }
                    }
                    // Only the copy icon gets this modifier; the code text beside it stays still.
                    val modifier = if (trans.status == 0)
                        Modifier.graphicsLayer {
                            // Reading the animated value inside the graphicsLayer block defers the
                            // read to the layer, so the shake updates the layer without
                            // recomposing the row. translationX is in pixels.
                            translationX = animatedShakeOf(offsetAnimation)
                        }
                    else Modifier
                    Text(trans.promocode,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        color = textColorOf(txtColor))

                    Image(
                        painter = painterResource(id = R.drawable.copy_img),
                        contentDescription = "",
                        modifier = modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        alpha = iconAlphaOf(txtIconAlpha)
                    )
                }
            }
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .border(1.dp,statusColorOf(statusColor),RoundedCornerShape(16.dp))
                .background(backgroundColorOf(backgroundColor),RoundedCornerShape(16.dp)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                val listLabels = listOf("Not Used","Used","Invalid")
                // The label is chosen by the same status index as the colour list above.
                Text(listLabels[trans.status]
                    ,modifier = Modifier.padding(vertical = 16.dp),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = statusColorOf(statusColor))
            }
        }
    }

}

// Helpers that format a USDT amount and read or write Compose state values used by the screen.

fun getBalanceText(amount: Float): String {
    // Same two-decimal, default-locale format as moneyText; for example, 0f gives "0.00 USDT".
    return "${String.format("%.2f", amount)} USDT"
}

/**
 * Formats the time left before withdrawal, in milliseconds, as a clock: 3723000 gives "01:02:03".
 * A missing value reads as no time left.
 */
fun formatClockEstimatedTime(timeLeft: Long?): String {
    // Integer division drops leftover milliseconds, so 1999 ms counts as 1 second.
    val seconds = (timeLeft ?: 0L) / 1000
    // Hours do not wrap at 24: 90000000 ms is 90000 s and gives "25:00:00".
    return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/**
 * These accessors only return or set value. When a composable body calls one of the readers, the
 * read is registered, so a later change to that state recomposes the caller.
 */
private fun isActive(ref: MutableState<Boolean>): Boolean = ref.value

internal fun setHasWorked(ref: MutableState<Boolean>, value: Boolean) { ref.value = value }

private fun shakeOffsetOf(ref: MutableState<Float>): Float = ref.value

private fun setShakeOffset(ref: MutableState<Float>, value: Float) { ref.value = value }

private fun backgroundColorOf(ref: State<Color>): Color = ref.value

private fun statusColorOf(ref: State<Color>): Color = ref.value

private fun highlightColorOf(ref: State<Color>): Color = ref.value

private fun textColorOf(ref: State<Color>): Color = ref.value

private fun mutedColorOf(ref: State<Color>): Color = ref.value

private fun animatedShakeOf(ref: State<Float>): Float = ref.value

private fun iconAlphaOf(ref: State<Float>): Float = ref.value
