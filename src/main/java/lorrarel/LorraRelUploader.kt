/*
 * Starts ANR reporting once per process: it uploads stored reports if reporting is enabled, then
 * starts AnrDetector's polling. uploadAnrReports loads every stored report file and keeps the
 * valid ones. It sorts them by InstrumentData's own ordering and sends at most five under
 * "anr_reports". The send callback decides whether the stored reports are cleared. Any throwable
 * goes to ExceptionGuard and does not reach the caller.
 */
package lorrarel

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.internal.instrument.InstrumentData
import flags.FeatureFlags
import instrument.ReportUtils
import safety.ExceptionGuard
import sdk.SdkContext
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object LorraRelUploader {
    private val uploadStarted = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (ExceptionGuard.isDisabled(LorraRelUploader::class.java)) {
            return
        }
        try {
            // getAndSet returns the old value, so only the first call gets past this point, and
            // later calls return here even if the first call threw further on.
            if (uploadStarted.getAndSet(true)) {
                return
            }
            if (SdkContext.isReportingEnabled()) {
                uploadAnrReports()
            }

            // Monitoring starts even when reporting is disabled; only the upload is skipped.
            AnrDetector.startMonitoring()
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(e, LorraRelUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadAnrReports() {
        if (ExceptionGuard.isDisabled(LorraRelUploader::class.java)) {
            return
        }
        try {
            // When the flags are restricted, nothing is loaded or sent, and the stored reports
            // stay as they are.
            val latestFeatures = FeatureFlags.isRestricted()
            if (latestFeatures) {
                return
            }
            val reportFiles = ReportUtils.listLorraRelFiles()
            // Every file is loaded before filtering, so invalid reports are read but never sent.
            val validReports = ArrayList<InstrumentData>(reportFiles.size)
            for (file in reportFiles) {
                validReports.add(InstrumentData.Builder.load(file))
            }
            val filteredReports = ArrayList<InstrumentData>()
            for (report in validReports) {
                if (report.isValid) {
                    filteredReports.add(report)
                }
            }
            val sorted = filteredReports.sortedWith(Comparator { o1, o2 -> o1.compareTo(o2) })
            val reportsArray = JSONArray()
            // Caps the batch at five; for example, with eight valid reports only sorted[0] through
            // sorted[4] go into the array.
            for (i in 0 until min(sorted.size, 5)) {
                reportsArray.put(sorted[i])
            }
            ReportUtils.sendReports(
                "anr_reports",
                reportsArray,
                object : GraphRequest.Callback {
                    override fun onCompleted(response: GraphResponse) {
                        try {
                            // Acts only when error is null and the JSON object has "success" set to
                            // true; clear() then runs on every sorted report. A missing or
                            // non-boolean key throws JSONException, which is ignored, so clear() is
                            // not called.
                            if (response.error == null && response.jsonObject?.getBoolean("success") == true) {
                                for (report in sorted) {
                                    report.clear()
                                }
                            }
                        } catch (ex: JSONException) {
                            // ignore
                        }
                    }
                },
            )
        } catch (e: Throwable) {
            ExceptionGuard.handleThrowable(e, LorraRelUploader::class.java)
        }
    }
}
