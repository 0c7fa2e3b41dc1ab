package deeplink;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Reads the deep link an activity was opened with, e.g.
 * https://app.example/open?op=createPlan. No deep-link service is part of the build, so the link
 * is the data URI of the intent; the task holds null when there is none. A link is handed over once:
 * the caller asks on every resume, and would otherwise act on the same link again.
 */
public class DeepLinkClient {
    private static DeepLinkClient instance;

    public static synchronized DeepLinkClient getInstance() {
        if (instance == null) {
            instance = new DeepLinkClient();
        }
        return instance;
    }

    public Task<LinkData> getLink(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            intent.setData(null);
        }
        return Tasks.forResult(uri == null ? null : new LinkData(uri));
    }

    /** The link found in the intent. */
    public static class LinkData {
        private final Uri link;

        public LinkData(Uri link) {
            this.link = link;
        }

        public Uri getLink() {
            return link;
        }
    }
}
