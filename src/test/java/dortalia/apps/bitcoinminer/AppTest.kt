/*
 * Robolectric UI tests of the whole activity: the tabs, the locked and unlocked withdrawal screen,
 * the history with its status colours, copying a code and opening the partner link. Time is driven
 * by moving the stored mining start back and then advancing the paused main looper, so the
 * repository's one-second tick picks up the change. Native graphics mode lets captureToImage
 * return real pixels. The tall 1000dp screen keeps every row visible for assertIsDisplayed.
 */
package dortalia.apps.bitcoinminer

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper.getMainLooper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.model.Transaction
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Moves the mining start back by the whole mining time, then lets the miner tick.
    private fun mineToTheSum() {
        moveMiningStartBack(rule.activity, DataRepository.MINING_DURATION_MS)
        // One second of looper time runs the queued repository tick, which reads the moved start.
        idle(1000)
    }

    private fun idle(millis: Long) {
        // Advances Robolectric's paused main-looper clock, running posts that fall due, such as
        // the repository tick. waitForIdle then lets Compose recompose.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))
        rule.waitForIdle()
    }

    @Test fun startsOnMiningWithTabsAndProgress() {
        rule.onNodeWithText("Mining").assertIsDisplayed()
        rule.onNodeWithText("Withdrawal").assertIsDisplayed()
        // Each test starts with fresh prefs and so no stored start, which means mining begins at
        // zero.
        rule.onNodeWithText("0%").assertIsDisplayed()
        rule.onNodeWithText("0.00 USDT").assertIsDisplayed()
    }

    @Test fun withdrawalTabBeforeTheSumToastsTheRest() {
        rule.onNodeWithText("Withdrawal").performClick()
        // Before the sum, the tab click stays on mining and toasts the rest. Only the prefix is
        // checked, so the test does not depend on how the rest is rounded.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Left before withdrawal: 114.3"))
        rule.onNodeWithText("0%").assertIsDisplayed()
    }

    @Test fun tabsNavigateAtTheSum() {
        mineToTheSum()
        rule.onNodeWithText("100%").assertIsDisplayed()
        rule.onNodeWithText("Withdrawal").performClick()
        rule.onNodeWithText("114.37 USDT").assertIsDisplayed()
        // The phrase appears twice on the unlocked screen.
        assertEquals(2, rule.onAllNodesWithText("You can make withdrawal").fetchSemanticsNodes().size)
        rule.onNodeWithText("Here will be your withdrawals").assertIsDisplayed()
        rule.onNodeWithText("Back to Mining").performClick()
        rule.onNodeWithText("100%").assertIsDisplayed()
        rule.onNodeWithText("Withdrawal").performClick()
        rule.onNodeWithText("Back to Mining").assertIsDisplayed()
        rule.onNodeWithText("Mining").performClick()
        rule.onNodeWithText("100%").assertIsDisplayed()
    }

    @Test fun withdrawalScreenShowsStatusAndHistory() {
        mineToTheSum()
        rule.onNodeWithText("Withdrawal").performClick()
        rule.onNodeWithText("Here will be your withdrawals").assertIsDisplayed()
        rule.runOnUiThread {
            // LiveData.setValue must run on the main thread, hence runOnUiThread. The list is set
            // directly, without the server. Statuses 2, 1 and 0 give Invalid, Used and Not Used.
            rule.activity.withdrawalViewModel.transactionList.value = listOf(
                Transaction(3, 114.37f, "CODE3", 2, "miner_app"),
                Transaction(2, 114.37f, "CODE2", 1, "miner_app"),
                Transaction(1, 50f, "CODE1", 0, "miner_app"))
        }
        rule.onNodeWithText("CODE3").assertIsDisplayed()
        rule.onNodeWithText("50.00 USDT").assertIsDisplayed()
        // The balance and two rows
        assertEquals(3, rule.onAllNodesWithText("114.37 USDT").fetchSemanticsNodes().size)
        for (label in listOf("Not Used", "Used", "Invalid")) rule.onNodeWithText(label).assertExists()
        // "Used" is drawn in the used colour, green.
        val used = rule.onNodeWithText("Used").captureToImage().asAndroidBitmap()
        // Scans every pixel of the Used label for one whose green channel exceeds red by more than
        // 60.
        assertTrue((0 until used.width).any { x -> (0 until used.height).any { y ->
            used.getPixel(x, y).let { Color.green(it) > Color.red(it) + 60 } } })
        // Once the list is non-empty, the placeholder is gone.
        assertEquals(0, rule.onAllNodesWithText("Here will be your withdrawals").fetchSemanticsNodes().size)

        rule.onNodeWithText("CODE2").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // Clicking a row copies its code to the clipboard and shows a toast.
        assertEquals("CODE2", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Code copied!", ShadowToast.getTextOfLatestToast())

        rule.runOnUiThread { rule.activity.mainViewModel.repository.resetBalance() }
        // idle(0) runs nothing due later, but lets Compose redraw after the reset changes the
        // LiveData.
        idle(0)
        rule.onNodeWithText("You need to reach 100%").assertIsDisplayed()
        // A few ms pass after the reset, so 86,399,9xx ms remain. That shows as 23:59:59, so the
        // seconds are truncated, not rounded up to 24:00:00.
        rule.onNodeWithText("23:59:59 left before withdrawal").assertIsDisplayed()
    }

    @Test fun partnerImageOpensThePartnerUrl() {
        mineToTheSum()
        rule.onNodeWithText("Withdrawal").performClick()
        // Finds the partner name's bounds and taps 44dp below its bottom edge, where the test
        // expects the partner image.
        val name = rule.onNodeWithText("PARTNER STORE").fetchSemanticsNode().boundsInRoot
        val below = with(rule.density) { 44.dp.toPx() }
        rule.onRoot().performTouchInput { click(Offset(name.center.x, name.bottom + below)) }
        // 400 ms of looper time lets the click gesture finish and its handler start the activity.
        idle(400)
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // level=0 with no codes yet; WithdrawTest sees level=2 after two withdrawals.
        assertEquals("https://partner.example.com/bonus?level=0", intent.dataString)
    }
}
