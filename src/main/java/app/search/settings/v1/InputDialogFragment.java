/*
 * A search dialog that shares an activity-scoped SearchViewModel. When it starts, it records the
 * bottom of the dialog window there, and on dismiss it sets that value back to 0. A reset event
 * from the view model reloads resultText from the controller's getLocale. When the search field
 * loses focus, the typed text goes to the controller's translate. setTextSource replaces the
 * controller used by both paths.
 */
package app.search.settings.v1;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melnoro.mindmaster.view.custom_view.ClearEditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

/**
 * Search dialog that reports its on-screen bottom through searchViewModel while shown and resets it to
 * 0 on dismiss.
 */
public class InputDialogFragment extends SearchDialog {

    public SearchViewModel searchViewModel;

    @Override
    public void initArguments() {
        super.initArguments();
        // Scoped to the activity, so other fragments of the same activity get this same instance
        // and see the values set here.
        searchViewModel = new ViewModelProvider(requireActivity()).get(SearchViewModel.class);
    }

    public void setTextSource(TextResolver textSource) {
        searchController = textSource;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Tied to the view lifecycle, so the observer stops when the dialog's view is destroyed;
        // the event's value is ignored.
        searchViewModel.getResetEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean unused) {
                resultText.setText(searchController.getLocale());
            }
        });
    }

    @Override
    public void onLayoutRefreshed(View view) {
        // Report the dialog's bottom once, after the first layout pass
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchViewModel.setMatchCount(view.getBottom());
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When there is no dialog or window, nothing is reported for this start.
        if (getDialog() != null && getDialog().getWindow() != null) {
            onLayoutRefreshed(getDialog().getWindow().getDecorView());
        }
    }

    @Override
    public void onSearchFocusLost(ClearEditText editText) {
        // A null Editable gives an empty query, so translate always receives a non-null string.
        String query = "";
        if (editText.getText() != null) {
            query = editText.getText().toString();
        }
        searchController.translate(query);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the reported bottom so observers no longer see this dialog's position.
        searchViewModel.setMatchCount(0);
    }
}
