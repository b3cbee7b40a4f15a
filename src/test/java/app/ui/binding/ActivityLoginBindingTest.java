/*
 * Checks under Robolectric that the sign-in layout's generated binding inflates into a parent view
 * and exposes its third-party sign-in section and its login frame.
 */
package app.ui.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import app.util.DeviceState;

/** The sign-in page's layout inflates from the linked resources and holds every view its binding needs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginBindingTest {
    @Before
    public void setFlavour() {
        // DeviceState is a shared singleton, so the flavour flag is set again before each test
        // rather than carried over from another.
        DeviceState.getInstance().isMindMasterG = false;
    }

    @Test
    public void inflatesTheSignInPage() {
        // The inflater's context is wrapped in AppTheme so theme attributes the layout refers to
        // can resolve.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        FrameLayout parent = new FrameLayout(inflater.getContext());

        // Passing true attaches the inflated root to the parent, which is why the root must be the
        // parent's first child.
        ActivityLoginBinding binding = ActivityLoginBinding.inflate(inflater, parent, true);

        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertNotNull(binding.loginThirdPartyBinding);
        assertNotNull(binding.frameLogin);
    }
}
