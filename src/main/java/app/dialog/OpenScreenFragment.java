/*
 * Shows one page of the intro pager, selected by the "position" argument. The four parallel arrays
 * give each page its image, title, description and button label. The button either leaves through
 * the host activity's goToMain or opens MainActivity. Three seconds after the button click the
 * host activity is finished without a transition. The last page also shows a mode link that opens
 * MainActivity and finishes at once.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.BaseFragment2;
import app.ui.binding.OpenScreenBinding;

public class OpenScreenFragment extends BaseFragment2 {

    public OpenScreenBinding binding;
    public int pageIndex;
    /**
     * All four arrays are indexed by pageIndex, so position must be 0 to 3. Any other value throws
     * ArrayIndexOutOfBoundsException in onCreateView.
     */
    public int[] imageResIds = {
            R.drawable.vector_open_screen_ai_text,
            R.drawable.vector_open_screen_ai_draw,
            R.drawable.vector_open_screen_template,
            R.drawable.vector_open_screen_multistation,
    };
    public int[] titleResIds = {
            R.string.tip_open_screen_ai_text,
            R.string.tip_open_screen_ai_draw,
            R.string.tip_open_screen_template,
            R.string.tip_open_screen_multistation,
    };
    public int[] descResIds = {
            R.string.tip_open_screen_ai_text_desc,
            R.string.tip_open_screen_ai_draw_desc,
            R.string.tip_open_screen_template_desc,
            R.string.tip_open_screen_multistation_desc,
    };
    /**
     * The first two pages share one label, the third page offers free use and the last offers
     * login.
     */
    public int[] buttonResIds = {
            R.string.tip_open_screen_login_experience,
            R.string.tip_open_screen_login_experience,
            R.string.tip_free_use,
            R.string.tip_open_screen_login,
    };

    public static OpenScreenFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        OpenScreenFragment fragment = new OpenScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument bundle or key falls back to the first page.
        pageIndex = getArguments() != null ? getArguments().getInt("position", 0) : 0;

        binding = OpenScreenBinding.inflate(inflater, container, false);
        binding.ivOpenScreen.setImageResource(imageResIds[pageIndex]);
        binding.tvTitle.setText(getString(titleResIds[pageIndex]));
        binding.tvDescription.setText(getString(descResIds[pageIndex]));
        binding.tvExperience.setText(getString(buttonResIds[pageIndex]));
        // The mode link shows only on the fourth page, index 3.
        binding.tvMode.setVisibility(pageIndex == 3 ? View.VISIBLE : View.GONE);
        binding.ivExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Pages 0, 1 and 3 leave through the host activity's goToMain, and page 2 starts
                // MainActivity directly.
                switch (pageIndex) {
                    case 0:
                    case 1:
                    case 3:
                        dismissPage();
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), MainActivity.class));
                        break;
                }
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // After 3000 ms the host activity is finished with no animation. The null check
                // covers a fragment that has been detached by then.
                binding.ivExperience.postDelayed(() -> finishWithAnimation(), 3000);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

            private void finishWithAnimation() {
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                }
            }
        });
        // Opens MainActivity and finishes the host at once, without the delayed finish the button
        // uses.
        binding.tvMode.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return binding.getRoot();
    }

    // Leaves the intro pages for the home screen, the way the launcher does after them.
    public void dismissPage() {
        ((EDBaseActivity) requireActivity()).goToMain();
    }
}
