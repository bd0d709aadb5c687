package dortalia.apps.bitcoinminer.ui.view

import dortalia.apps.bitcoinminer.R
import dortalia.apps.bitcoinminer.data.model.Transaction
import dortalia.apps.bitcoinminer.ui.theme.BGWhite
import dortalia.apps.bitcoinminer.ui.theme.GreenUsed
import dortalia.apps.bitcoinminer.ui.theme.LightBG
import dortalia.apps.bitcoinminer.ui.theme.LinkBG
import dortalia.apps.bitcoinminer.ui.theme.RedNotUsed
import dortalia.apps.bitcoinminer.ui.theme.TextBG
import dortalia.apps.bitcoinminer.ui.theme.YellowInvalid
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TransactionHistory(hasShownFirstWithdrawal: MutableState<Boolean>, list: List<Transaction>?,
                        onClick: () -> Unit) {
    val clipboardManager: ClipboardManager = LocalClipboardManager.current

    //TODO: status (border and text color doesnt work yet)
    val status = listOf("Not Used", "Used", "Invalid")
    val statusColor = listOf(RedNotUsed,
        YellowInvalid, GreenUsed)

    // Modifier order matters here: the top padding comes before the background, so the 16dp gap
    // above stays uncoloured, while the horizontal padding comes after it, so the white spans the
    // full width and only the content is inset.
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
                // The title is centred in the whole row rather than placed after the 40dp icon;
                // the start padding only nudges it right.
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

        // A null or empty list renders no rows here; the empty case gets its own placeholder
        // below.
        if (list != null && list.isNotEmpty()) {
            Column (
                modifier = Modifier.padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The first item is drawn before the loop, and each row receives its list position
                // as its index, so indices run 0 to S - 1 in list order.
                val S = list.size
                val firstWithdrawal = list[0]
                LongWithdrawal(hasShownFirstWithdrawal, firstWithdrawal,
                    0, 0, { onClick() })

                if (S > 1) {
                    // With one item this range is empty, so only the call above runs.
                    for (i in 1..<S) {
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
            Spacer(Modifier.fillMaxWidth().height(152.dp))
        }
        else {
            // This branch only runs for a non-empty list, so size is at least 1. Integer division
            // shrinks the gap as the list grows: 1 item gives 124dp, 3 give 57dp, and 101 or more
            // give 24dp.
            val size = list.size

            // Add space after the last withdrawal in the transaction history list
            Spacer(Modifier.fillMaxWidth().height((100 / size + 24).dp))
        }

    }
}

@Composable
fun EmailLink (email: String, index: Int) {
    // Remembered, so the value survives recomposition of this link.
    var isLight by remember { mutableStateOf(false)} // Is the Email clicked

    // Show the Email depending on horizontal spaces, if it doesnt fit in screen - make ellipsis
    Column {
        // The two branches differ only in colour: LightBG when isLight is true, LinkBG otherwise.
        // Both are clipped to one line of 200dp with an ellipsis.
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
