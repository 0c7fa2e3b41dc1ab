/*
 * Binds the one-option dialog. The constructor maps four views, two option texts and the root
 * relative layout, then schedules a first pass. setTopic records the topic and marks bit 0x1, and
 * markDirty sets bit 0x2. executeBindings takes a snapshot of both bits under the lock and
 * restyles the two option texts from the current topic when either bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import money.com.piggybank.R;
import money.com.piggybank.version_3_0.helper.TopicStyleHelper;

public class DialogOneOption30BindingImpl extends OneOptionDialogBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only the message text is found by id. Slots 1 and 2 come from binding tags in the
        // layout, and slot 0 is the root.
        sViewsWithIds.put(R.id.dialog_msg, 3);
    }
    // views
    public final RelativeLayout dialogRoot;
    // bit 0x1: topic changed, bit 0x2: everything invalidated
    public long dirtyFlags = -1;
    public DialogOneOption30BindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public DialogOneOption30BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.optionOneView.setTag(null);
        this.optionTwoView.setTag(null);
        this.dialogRoot = (RelativeLayout) bindings[0];
        this.dialogRoot.setTag(null);
        setRootTag(root);
        // dirtyFlags is -1 after field initialization, and markDirty lowers it to 2. The first
        // executeBindings then still applies both styles, using a null topic if setTopic has not
        // been called.
        markDirty();
    }
    @Override
    public void executeBindings() {
        long pendingFlags;
        synchronized(this) {
            // Reading and clearing under the same lock the setters use means a topic set during
            // this pass is either in the snapshot or kept for the next one.
            pendingFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        TopicStyleHelper.TOPIC topic = this.topic;
        if ((pendingFlags & 0x3L) != 0) {
            topicstyle.TextStyler.applyActionStyle(this.optionOneView, topic);
            topicstyle.TextStyler.applyTitleStyle(this.optionTwoView, topic);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }
    public void markDirty() {
        synchronized(this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setTopic(TopicStyleHelper.TOPIC Topic) {
         this.topic = Topic;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

}
