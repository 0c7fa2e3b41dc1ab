/*
 * Keeps final references to a web screen's views: a header with back and refresh buttons, a title,
 * a progress bar and a WebView, all under a LinearLayout root. The root is the third view
 * parameter here, not the first. The constructor forwards the first three arguments to
 * ViewDataBinding and then stores each view in its field.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class WebLayoutBinding extends ViewDataBinding {

  public final ImageButton btnBack;
  public final Button btnRefresh;
  public final LinearLayout rootLayout;
  public final ProgressBar progressBar;
  public final RelativeLayout rlHeader;
  public final TextView tvTitle;
  public final WebView webView;

  public WebLayoutBinding(Object bindingComponent, View root, int localFieldCount, ImageButton btnBack, Button btnRefresh, LinearLayout rootLayout, ProgressBar progressBar, RelativeLayout rlHeader, TextView tvTitle, WebView webView) {
    super(bindingComponent, root, localFieldCount);
    this.btnBack = btnBack;
    this.btnRefresh = btnRefresh;
    this.rootLayout = rootLayout;
    this.progressBar = progressBar;
    this.rlHeader = rlHeader;
    this.tvTitle = tvTitle;
    this.webView = webView;
  }
}
