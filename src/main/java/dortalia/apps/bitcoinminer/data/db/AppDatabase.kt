/*
 * Room database with the single transactions table. It also owns one shared single-thread
 * executor, so all database work queued on it runs one task at a time, in submission order.
 */
package dortalia.apps.bitcoinminer.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import dortalia.apps.bitcoinminer.data.db.transaction.TransactionDao
import dortalia.apps.bitcoinminer.data.db.transaction.TransactionTable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Changing TransactionTable needs a version bump and a migration, or Room fails on open.
 */
@Database(entities = [TransactionTable::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao

    companion object {
        val databaseWriteExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
