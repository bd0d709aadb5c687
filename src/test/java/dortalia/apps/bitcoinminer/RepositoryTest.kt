/*
 * Tests DataRepository's clock on its own, without the UI. A new repository starts at zero, and a
 * restarted one resumes from the stored start. A running one follows a moved start on its next
 * tick. After resetBalance, both that repository and later ones show zero.
 */
package dortalia.apps.bitcoinminer

import android.content.Context
import android.os.Looper.getMainLooper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import dortalia.apps.bitcoinminer.data.DataRepository
import dortalia.apps.bitcoinminer.data.DataRepository.Companion.MINING_DURATION_MS
import dortalia.apps.bitcoinminer.data.DataRepository.Companion.MINING_START
import dortalia.apps.bitcoinminer.data.db.AppDatabase
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Moves the stored mining start back, as if the app had been mining for that long.
fun moveMiningStartBack(context: Context, millis: Long) = context.getSharedPreferences(DataRepository.PREFS, Context.MODE_PRIVATE)
    .edit().putLong(MINING_START, System.currentTimeMillis() - millis).commit()

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    // A database per test instance, closed after each test.
    private val db = Room.databaseBuilder(context, AppDatabase::class.java, "transactions").build()

    @After fun close() = db.close()

    @Test fun balanceFollowsTheMiningClock() {
        val repository = DataRepository(context, db)
        assertEquals(0f, repository.balanceBTC.value!!, 0.01f)
        // Allows 1000 ms, since milliseconds pass between the start and this read.
        assertEquals(MINING_DURATION_MS.toFloat(), repository.getEstimatedEndTime().value!!.toFloat(), 1000f)
        assertEquals(false, repository.canWithdraw.value)

        // A new repository, as after a restart, goes on from the stored start.
        moveMiningStartBack(context, MINING_DURATION_MS / 4)
        val restarted = DataRepository(context, db)
        // A quarter day gives 114.37 / 4 ≈ 28.59, with 64,800,000 ms left.
        assertEquals(114.37f / 4, restarted.balanceBTC.value!!, 0.01f)
        assertEquals(0.25f, restarted.endPercentageForWithdrawal.value!!, 0.001f)
        assertEquals(MINING_DURATION_MS * 3f / 4, restarted.getEstimatedEndTime().value!!.toFloat(), 1000f)
        assertEquals(false, restarted.canWithdraw.value)

        // The running repository follows the clock on its next tick.
        moveMiningStartBack(context, MINING_DURATION_MS)
        // One second of looper time fires the first repository's tick. The share is clamped to
        // exactly 1, so the balance equals 114.37 with zero tolerance.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(114.37f, repository.balanceBTC.value!!, 0f)
        assertEquals(1f, repository.endPercentageForWithdrawal.value!!, 0f)
        assertEquals(0L, repository.getEstimatedEndTime().value)
        assertEquals(true, repository.canWithdraw.value)

        repository.resetBalance()
        assertEquals(0f, repository.balanceBTC.value!!, 0.01f)
        assertEquals(false, repository.canWithdraw.value)
        // A repository built after the reset reads the new start, so it also shows zero.
        assertEquals(0f, DataRepository(context, db).balanceBTC.value!!, 0.01f)
    }
}
