package instrument;

import com.facebook.GraphRequest;
import com.facebook.internal.instrument.InstrumentUtility;

import org.json.JSONArray;

import java.io.File;

/**
 * Helpers of the ANR reporter, backed by the Facebook SDK's instrument utility: thread stack
 * text, the stored ANR report files and their upload.
 */
public class ReportUtils {

    /** The thread's stack trace as text; "" when there is none. */
    public static String getThreadInfo(Thread thread) {
        String info = InstrumentUtility.getStackTrace(thread);
        return info == null ? "" : info;
    }

    /** True when the thread's stack is inside SDK code, so the hang is worth a report. */
    public static boolean isRelevantThread(Thread thread) {
        return InstrumentUtility.isSDKRelatedThread(thread);
    }

    public static File[] listLorraRelFiles() {
        return InstrumentUtility.listAnrReportFiles();
    }

    public static void sendReports(String key, JSONArray reports, GraphRequest.Callback callback) {
        InstrumentUtility.sendReports(key, reports, callback);
    }
}
