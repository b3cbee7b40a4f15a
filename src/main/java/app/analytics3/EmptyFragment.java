package app.analytics3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmasterg.R;

/**
 * A simple {@link Fragment} subclass. Use the {@link EmptyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmptyFragment extends BaseFragment2 {

    /**
     * An empty arguments bundle is set, so getArguments is not null.
     */
    public static EmptyFragment newInstance() {
        Bundle bundle = new Bundle();
        EmptyFragment emptyFragment = new EmptyFragment();
        emptyFragment.setArguments(bundle);
        return emptyFragment;
    }

    /**
     * Replaces the base onCreateView, so rootView stays null and getLayoutResId and
     * createCustomView are never consulted.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_empty, viewGroup, false);
    }
}
