/*
 * Fragment that hosts a handwriting edit view, passes it an input listener, and reports its first
 * focus gain to a caller. Both listeners are plain fields set through setters. viewListener is
 * only handed on in onViewCreated, so it must be set before the view is created, while
 * focusListener is read when focus arrives. On resume, a one-time tip is shown, guarded by a
 * stored preference flag.
 */
package app.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnoro.mindmaster.view.custom_view.hw_global_writing.HWGWEditView;
import com.melnoro.mindmasterg.R;

import app.common.ToastUtils;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.ui.decor.handwriting.InputViewListener;
import app.util.AppLogger;
import app.util.PrefsUtils;

public class HandWritingFragment extends BaseFragment2 {

    private static final String TAG = HandWritingFragment.class.getSimpleName();
    private InputViewListener viewListener = null;
    private HWGWEditView editView;
    private View.OnFocusChangeListener focusListener = null;

    public void setFocusListener(View.OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setViewListener(InputViewListener listener) {
        this.viewListener = listener;
    }

    public static HandWritingFragment newInstance() {

        Bundle args = new Bundle();

        HandWritingFragment fragment = new HandWritingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hw_global_writing, container, false);
    }

    @Override
    public void onDestroy() {
        AppLogger.logInfo("DOKIT", "render2.0 onDrawTest HWGlobalWritingFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.logInfo("DOKIT", "render2.0 onDrawTest HWGlobalWritingFragment onPause");
        super.onPause();
        editView.requestFocus();
    }

    @Override
    public void onResume() {
        AppLogger.logInfo("DOKIT", "render2.0 onDrawTest HWGlobalWritingFragment onResume");
        super.onResume();
        // The first_enter_hw_gw preference is 0 until the tip has been shown. Storing 1 stops the
        // toast on later resumes.
        boolean firstTime = ((int)PrefsUtils.getDefaultValue(requireContext(), "first_enter_hw_gw", 0) == 0);
        if (firstTime) {
            ToastUtils.showToast(getContext(), AppController.getLocalizedString(R.string.tip_enter_hw_global_writing), false);
            PrefsUtils.putDefaultValue(requireContext(), "first_enter_hw_gw", 1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editView = view.findViewById(R.id.et_hw_global_writing);
        editView.requestFocus();
        if (viewListener != null) {
            editView.setViewListener(viewListener);
        }
        // One-shot listener: on the first focus gain it passes true to focusListener and then
        // unregisters itself, so later focus changes are not reported. Losing focus is ignored. If
        // focusListener is still null when focus arrives, the wrapper stays installed and waits
        // for the next gain.
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && focusListener != null) {
                    focusListener.onFocusChange(v, true);
                    editView.setOnFocusChangeListener(null);
                }
            }
        });
    }
}
