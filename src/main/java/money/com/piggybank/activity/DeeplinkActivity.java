/*
 * Receives a VIEW intent that carries a link, opens a web screen for a mall page named in its url
 * query parameter, and then closes itself.
 */
package money.com.piggybank.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.support.SupportUtils;

import money.com.piggybank.R;

public class DeeplinkActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);

        Intent intent = getIntent();
        // Nothing is handled unless the intent exists, has a data URI and has the VIEW action; any
        // other launch just finishes.
        if(intent != null){
            final Uri data = intent.getData();
            if(data != null){
                final String intentAction = intent.getAction();
                if(intentAction != null && intentAction.equals(Intent.ACTION_VIEW)){
                    handleDeepLink(data);
                }
            }
        }

        // This runs whether or not a link was handled, so this screen never stays open.
        finish();
    }

    public final void handleDeepLink(Uri deepLink) {
        // Only a page of the mall, whose title the web screen shows, is opened from a link.
        if (deepLink.getQueryParameter("url") != null
                && SupportUtils.isUrlOnDomain(deepLink.getQueryParameter("url"), "pointmall.example")) {
            String url = deepLink.getQueryParameter("url");
            String log = "openDeepLink url=" + url;
            try {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("KEYS_URL", url);
                intent.putExtra("KEYS_TITLE", "Money x 生活市集");
                startActivity(intent);
            } catch (RuntimeException e) {
                SupportUtils.showToastSafely(this,e.getMessage());
                e.printStackTrace();
            }
            return;
        }
        if (deepLink.getQueryParameter("sectionid") != null) {
            String log = "openDeepLink sectionid=" + deepLink.getQueryParameter("sectionid");
        } else {
            String log = "openDeepLink Deep link received - " + deepLink;
        }

    }
}
