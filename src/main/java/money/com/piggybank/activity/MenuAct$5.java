/*
 * Hides the menu's floating ad button once, a configured delay after the observed lifecycle first
 * reaches RESUMED. Both config and activity must be assigned before any lifecycle event reaches
 * this observer.
 */
package money.com.piggybank.activity;

import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import money.com.piggybank.model.FloatingAdItem;

class MenuAct$5 implements LifecycleEventObserver
{
    public FloatingAdItem config;
    public MenuAct activity;

    private void hideFloatingAd() {
        activity._imgBtnFloatingAd.setVisibility(View.GONE);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            new Handler().postDelayed(() -> hideFloatingAd(), this.config.getDisappearTimeMillis());
            // Removing itself right after posting keeps later resumes from scheduling another
            // hide.
            source.getLifecycle().removeObserver(this);
        }
    }
}
