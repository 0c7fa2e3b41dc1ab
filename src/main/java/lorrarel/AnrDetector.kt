/*
 * Polls every 500 ms on one background thread for processes the system reports as not responding,
 * and records those whose uid is the app's own. The scheduled runnable gets the ActivityManager
 * and passes it to reportAnrIfNeeded. That method saves an entry built from the error's short
 * message and the main thread's info. lastThreadName is shared across polls, so the same
 * main-thread state is not saved again on every tick while the ANR lasts.
 */
package lorrarel

import android.app.ActivityManager
import android.os.Looper
import android.os.Process
import com.facebook.internal.instrument.InstrumentData
import instrument.ReportUtils
import safety.ExceptionGuard
import sdk.SdkContext
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrDetector {
    private val myUid = Process.myUid()
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    private var lastThreadName = ""

    /**
     * Ordinary exceptions are dropped so that later ticks still run, while other throwables go to
     * ExceptionGuard.
     */
    private val checkRunnable =
        object : Runnable {
            override fun run() {
                if (ExceptionGuard.isDisabled(this)) {
                    return
                }
                try {
                    val am = SdkContext.getContext().getSystemService("activity") as ActivityManager
                    reportAnrIfNeeded(am)
                } catch (e: Exception) {
                    // Ignore
                } catch (e: Throwable) {
                    ExceptionGuard.handleThrowable(e, this)
                }
            }
        }

    @JvmStatic
    fun startMonitoring() {
        if (ExceptionGuard.isDisabled(AnrDetector::class.java)) {
            return
        }
        try {
            // The initial delay is zero, so the first check runs at once and then repeats every
            // 500 ms.
            scheduler.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(e, AnrDetector::class.java)
        }
    }

    @JvmStatic
    fun reportAnrIfNeeded(am: ActivityManager?) {
        if (ExceptionGuard.isDisabled(AnrDetector::class.java)) {
            return
        }
        try {
            // The list is null when no process is in an error state, and the null check skips the
            // loop in that case.
            val processesInErrorState = am?.processesInErrorState
            if (processesInErrorState != null) {
                for (process in processesInErrorState) {
                    if (process.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                        process.uid == myUid
                    ) {
                        val mainThread = Looper.getMainLooper().thread
                        val threadName = ReportUtils.getThreadInfo(mainThread)
                        // Saves only when the thread info differs from the last saved value; for
                        // example, two polls 500 ms apart that see the same main-thread info
                        // produce one entry.
                        if (threadName != lastThreadName && ReportUtils.isRelevantThread(mainThread)) {
                            lastThreadName = threadName
                            InstrumentData.Builder.build(process.shortMsg, threadName).save()
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(e, AnrDetector::class.java)
        }
    }
}
