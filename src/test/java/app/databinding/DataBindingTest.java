/*
 * Inflates the two-option dialog layout through DataBindingUtil under Robolectric. It checks that
 * the binding is the generated implementation and that its fields are the layout's own views.
 */
package app.databinding;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import money.com.piggybank.R;

/** A data-binding layout inflated through DataBindingUtil gives a binding whose fields are that layout's views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingTest {

    @Test
    public void inflatedBindingHoldsTheLayoutsViews() {
        Application app = RuntimeEnvironment.getApplication();
        // Inflated with no parent and without attaching, so the binding's root is the layout's own
        // top view.
        TwoOptionDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.dialog_two_option, null, false);
        assertTrue(binding instanceof DialogTwoOptionBindingImpl);
        assertSame(binding.getRoot(), binding.rootLayout);
        // The OK button's parent must be the button row, so the fields follow the layout
        // hierarchy.
        assertSame(binding.tvOk.getParent(), binding.llBtn);
        assertTrue(binding.tvTitle != null && binding.tvMsg != null && binding.tvCancel != null);
    }
}
