/*
 * Tracks whether a dialog fragment has been shown, so that dismiss does nothing unless show or a
 * state restore came first, and forwards dialog dismissal to an optional external listener. show
 * adds the fragment with a state-loss commit and sets shown, dismiss clears it, and onCreate sets
 * it again when state is restored. Subclasses fill in initOnCreate, initViews and bindEvents,
 * which run from onCreate and onViewCreated. View creation, pause, resume, hide and
 * visibility-hint changes are reported to FragmentTrackHelper. A lazily built main-thread Handler
 * lets runOnUiThread post work from other threads.
 */
package app.analytics3;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Field;

public abstract class BaseDialogFragment2 extends DialogFragment implements DialogInterface.OnDismissListener {

    /**
     * Nested holder, so the static Handler is built only when the holder class is first used,
     * which is the first getMainHandler call.
     */
    public static class MainHandlerHolder {
        public static Handler mainHandler = BaseDialogFragment2.createMainHandler(Looper.getMainLooper());
    }

    @NonNull
    public static Handler createMainHandler(@NonNull Looper looper) {
        return createHandler(looper);
    }

    @NonNull
    public static Handler createHandler(@NonNull Looper looper) {
        // From API 28, Handler.createAsync makes every posted message asynchronous, so
        // synchronization barriers in the main looper do not hold it back; older versions get a
        // plain Handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        } else {
            return new Handler(looper);
        }
    }

    public final Handler getMainHandler() {
        return MainHandlerHolder.mainHandler;
    }

    public final boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * On the main thread the task runs at once and finishes before this returns; from any other
     * thread it is queued and runs later.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isOnMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Set by show and on state restore, cleared by dismiss; dismiss acts only while it is true.
     */
    public boolean shown;
    /**
     * Optional and may be null; it is called after the framework's own dismiss handling.
     */
    public DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void dismiss() {
        // Acts only after show() or a state restore has set the flag, so a repeat call or a call before show does
        // nothing. State-loss dismissal avoids the exception thrown once state has been saved.
        if (shown) {
            dismissAllowingStateLoss();
            shown = false;
        }
    }

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the dialog was recreated after being added, so it counts as
        // shown and a later dismiss call takes effect.
        if (savedInstanceState != null) {
            shown = true;
        }
        initOnCreate();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Base handling runs first, then the external listener, if any, receives the same dialog.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment as the dialog's dismiss listener on every start, so onDismiss,
        // and through it dismissListener, is called; getDialog can be null, hence the check.
        if (getDialog() != null) {
            getDialog().setOnDismissListener(this);
        }
    }
    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are set up before listeners are bound, so bindEvents can rely on what initViews
        // prepared; tracking is reported last.
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindEvents();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void initOnCreate() {
    }

    public void initViews() {
    }

    public void bindEvents() {
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Sets mDismissed and mShownByMe to false on a newly created instance via reflection
        try {
            Object instance = DialogFragment.class.getConstructor().newInstance();
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(instance, false);
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(instance, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The add uses commitAllowingStateLoss, which does not throw when the manager's state is
        // already saved. The transaction runs later, but shown is set at once, so a dismiss right
        // after show is acted on.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        shown = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // Each of these overrides calls the base method first, then reports the same event for
        // this fragment to FragmentTrackHelper.
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
