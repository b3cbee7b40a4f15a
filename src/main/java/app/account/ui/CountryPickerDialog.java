/*
 * Shows a bottom-sheet picker of country names read from a JSON asset and passes the confirmed
 * name to a listener. onCreate fills the countries list from the asset, choosing the block keyed
 * by the device locale's country code or else the EN block. onCreateView hands that list to the
 * picker view, so the confirm handler can index it with the picker's current position. onStart,
 * which runs after the view sits in its sheet container, makes the sheet transparent, fully
 * expanded and fixed in place. The isShown flag stops show from adding the dialog again until the
 * sheet reports it was hidden.
 */
package app.account.ui;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics3.AppController;
import app.analytics3.BaseFragment;
import app.ui.binding.PickAreaDialogBinding;
import app.util.DensityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class CountryPickerDialog extends BaseFragment {
    public PickAreaDialogBinding binding;
    public ArrayList<String> countries;
    public interface OnCountryPickListener {
        void onCountrySelected(String country);
    }
    /**
     * Set through setOnPickListener before the dialog is shown; when it is null, confirming only
     * dismisses.
     */
    public OnCountryPickListener listener;
    @SensorsDataInstrumented
    private void onCloseClicked(View view) {
        dismiss();
    }
    @SensorsDataInstrumented
    private void onConfirmClicked(View view) {
        if (listener != null){
            // The position indexes the same list given to setDataList in onCreateView, so both
            // follow one order of names.
            listener.onCountrySelected(countries.get(binding.pickArea.getCurrentPosition()));
        }
        dismiss();
    }

    /**
     * The arguments bundle is empty; the listener comes from setOnPickListener and the names come
     * from the asset.
     */
    public static CountryPickerDialog newInstance() {
        Bundle args = new Bundle();
        CountryPickerDialog fragment = new CountryPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads config/country.json line by line, parses it as an object of locale blocks and fills
     * countries with the non-empty names of one block. Only an IOException thrown while reading is
     * swallowed here; an IOException from closing the readers still reaches the caller.
     */
    public final void loadCountries() throws IOException {
        String jsonString;
        BufferedReader reader = null;
        InputStreamReader inputReader = null;

        try {
            AssetManager assetManager = getResources().getAssets();
            InputStream inputStream = assetManager.open("config/country.json");
            inputReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputReader);

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            jsonString = stringBuilder.toString();
            // OrderedField keeps the keys in file order, so the picker lists names in the order
            // the asset gives them.
            JSONObject jsonObject = JSON.parseObject(jsonString, Feature.OrderedField);
            JSONObject countryObject;
            Locale locale = getResources().getConfiguration().locale;
            // Example: a locale whose country is jp looks up key JP; a locale with no matching
            // key, or with an empty country, falls back to the EN block.
            if (jsonObject.containsKey(locale.getCountry().toUpperCase())) {
                countryObject = jsonObject.getJSONObject(locale.getCountry().toUpperCase());
            } else {
                countryObject = jsonObject.getJSONObject("EN");
            }
            // The list is replaced before the null check, so a missing block yields an empty list
            // rather than the earlier contents.
            countries = new ArrayList<>();
            if (countryObject == null) {
                return;
            }
            String name;
            for (Object key : countryObject.keySet()) {
                name = countryObject.getString(String.valueOf(key));
                // Null or empty values are skipped, so picker positions count only the non-empty
                // names.
                if (!TextUtils.isEmpty(name)) {
                    countries.add(name);
                }
            }
        } catch (IOException e) {
            // an unreadable asset leaves the list as it was
        } finally {
            // The BufferedReader wraps inputReader, so closing it also closes the reader beneath;
            // the second close then acts on an already closed reader.
            if (reader != null) {
                reader.close();
            }
            if (inputReader != null) {
                inputReader.close();
            }
        }
    }


    public CountryPickerDialog setOnPickListener(OnCountryPickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Loading here, before onCreateView, means countries is set by the time it is passed
            // to the picker.
            loadCountries();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PickAreaDialogBinding.inflate(inflater, container, false);
        binding.cancelText.setOnClickListener(this::onCloseClicked);
        binding.determineText.setOnClickListener(this::onConfirmClicked);

        binding.pickArea.setDataList(countries);
        binding.pickArea.setSelectedItemTextColor(getResources().getColor(R.color.fill_color_000000));

        binding.pickArea.setTextColor(getResources().getColor(R.color.fill_color_000000));
        binding.pickArea.setCurtainBorderColor(Color.parseColor("#19000000"));
        binding.pickArea.setCurtainColor(getResources().getColor(R.color.fill_color_ffffff));
        // Row spacing comes from a dimension resource, and the text size is 16sp converted to
        // pixels for the current display.
        binding.pickArea.setItemHeightSpace((int) AppController.getDimensionPx(R.dimen.width_size_default_48));
        binding.pickArea.setTextSize(DensityUtils.spToPx(AppController.getApplication(), 16F));
        return binding.getRoot();
    }

    public BottomSheetBehavior<View> bottomSheet;
    private BottomSheetBehavior.BottomSheetCallback sheetCallback;

    // A bottom-sheet theme without the material shape background, which would replace the transparent one onStart gives the sheet's container
    @Override
    public int getTheme() {
        return R.style.Theme_Design_Light_BottomSheetDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root's parent is the sheet container the dialog wraps the view in; it exists only
        // once the dialog has attached the view, which is why this runs in onStart.
        ViewGroup parent = (ViewGroup) binding.getRoot().getParent();
        if (parent != null) {
            parent.setBackgroundResource(android.R.color.transparent);
            // BottomSheetBehavior.from needs the container's layout params to carry a bottom sheet
            // behavior, and the cast below likewise expects CoordinatorLayout params.
            bottomSheet = BottomSheetBehavior.from(parent);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.BOTTOM;
                parent.setLayoutParams(layoutParams);
            }
        }

        if (bottomSheet != null) {
            // Opening expanded, skipping the collapsed state and blocking drags keeps the sheet at
            // full height until it is closed by a button or dismissal.
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

            bottomSheet.setSkipCollapsed(true);
            bottomSheet.setDraggable(false);
            // onStart can run more than once; removing the previous callback first keeps a single
            // callback attached.
            bottomSheet.removeBottomSheetCallback(sheetCallback);
            bottomSheet.addBottomSheetCallback(sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Clearing the flag lets show display this instance again after the sheet
                        // is hidden.
                        isShown = false;
                    }
                }
            });
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Passing this requires the fragment to be a DialogInterface.OnDismissListener, as a
            // DialogFragment subclass is.
            getDialog().setOnDismissListener(this);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window and the sheet frame get transparent backgrounds too, so only the inflated
            // layout draws.
            getDialog().getWindow().findViewById(R.id.design_bottom_sheet)
                    .setBackgroundResource(android.R.color.transparent);
        }
    }
    public boolean isShown;
    @Override
    public void show(FragmentManager manager, String tag) {
        // A call while isShown is true does nothing, so repeated taps do not add a second dialog;
        // the flag is set whether or not super.show ran.
        if(!isShown) {
            super.show(manager, tag);
        }
        isShown = true;
    }
}
