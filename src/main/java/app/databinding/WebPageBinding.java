package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * View holder for the web page screen: the header with its title, back and refresh buttons, the
 * progress bar and the web view. It has no variables.
 */
public abstract class WebPageBinding extends ViewDataBinding {
    public final ImageButton btnBack;
    public final Button btnRefresh;
    public final RelativeLayout header;
    public final ProgressBar progressBar;
    public final TextView tvTitle;
    public final WebView webView;

    public WebPageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton btnBack, Button btnRefresh, RelativeLayout header, ProgressBar progressBar, TextView tvTitle, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnRefresh = btnRefresh;
        this.header = header;
        this.progressBar = progressBar;
        this.tvTitle = tvTitle;
        this.webView = webView;
    }
}
