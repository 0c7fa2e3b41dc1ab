/*
 * Binds the pattern lock dialog: a title text and two pattern views, one of them named for
 * confirming. setPattern marks 0x2 and drives the title text. setTopic marks 0x1 and drives the
 * title style and which pattern view shows. invalidateAll marks 0x4, which makes both steps run.
 * executeBindings snapshots and clears mDirtyFlags under the lock, so each change reaches the
 * views on the next pass that requestRebind schedules.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import bindingadapters.TextBindingAdapter;
import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;
import topicstyle.TextStyler;

public class DialogPatternLockBindingImpl extends PatternLockDialogBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dialog_tv_forgot_pw, 4);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public DialogPatternLockBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0, the tagged title and two pattern views at 1 to 3, and the
        // dialog_tv_forgot_pw view at 4 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public DialogPatternLockBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (com.reginald.patternlockview.PatternLockView) bindings[3]
            , (com.reginald.patternlockview.PatternLockView) bindings[2]
            );
        this.titleView.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.lockView.setTag(null);
        this.confirmLockView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone falls in both masks, 0x5 and 0x6. The first pass therefore sets the
                // title text, the style and both visibilities even before any setter runs.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setTopic(@Nullable money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC Topic) {
        this.topic = Topic;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setPattern(@Nullable java.lang.String Pattern) {
        this.pattern = Pattern;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        money.com.piggybank.version_3_0.helper.TopicStyleHelper.TOPIC topic = this.topic;
        java.lang.String pattern = this.pattern;
        boolean topicEqualsDefault = false;
        int lockViewInt = 0;
        // These zeros are only written to views under the 0x5 mask, the same mask under which they
        // are computed, so they never reach a view.
        int secondaryLockViewInt = 0;

        if ((dirtyFlags & 0x5L) != 0) {



                // A null topic leaves topicEqualsDefault false, so it is treated like any other
                // non-Default topic: lockView GONE and confirmLockView VISIBLE.
                if (topic != null) {
                    // read topic == TopicStyleHelper.TOPIC.Default
                    topicEqualsDefault = (topic) == (TopicStyleHelper.TOPIC.Default);
                }
            // These extra bits follow the flag mapping below and only change the local copy; 0x1,
            // 0x2 and 0x4 decide which steps run.
            if((dirtyFlags & 0x5L) != 0) {
                if(topicEqualsDefault) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }


                // read topic == TopicStyleHelper.TOPIC.Default ? View.VISIBLE : View.GONE
                lockViewInt = ((topicEqualsDefault) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read topic == TopicStyleHelper.TOPIC.Default ? View.GONE : View.VISIBLE
                secondaryLockViewInt = ((topicEqualsDefault) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Example: after only setPattern, the snapshot is 0x2. The title text is set here, and the
        // block below, masked by 0x5, leaves style and visibility as they were.
        if ((dirtyFlags & 0x6L) != 0) {

            TextBindingAdapter.setText(this.titleView, pattern);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextStyler.applyTitleStyle(this.titleView, topic);
            this.lockView.setVisibility(lockViewInt);
            this.confirmLockView.setVisibility(secondaryLockViewInt);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): topic
        flag 1 (0x2L): pattern
        flag 2 (0x4L): null
        flag 3 (0x8L), flag 5 (0x20L): topic != TopicStyleHelper.TOPIC.Default
        flag 4 (0x10L), flag 6 (0x40L): topic == TopicStyleHelper.TOPIC.Default
    flag mapping end*/
}
