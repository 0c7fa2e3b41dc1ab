/*
 * Uploads the local plan, saving and log rows whose extra_0 equals the empty string, sending one
 * request per row. When all three kinds have finished, it copies each linked plan's extra_0 into
 * the extra_2 column of the matching local saving and log rows and sets their extra_1 to "yet". It
 * then runs a sync on the UI thread and notifies the caller. start resets the shared counters and
 * flags before the three passes run. Each pass counts down in its callbacks, and markUploaded
 * moves on only after every kind has been flagged.
 */
package app.sync

import android.app.Activity
import android.content.ContentValues
import app.log.LogQuery
import app.log.PlanRepository
import app.log.SavingRepository
import money.com.piggybank.helper.AnalyticsHelper
import money.com.piggybank.helper.PiggybankDbHelper
import money.com.piggybank.helper.upload_db.UploadDBMethod
import money.com.piggybank.helper.upload_db.UploadSyncManager
import money.com.piggybank.model.TablePlan
import money.com.piggybank.model.TableSavingData
import money.com.piggybank.model.TimelineEntry

object UploadManager {
    val TAG = javaClass.simpleName
    var callback: UploadCallback? = null

    /**
     * Each counter starts at one less than its row count, so it becomes negative exactly on the
     * last callback. For example, 3 rows give 2, and the callbacks take it to 1, 0 and then -1,
     * where the kind is marked done.
     */
    var pendingPlanCount = 0
    var pendingSavingCount = 0
    var pendingLogCount = 0
    // planUploaded, savingUploaded, logUploaded
    var uploadFlags = mutableListOf(false, false, false)

    interface UploadCallback {
        fun onComplete()
    }

    fun start(activity: Activity, uploadCallback: UploadCallback) {
        callback = uploadCallback
        pendingPlanCount = 0
        pendingSavingCount = 0
        pendingLogCount = 0
        // A new list is needed here, or flags left over from an earlier run would count as already
        // done.
        uploadFlags = mutableListOf(false, false, false)
        uploadPlans(activity)
        uploadSavings(activity)
        uploadLogs(activity)
    }

    fun uploadPlans(activity: Activity) {
        val rows = PlanRepository.queryPlans(activity, "extra_0 = ? ", arrayOf(""))
        pendingPlanCount = rows.size - 1
        // With no rows, no callback will ever arrive, so this kind is marked done at once.
        if (rows.size == 0) {
            markUploaded(activity, 0)
        } else {
            for (row in rows) {
                UploadDBMethod.sendPlanRecord(activity, row) { isSuccess, message ->
                    onPlanUploaded(activity, isSuccess, message)
                }
            }
        }
    }

    fun onPlanUploaded(activity: Activity, isSuccess: Boolean, message: String?) {
        // isSuccess and message are not read, so a failed upload counts toward completion the same
        // as a successful one.
        pendingPlanCount--
        if (pendingPlanCount < 0) {
            markUploaded(activity, 0)
        }
    }

    fun uploadSavings(activity: Activity) {
        val rows = SavingRepository.querySavings(activity, "extra_0 = ? ", arrayOf(""))
        pendingSavingCount = rows.size - 1
        if (rows.size == 0) {
            markUploaded(activity, 1)
        } else {
            for (row in rows) {
                UploadDBMethod.sendSavingRecord(activity, row) { isSuccess, message ->
                    onSavingUploaded(activity, isSuccess, message)
                }
            }
        }
    }

    fun onSavingUploaded(activity: Activity, isSuccess: Boolean, message: String?) {
        pendingSavingCount--
        if (pendingSavingCount < 0) {
            markUploaded(activity, 1)
        }
    }

    fun uploadLogs(activity: Activity) {
        val rows = LogQuery.queryWhere(activity, "extra_0 = ? ", arrayOf(""))
        pendingLogCount = rows.size - 1
        if (rows.size == 0) {
            markUploaded(activity, 2)
        } else {
            for (row in rows) {
                UploadDBMethod.sendLogRecord(activity, row) { isSuccess, message ->
                    onLogUploaded(activity, isSuccess, message)
                }
            }
        }
    }

    fun onLogUploaded(activity: Activity, isSuccess: Boolean, message: String?) {
        pendingLogCount--
        if (pendingLogCount < 0) {
            markUploaded(activity, 2)
        }
    }

    fun markUploaded(activity: Activity, index: Int) {
        uploadFlags[index] = true
        // The uploads can finish in any order, so whichever kind completes last starts the local
        // update.
        if (!uploadFlags.contains(false)) {
            updateLocalRecords(activity)
        }
    }

    fun updateLocalRecords(activity: Activity) {
        // All plans are loaded once here so that each saving and log row can look up its plan by
        // ID.
        val plans = PlanRepository.getAllPlans(activity)

        // Only saving and log rows whose extra_2 is empty are rewritten.
        val savings = SavingRepository.querySavings(activity, "extra_2 = ? ", arrayOf(""))
        val logs = LogQuery.queryWhere(activity, "extra_2 = ? ", arrayOf(""))

        // open SQLite
        val helper = PiggybankDbHelper(activity, "piggybank.sql", null, 1)
        val db = helper.writableDatabase

        // set saving
        for (tsd in savings) {
            val values = ContentValues()
            // If no plan matches, extra_2 keeps its queried value, but extra_1 is still set to
            // "yet".
            linkSavingToPlan(plans, tsd)
            values.put("extra_2", tsd.getExtra_2())
            values.put("extra_1", "yet")
            db.update("saving_data", values,
                    "_id = ? ",
                    arrayOf("" + tsd.getSavingDataID()))
        }

        // set log
        for (row in logs) {
            val values = ContentValues()
            linkLogToPlan(plans, row)
            values.put("extra_2", row.getExtra2())
            values.put("extra_1", "yet")
            db.update("log", values,
                    "_id = ? ",
                    arrayOf("" + row.timelineId))
        }
        // The database is closed before onAllUploaded is posted.
        db.close()

        // after upload
        activity.runOnUiThread {
            onAllUploaded(activity)
        }
    }

    fun onAllUploaded(activity: Activity) {
        // Any exception from the sync is logged through analytics and not rethrown, so onComplete
        // still runs.
        try {
            UploadSyncManager.syncAll(activity)
        } catch (e: Exception) {
            AnalyticsHelper.logEvent(activity, TAG + " exception: " + e)
        }
        callback?.onComplete()
    }

    /**
     * Does a linear scan in which the first plan with a matching ID wins, and changes only the
     * in-memory row.
     */
    fun linkLogToPlan(plans: ArrayList<TablePlan>, row: TimelineEntry) {
        val planId = row.getPlanId()
        for (plan in plans) {
            if (planId == plan.getID()) {
                row.setExtra2(plan.getExtra_0())
                break
            }
        }
    }

    fun linkSavingToPlan(plans: ArrayList<TablePlan>, row: TableSavingData) {
        val planId = row.getPlanID()
        for (plan in plans) {
            if (planId == plan.getID()) {
                row.setExtra_2(plan.getExtra_0())
                break
            }
        }
    }
}
