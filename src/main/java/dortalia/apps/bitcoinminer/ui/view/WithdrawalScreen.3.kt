package dortalia.apps.bitcoinminer.ui.view

import android.util.Log
import dortalia.apps.bitcoinminer.R
import dortalia.apps.bitcoinminer.data.model.Transaction
import dortalia.apps.bitcoinminer.ui.theme.almostTransparent
import dortalia.apps.bitcoinminer.ui.theme.greenUsed
import dortalia.apps.bitcoinminer.ui.theme.redNotUsed
import dortalia.apps.bitcoinminer.ui.theme.textBG
import dortalia.apps.bitcoinminer.ui.theme.textLight
import dortalia.apps.bitcoinminer.ui.theme.textVeryLight
import dortalia.apps.bitcoinminer.ui.theme.yellowInvalid
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Formats to two decimals in the default locale, so 12.5f gives "12.50 USDT", and some locales use
 * a comma separator.
 */
private fun moneyText(money: Float): String = "${String.format("%.2f",money)} USDT"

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
    // Indexed by trans.status, so status must be 0, 1 or 2. Any other value throws
    // IndexOutOfBoundsException during composition.
    val listStatus = listOf(redNotUsed, yellowInvalid, greenUsed)
    // Computed only on first composition. A later change to index or size does not update it, and
    // the log line fires once per row, not per recomposition.
    val isTheLastOne = remember {
        Log.d("triggered", "index $index size $size")
        mutableStateOf(index != size)}

    val backgroundColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) almostTransparent else almostTransparent,
        animationSpec = tween(600)
    )

    val statusMaiColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) listStatus[trans.status] else almostTransparent,
        animationSpec = tween(600)
    )
    val highlightMaiColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) textVeryLight else almostTransparent,
        animationSpec = tween(600)
    )
    val txtColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) textBG else almostTransparent,
        animationSpec = tween(600)
    )
    val txtLoggoutColor = animateColorAsState(
        targetValue = if (isActive(isTheLastOne)) textLight else almostTransparent,
        animationSpec = tween(600)
    )
    val txtIconAlpha = animateFloatAsState(
        targetValue = if (isActive(isTheLastOne)) 1f else 0f,
        animationSpec = tween(600)
    )
    // Keyed on Unit, so this runs once each time the row enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        setHasWorked(hasWorked,false)
    }
    // Hard colour stop: highlight colour on the left, status colour on the right
    val gradientColorHighlight = listOf(
        0f to highlightColorOf(highlightMaiColor),
        (0.758f) to highlightColorOf(highlightMaiColor),
        (0.7580001f) to statusColorOf(statusMaiColor),
        1f to statusColorOf(statusMaiColor))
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
                // launching, so the last row triggers checkIsTheLastOne once rather than on each
                // pass.
                if (index == size && !hasShownFirstWithdrawal.value) {
                    hasShownFirstWithdrawal.value = true
                    MainScope().launch {
                        checkIsTheLastOne(isTheLastOne)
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
                .border(1.dp, highlightColorOf(highlightMaiColor),RoundedCornerShape(16.dp))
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
                    color = mutedColorOf(txtLoggoutColor))
                Text("Code", fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = mutedColorOf(txtLoggoutColor))
            }
        }
        // The middle column carries the most weight, 1.3 of 3.5. It holds the amount and the code.
        Column(
            modifier = Modifier
                .weight(1.3f)
                .fillMaxHeight()
                .clickable(interactionSource = remember{
                    MutableInteractionSource()
                }, indication = null){
                    // The code is copied to the clipboard before onClick runs, so the callback can
                    // rely on it already being there.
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
                    // The offset is local to this row, so each row shakes independently.
                    val shakeOffset = remember { mutableStateOf(0f) }
                    // The 100 ms tween matches each delay below, so every swing roughly finishes
                    // before the target flips back.
                    val offsetAnimation = animateFloatAsState(
                        targetValue = shakeOffsetOf(shakeOffset),
                        animationSpec = tween(durationMillis = 100)
                    )
                    // Nudges the copy icon back and forth a few times; only applied to unused codes
                    LaunchedEffect(true) {
                        // Six out-and-back cycles of 100 ms + 100 ms take about 1.2 s. Keyed on
                        // true, this plays only when the row first enters composition.
                        repeat(6) {
                            setShakeOffset(shakeOffset,12f)
                            delay(100)
                            setShakeOffset(shakeOffset,0f)
                            delay(100)
                        }
                    }
                    // Only status 0 gets the shake layer. Other statuses reuse the plain Modifier,
                    // so their icon stays still.
                    val modifier = if (trans.status == 0)
                        // translationX is in pixels, not dp, so the 12f swing looks smaller on
                        // denser screens.
                        Modifier.graphicsLayer {
                            translationX = animatedShakeOf(offsetAnimation)
                        }
                    else Modifier
                    Text(trans.promocode,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        color = textColorOf(txtColor))

                    // Only the icon takes the shake modifier, so the code text beside it never
                    // moves.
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
                .border(1.dp,statusColorOf(statusMaiColor),RoundedCornerShape(16.dp))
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
                // Indexed by the same trans.status as listStatus, so both lists must keep three
                // entries in matching order.
                val listLabels = listOf("Not Used","Used","Invalid")
                Text(listLabels[trans.status]
                    ,modifier = Modifier.padding(vertical = 16.dp),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    color = statusColorOf(statusMaiColor))
            }
        }
    }

}
