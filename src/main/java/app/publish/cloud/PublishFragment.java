/*
 * Collects a title, description, tags and a usage option (member, free, paid with a price, or
 * banned) for publishing a selected cloud mind-map file, checks them, and drives a
 * PublishViewModel through the publish steps. onCreateView inflates the layout and wires
 * listeners, the price tip popup, the tag suggestion popup and the keyboard detector.
 * initPresenter gets the view model from the parent fragment, and initData observes its live data.
 * When the check live data fires, validateAndPublish stores the title, description and price in
 * fields and starts the request. The upload-result observer later reads those fields, so they must
 * be set by validation before that result arrives.
 */
package app.publish.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.binding.PublishContentBinding;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import account.password.ui.UserSession;
import app.ui.decor.KeyboardHeightDetector;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TextUtil;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.ednet.retrofit.model.community.PriceRangeData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Tag passed to AppLogger when the work id is logged before publishing.
     */
    private final String logTag = getClass().getName();

    /**
     * Set from the page count event in initData; addTagView subtracts 80dp from it to get each
     * tag's maximum text width.
     */
    private int maxTagWidth;

    private PublishContentBinding binding;
    
    private KeyboardHeightDetector keyboardHelper;
    /**
     * Set by the keyboard height listener to height > 0. hideKeyboard toggles the soft input only
     * when this is true, and the price cursor follows it.
     */
    private boolean keyboardVisible;

    /**
     * Popup shown above the price field when the typed price is out of range or has too many
     * decimals; priceTipText holds its message.
     */
    private PopupWindow priceTipPopup;
    private TextView priceTipText;

    /**
     * Never null once initPricePopup has run, because updatePriceRange substitutes the view
     * model's default range for null. Both the live price check and validateAndPublish read min,
     * max and decimal places from it.
     */
    private PriceRangeData priceRange;

    private PublishViewModel viewModel;

    /**
     * Copied from the file in validateAndPublish. Nonzero selects startOperation and then
     * submitRequest; zero selects publishFile and then uploadPublishInfo.
     */
    private int workId;

    /**
     * When true, setupListeners preselects the ban option and validation rejects every other
     * option.
     */
    private boolean encryptedFile;

    /**
     * Price sent with the publish info: the parsed price when the pay option is selected,
     * otherwise 0.
     */
    private float price;

    /**
     * Set from getSuccessLive; picks the dark or light drawables and colors in applyTheme,
     * selectTab, addTagView and the text watchers.
     */
    private boolean darkMode;

    /**
     * Natural size of the price tip view, measured unconstrained. Used to centre the popup over
     * the price field and to hit-test touches in its interceptor.
     */
    private int popupWidth;

    private int popupHeight;

    /**
     * Candidate tags replaced wholesale from getPublishFilesLive, then filtered against the tag
     * field text as it changes.
     */
    private final List<String> suggestedTags = new ArrayList<>();

    private TagFilterPopup tagSuggestHelper;

    /**
     * Validated title and description kept for the upload-result observer, which sends them after
     * the asynchronous steps finish.
     */
    private String titleText = "";
    private String descriptionText = "";

    /**
     * Chip tags, capped at 5 by addTag. Duplicates are allowed, and the delete handler removes the
     * first equal entry, so counts stay in step with the chip views.
     */
    private final List<String> tags = new ArrayList<>();

    /**
     * Index of the selected usage option: 0 member, 1 free, 2 pay, 3 ban. applyTheme reapplies it
     * after a theme change.
     */
    private int selectedTab = 0;

    /**
     * When true, validateAndPublish shows CopyWarningDialog instead of publishing; set from
     * getPublishSuccessLive.
     */
    private boolean copyWarningShown = false;

    private View priceTipView;

    /**
     * Root height measured once and cached; it stays 0, and is measured again on each resume, only
     * if measurement gives 0.
     */
    private int viewHeight = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container because the fragment returns the root itself. Binding must
        // exist before setupListeners, which reads it throughout.
        binding = PublishContentBinding.inflate(inflater, container, false);
        setupListeners();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewHeight == 0) {
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so this yields the root's natural
            // height regardless of the container.
            binding.getRoot().measure(0,0);
            viewHeight = binding.getRoot().getMeasuredHeight();
        }
        // Posted on every resume, not only when the height is first measured.
        viewModel.postStepValue(viewHeight + viewModel.unusedIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detector is unregistered here and registered again when any text field gains focus.
        keyboardHelper.unregister();
        // Must run before the clearFocus calls, since hideKeyboard finds its target by which field
        // has focus; after clearing, it would find none and do nothing.
        hideKeyboard();
        binding.etPublishDescription.clearFocus();
        binding.etPublishTag.clearFocus();
        binding.etPublishTitle.clearFocus();
        binding.etPrice.clearFocus();
    }

    private void addTag(Context context, String tag) {
        // The limit is checked before emptiness, so at 5 tags even empty input gets the limit
        // message.
        if (tags.size() >= 5) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_most_tag), false);
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_tag_not_null), false);
            return;
        }
        // Clearing the field fires both tag text watchers, which reset the add button and
        // re-filter suggestions with empty text.
        binding.etPublishTag.setText("");
        tags.add(tag);
        addTagView(context, tag);
    }

    @Override
    public void hideKeyboard() {
        // Takes the first focused field in this order; with no focused field nothing is toggled.
        View editText = null;
        if (binding.etPrice.isFocused()) {
            editText = binding.etPrice;
        } else if (binding.etPublishDescription.isFocused()) {
            editText = binding.etPublishDescription;
        } else if (binding.etPublishTag.isFocused()) {
            editText = binding.etPublishTag;
        } else if (binding.etPublishTitle.isFocused()) {
            editText = binding.etPublishTitle;
        }
        // Toggling only while the keyboard is shown closes it.
        if (editText != null && keyboardVisible) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    private void addTagView(Context context, String tag) {
        // Leaves 80dp for the chip's end pieces and delete icon. Example: maxTagWidth 1000 px at
        // density 3 gives 1000 - 240 = 760 px for the text.
        int maxWidthWithIcon = maxTagWidth - DensityUtils.dpToPx(context, 80.0F);
        // Inflated against the tag row for layout params but not attached; addView below attaches
        // it.
        View tagItem = LayoutInflater.from(context).inflate(R.layout.layout_publish_tag, binding.llPublishTags, false);
        ImageView bgLeft = tagItem.findViewById(R.id.iv_tag_bg);
        ImageView bgRight = tagItem.findViewById(R.id.iv_tag_range);
        bgLeft.setBackgroundResource(darkMode ? R.drawable.vector_tag_label_left_dark : R.drawable.vector_tag_label_left);
        bgRight.setBackgroundResource(darkMode ? R.drawable.vector_tag_label_right_dark : R.drawable.vector_tag_label_right);
        TextView tagText = tagItem.findViewById(R.id.tv_tag_text);
        tagText.setText(tag);
        ImageView deleteIcon = tagItem.findViewById(R.id.iv_delete_tag);
        tagText.setMaxWidth(maxWidthWithIcon);
        ViewGroup.LayoutParams params = tagItem.getLayoutParams();
        // Either way the chip gets wrap-content width and a fixed 42dp height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 42.0F));
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = DensityUtils.dpToPx(context, 42.0F);
        }
        tagItem.setLayoutParams(params);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Removes by the displayed text, so for duplicate tags the first equal list entry
                // goes, not necessarily the one this chip was created for.
                tags.remove(tagText.getText().toString());
                binding.llPublishTags.removeView(tagItem);
                // When the last chip goes, the row's top margin returns to 0 so the empty row
                // leaves no gap; the first addTagView call after that sets 16dp again.
                if (binding.llPublishTags.getChildCount() == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.llPublishTags.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.topMargin = 0;
                    binding.llPublishTags.setLayoutParams(layoutParams);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // After attaching, the row gets a 16dp top margin; layout params are reset only when the
        // margin differs, so later chips trigger no extra update.
        binding.llPublishTags.addView(tagItem);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.llPublishTags.getLayoutParams();
        int topMargin = DensityUtils.dpToPx(AppController.getApplication(), 16.0F);
        if (layoutParams.topMargin != topMargin) {
            layoutParams.topMargin = topMargin;
            binding.llPublishTags.setLayoutParams(layoutParams);
        }
    }

    private void dismissPriceTip() {
        if (priceTipPopup != null) {
            priceTipPopup.dismiss();
        }
    }

    private void dismissTagSuggestions() {
        if (tagSuggestHelper != null) {
            tagSuggestHelper.dismiss();
        }
    }

    /**
     * enabled means dark theme; callers set darkMode first, because selectTab and later tag views
     * read darkMode rather than this parameter.
     */
    private void applyTheme(boolean enabled) {
        binding.etPublishTitle.setBackgroundResource(enabled ? R.drawable.selector_focus_edittext_dark : R.drawable.selector_focus_edittext);
        binding.etPublishDescription.setBackgroundResource(enabled ? R.drawable.selector_focus_edittext_dark : R.drawable.selector_focus_edittext);
        binding.etPublishTag.setBackgroundResource(!enabled ? R.drawable.selector_focus_edittext : R.drawable.selector_focus_edittext_dark);
        binding.etPublishTitle.setTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_bdbdbd : R.color.fill_color_303030));
        binding.etPublishDescription.setTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_bdbdbd : R.color.fill_color_303030));
        binding.etPublishTag.setTextColor(AppController.getColorCompat(!enabled ? R.color.fill_color_303030 : R.color.fill_color_bdbdbd));
        binding.etPublishTitle.setHintTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_7f7f7f : R.color.fill_color_cccccc));
        binding.etPublishDescription.setHintTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_7c7c7c : R.color.fill_color_cccccc));
        binding.etPublishTag.setHintTextColor(AppController.getColorCompat(!enabled ? R.color.fill_color_cccccc : R.color.fill_color_7c7c7c));
        binding.tvPublishAddTag.setBackgroundResource(enabled ? R.drawable.selector_publish_add_tag_dark : R.drawable.selector_publish_add_tag);
        binding.tvPublishAddTag.setTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_333333 : R.color.fill_color_cccccc));
        binding.etPrice.setBackgroundColor(AppController.getColorCompat(enabled ? R.color.text_color_555555 : R.color.fill_color_ffffff));
        binding.etPrice.setTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_cccccc : R.color.fill_color_333333));
        binding.etPrice.setHintTextColor(AppController.getColorCompat(enabled ? R.color.fill_color_888888 : R.color.fill_color_cccccc));
        binding.tvMemberUse.setBackgroundResource(enabled ? R.drawable.bg_tag_selector_dark : R.drawable.bg_tag_selector);
        binding.tvFreeUse.setBackgroundResource(enabled ? R.drawable.bg_tag_selector_dark : R.drawable.bg_tag_selector);
        binding.constraintPayUse.setBackgroundResource(enabled ? R.drawable.bg_tag_selector_dark : R.drawable.bg_tag_selector);
        binding.tvBanUse.setBackgroundResource(!enabled ? R.drawable.bg_tag_selector : R.drawable.bg_tag_selector_dark);
        // Reselecting the current option recolours the four option labels for the new theme; as a
        // side effect it clears the price field and moves focus or the keyboard as selectTab does.
        selectTab(selectedTab);
        binding.viewPublishTag.setBackgroundColor(AppController.getColorCompat(enabled ? R.color.fill_color_343434_alpha50 : R.color.fill_color_E1E1E1_alpha50));
        // Passes the dark flag to the tag suggestion popup.
        if (tagSuggestHelper != null) {
            tagSuggestHelper.setSelected(enabled);
        }
    }

    @Override
    public void initData() {
        // Null when initPresenter found no parent fragment; then nothing is observed.
        if (viewModel == null) {
            return;
        }
        // Each server price range replaces priceRange and refreshes the tip text and popup size.
        viewModel.getPriceRangeLiveData().observe(getViewLifecycleOwner(),this::updatePriceRange);
        viewModel.getCheckLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSynced) {
                // Check events are ignored unless this fragment is resumed; the Boolean value
                // itself is not read.
                if (!isResumed()) {
                    return;
                }
                validateAndPublish(requireContext(), viewModel.getCurrentMindFile());
            }
        });
        viewModel.getPageCountLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A value of 0 clears the whole form: tag list, tag chips and all four text
                // fields. The selected option is kept.
                if (integer == 0) {
                    tags.clear();
                    binding.etPublishTag.setText("");
                    binding.etPrice.setText("");
                    binding.etPublishDescription.setText("");
                    binding.etPublishTitle.setText("");
                    binding.llPublishTags.removeAllViews();
                }
            }
        });
        viewModel.getPublishFilesLive().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> list) {
                suggestedTags.clear();
                suggestedTags.addAll(list);
            }
        });
        viewModel.getMindFileResultLiveData().observe(getViewLifecycleOwner(), new Observer<PublishViewModel.OssUploadResult>() {
            @Override
            public void onChanged(PublishViewModel.OssUploadResult ossUploadResult) {
                // The member option being selected is passed as the repost flag.
                boolean repost = binding.tvMemberUse.isSelected();
                // An already known work is resubmitted, a new one is uploaded with its file info.
                if (workId != 0) {
                    // Uses the chip list when it has entries, else a one-item list with the raw
                    // tag field text, matching the two ways validateAndPublish accepts a tag. The
                    // visibility flag is true unless the ban option is selected.
                    if (tags.size() > 0) {
                        viewModel.submitRequest(UserSession.getInstance().getUserId(),workId, titleText, descriptionText, price,
                                !binding.tvBanUse.isSelected(), tags, AppController.getApplication().getLanguageCode(), ossUploadResult.pageCount, repost);
                    } else {
                        List<String> tagList = new ArrayList<>();
                        tagList.add(binding.etPublishTag.getText().toString());
                        viewModel.submitRequest(UserSession.getInstance().getUserId(),workId, titleText, descriptionText, price,
                                !binding.tvBanUse.isSelected(), tagList, AppController.getApplication().getLanguageCode(),ossUploadResult.pageCount, repost);
                    }
                } else {
                    // Only the new-work branch hides the keyboard here.
                    hideKeyboard();
                    // Nickname read from default preferences, empty when unset.
                    String nickName = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "nick_name", "");
                    if (tags.size() > 0) {
                        viewModel.uploadPublishInfo(UserSession.getInstance().getUserId(), titleText, nickName, ossUploadResult.prefix, descriptionText, price, ossUploadResult.filePath,
                                !binding.tvBanUse.isSelected(), tags,AppController.getApplication().getLanguageCode(), ossUploadResult.pageCount, repost);
                    } else {
                        // Same fallback as the existing-work branch: the raw tag text becomes the
                        // only tag.
                        List<String> tagList = new ArrayList<>();
                        tagList.add(binding.etPublishTag.getText().toString());
                        viewModel.uploadPublishInfo(UserSession.getInstance().getUserId(), titleText, nickName, ossUploadResult.prefix, descriptionText, price, ossUploadResult.filePath,
                                !binding.tvBanUse.isSelected(), tagList,AppController.getApplication().getLanguageCode(), ossUploadResult.pageCount, repost);
                    }
                }
            }
        });
        viewModel.getTitleLive().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String title) {
                binding.etPublishTitle.setText(title);
            }
        });
        viewModel.getSuccessLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isDarkMode) {
                // Stored before applyTheme so selectTab and later views use the new mode.
                PublishFragment.this.darkMode = isDarkMode;
                applyTheme(isDarkMode);
            }
        });
        viewModel.getPublishSuccessLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean publishSuccess) {
                // A true value makes the next validation show the copy warning dialog instead of
                // publishing.
                copyWarningShown = publishSuccess;
            }
        });
        viewModel.getPageCountEvent().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer pageCount) {
                // Only chips added after this event use the new width; existing chips keep theirs.
                maxTagWidth = pageCount;
            }
        });
        viewModel.getStepCountLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Shows the suggestion popup anchored on the tag field whenever the step count
                // changes.
                if (tagSuggestHelper != null) {
                    tagSuggestHelper.showAtAnchor(binding.etPublishTag);
                }
            }
        });

        viewModel.localRecords.result.observe(getViewLifecycleOwner(), new Observer<PublishPathLoader.PublishPathResult>() {
            @Override
            public void onChanged(PublishPathLoader.PublishPathResult o) {
                // Uploads only when the load succeeded and both path and uri are non-empty; any
                // other result hides loading, ending the spinner shown before the request.
                if (o.isSuccess() && !TextUtils.isEmpty(o.getPathInfo().getPath()) && !TextUtils.isEmpty(o.getPathInfo().getUri())) {
                    viewModel.uploadToS3(o.getPathInfo());
                } else {
                    viewModel.hideLoading();
                }
            }
        });

        viewModel.localSync.result.observe(getViewLifecycleOwner(), new Observer<UpdatePublishPathLoader.UpdatePublishPathResult>() {
            @Override
            public void onChanged(UpdatePublishPathLoader.UpdatePublishPathResult o) {
                // Same rule for the sync result: both path and uri must be non-empty to upload.
                if (o.isSuccess() && !TextUtils.isEmpty(o.getPathInfo().getPath()) && !TextUtils.isEmpty(o.getPathInfo().getUri())) {
                    viewModel.uploadToS3(o.getPathInfo());
                } else {
                    viewModel.hideLoading();
                }
            }
        });
    }

    @Override
    public void initPresenter() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        // Scoped to the parent fragment, so any fragment that asks the same parent for
        // PublishViewModel gets this instance.
        viewModel = new ViewModelProvider(parentFragment).get(PublishViewModel.class);
        // Requested right away; the result arrives through the price range live data observed in
        // initData.
        viewModel.fetchPriceRange();
    }

    private void initPricePopup() {
        // Inflated against the root for layout params only; the popup owns the view.
        priceTipView = LayoutInflater.from(binding.constraintRoot.getContext()).inflate(R.layout.popup_publish_unreasonable_price, binding.constraintRoot, false);
        priceTipText = priceTipView.findViewById(R.id.tv_tip_price_unreasonable);
        priceTipPopup = new PopupWindow(priceTipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceTipPopup.setOutsideTouchable(true);
        // Returning true consumes a touch before the popup handles it, so a touch over the pay
        // option does not dismiss it; other touches get the popup's normal handling.
        priceTipPopup.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Intercept touches that fall on the pay option lying under the popup.
                boolean touchY = event.getY() - popupHeight > 0 && event.getY() - popupHeight <= binding.constraintPayUse.getHeight();
                // Event coordinates are relative to the popup, which sits centred over the price
                // field, so the bias maps them onto the pay option. Example: popup 400 wide, field
                // 200 wide at left 50 gives bias 100 - 50 = 50; a touch at x 60 maps to 10,
                // inside.
                int bias = (int) ((popupWidth - binding.etPrice.getWidth()) * 0.5f) - binding.etPrice.getLeft();
                boolean touchX = event.getX() - bias > 0 && event.getX() - bias <= binding.constraintPayUse.getWidth();
                return touchX && touchY;
            }
        });
        // Sets the initial tip text from the default range and measures the popup; priceTipText
        // now exists, so the text is applied.
        updatePriceRange(null);
    }

    private void initTagSuggestHelper() {
        // Tag chosen from the suggestions goes through addTag; the field is cleared even when
        // addTag rejects it because 5 tags already exist.
        tagSuggestHelper = new TagFilterPopup(binding.constraintRoot,darkMode) {
            @Override
            public void onTagSelected(View anchor, String tag) {
                addTag(anchor.getContext(), tag);
                binding.etPublishTag.setText("");
            }
        };
    }

    private void measurePricePopup() {
        if (priceTipView != null) {
            // UNSPECIFIED gives the view's natural size; callers remeasure after every text change
            // because the tip length varies.
            int specW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int specH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            priceTipView.measure(specW, specH);
            popupWidth = priceTipView.getMeasuredWidth();
            popupHeight = priceTipView.getMeasuredHeight();
        }
    }

    private void selectTab(int position) {
        // Options are single-select: all four are cleared, then the one for position is set; any
        // other position leaves none selected.
        selectedTab = position;
        binding.tvMemberUse.setSelected(false);
        binding.tvFreeUse.setSelected(false);
        binding.constraintPayUse.setSelected(false);
        binding.tvBanUse.setSelected(false);

        switch (position) {
            case 0:
                binding.tvMemberUse.setSelected(true);
                dismissPriceTip();
                break;
            case 1:
                binding.tvFreeUse.setSelected(true);
                dismissPriceTip();
                break;
            case 2:
                binding.constraintPayUse.setSelected(true);
                // Price text is checked here before the clear below, so the tip shows only when a
                // price was typed before reselecting pay.
                if (!TextUtils.isEmpty(binding.etPrice.getText())) {
                    showPriceTipPopup();
                } else {
                    dismissPriceTip();
                }
                break;
            case 3:
                binding.tvBanUse.setSelected(true);
                dismissPriceTip();
                break;
            default:
                dismissPriceTip();
                break;
        }

        // The selected label uses fill_color_00C4A1; the others follow darkMode.
        binding.tvMemberUse.setTextColor(AppController.getColorCompat(binding.tvMemberUse.isSelected() ? R.color.fill_color_00C4A1
                : darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.tvFreeUse.setTextColor(AppController.getColorCompat(binding.tvFreeUse.isSelected() ? R.color.fill_color_00C4A1
                : darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.tvPayUse.setTextColor(AppController.getColorCompat(binding.constraintPayUse.isSelected() ? R.color.fill_color_00C4A1
                : darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));
        binding.tvBanUse.setTextColor(AppController.getColorCompat(binding.tvBanUse.isSelected() ? R.color.fill_color_00C4A1
                : darkMode ? R.color.fill_color_bdbdbd : R.color.fill_color_333333));

        binding.tvMemberUse.setTypeface(Typeface.defaultFromStyle(binding.tvMemberUse.isSelected() ? Typeface.BOLD: Typeface.NORMAL));
        binding.tvFreeUse.setTypeface(Typeface.defaultFromStyle(binding.tvFreeUse.isSelected() ? Typeface.BOLD: Typeface.NORMAL));
        binding.tvPayUse.setTypeface(Typeface.defaultFromStyle(binding.constraintPayUse.isSelected() ? Typeface.BOLD: Typeface.NORMAL));
        binding.tvBanUse.setTypeface(Typeface.defaultFromStyle(binding.tvBanUse.isSelected() ? Typeface.BOLD: Typeface.NORMAL));

        // While pay is selected, its plain label is replaced by the price field and the unit
        // label.
        binding.tvPayUse.setVisibility(binding.constraintPayUse.isSelected() ? View.GONE : View.VISIBLE);
        binding.tvPayYuan.setVisibility(binding.constraintPayUse.isSelected() ? View.VISIBLE : View.GONE);
        binding.etPrice.setVisibility(binding.constraintPayUse.isSelected() ? View.VISIBLE : View.GONE);
        // Every selection, including reselecting pay, empties the price; the price watcher's empty
        // branch then restores the normal text colour.
        binding.etPrice.setText("");

        if (binding.constraintPayUse.isSelected()) {
            // Requesting focus fires the price focus listener, which re-registers the keyboard
            // detector before the soft input is asked for.
            binding.etPrice.setFocusable(true);
            binding.etPrice.requestFocus();
            showSoftInput(binding.etPrice);
        } else {
            // Acts only if some field is focused and the keyboard is shown.
            hideKeyboard();
        }
    }

    private void updatePriceRange(PriceRangeData data) {
        // Null falls back to the view model's default range, keeping priceRange non-null.
        priceRange = (data == null) ? PublishViewModel.getOrCreateDefaultPriceRange() : data;
        if (priceTipText != null) {
            // Tip shows the allowed interval using the range's min and max strings.
            priceTipText.setText(getResources().getString(R.string.tip_tip_interval_price, priceRange.getMinPriceStr(), priceRange.getMaxPriceStr()));
        }
        measurePricePopup();
    }

    private void showPriceTip(String tip) {
        if (priceTipText != null) {
            priceTipText.setText(tip);
        }
        // Remeasured so showPriceTipPopup centres by the new text's size.
        measurePricePopup();
    }

    private void showSoftInput(View focusView) {
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focusView, 0);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatch by view id; the click is reported to the Sensors tracker after any branch,
        // including unmatched views.
        if (v.getId() == binding.ivClearDescription.getId()) {
            binding.etPublishDescription.setText("");
        } else if (v.getId() == binding.ivClearTitle.getId()) {
            binding.etPublishTitle.setText("");
        } else if (v.getId() == binding.tvBanUse.getId()) {
            selectTab(3);
        } else if (v.getId() == binding.tvFreeUse.getId()) {
            selectTab(1);
        } else if (v.getId() == binding.constraintPayUse.getId()) {
            selectTab(2);
        } else if (v.getId() == binding.tvMemberUse.getId()) {
            selectTab(0);
        } else if (v.getId() == binding.tvPublishAddTag.getId()) {
            addTag(binding.etPublishTag.getContext(), binding.etPublishTag.getText().toString());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showPriceTipPopup() {
        // Centres the popup on the price field: field 300 wide and popup 400 wide give xOffset
        // -50.
        int xOffset = (binding.etPrice.getWidth() - popupWidth) / 2;
        int constraintHeight = binding.constraintPayUse.getHeight();
        // Lifts the popup from below the field by its own height plus the pay option's height,
        // e.g. 120 + 150 gives -270 px.
        int yOffset = -(popupHeight + constraintHeight);
        priceTipPopup.showAsDropDown(binding.etPrice, xOffset, yOffset);
    }

    private void validateAndPublish(Context context, CloudMapFileVO fileVO) {
        // Publishing needs a file whose isFolder() is true; otherwise loading is hidden and the
        // user is asked to select a file.
        if (fileVO == null || !fileVO.isFolder()) {
            viewModel.hideLoading();
            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_tip_select_file_to_publish), false);
            return;
        }
        if (copyWarningShown) {
            // With the flag set, only the dialog is shown; no field is validated and no request
            // starts.
            new CopyWarningDialog().show(getChildFragmentManager(), "PublishCopyWarningDialogFragment");
        } else {
            Editable titleEdit = binding.etPublishTitle.getText();
            // Title is trimmed before the empty, 80-character and illegal-character checks, and
            // stored trimmed.
            titleText = (titleEdit != null) ? binding.etPublishTitle.getText().toString().trim() : "";
            if (TextUtils.isEmpty(titleText)) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_title), false);
                return;
            }
            if (titleText.length() > 80) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_title_length_limit, 80), false);
                return;
            }
            if (TextUtil.containsIllegalFileChars(titleText)) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_title_no_has_especially), false);
                return;
            }
            if (TextUtils.isEmpty(binding.etPublishDescription.getText().toString().trim())) {
                // A blank description is replaced by a localized default built from the title; a
                // non-blank one is kept untrimmed. The 255 limit applies to either.
                descriptionText = AppController.getLocalizedString(R.string.tip_publish_description, titleText);
            } else {
                descriptionText = binding.etPublishDescription.getText().toString();
            }
            if (descriptionText.length() > 255) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_description_length_limit, 255), false);
                return;
            }
            String singleTag = (binding.etPublishTag.getText() != null) ? binding.etPublishTag.getText().toString() : "";
            // At least one chip or non-empty text in the tag field is enough; the upload observer
            // uses the raw text when there are no chips.
            if (tags.size() <= 0 && TextUtils.isEmpty(singleTag)) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_tag), false);
                return;
            }
            // Encrypted files may be published only with the ban option.
            if (encryptedFile && !binding.tvBanUse.isSelected()) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_public_encrypt_file_not), false);
                return;
            }
            String priceText = (binding.etPrice.getText() != null) ? binding.etPrice.getText().toString() : "";

            if (binding.constraintPayUse.isSelected()) {
                if (TextUtils.isEmpty(priceText)) {
                    ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_price), false);
                    return;
                }
                // Counts digits after the first dot. "12.345" splits to ["12","345"], 3 decimals,
                // rejected if 2 are allowed. "12." splits to one part, since split drops trailing
                // empty strings, and passes.
                if (priceText.contains(".")) {
                    String[] parts = priceText.split("\\.");
                    if (parts.length > 1) {
                        int decimals = parts[1].length();
                        if (decimals > priceRange.getDecimalPlaces()) {
                            ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_to_input_price_most_decimal_places, priceRange.getDecimalPlaces()), false);
                            return;
                        }
                    }
                }
                float priceVal = TextUtil.parseFloatSafe(priceText);
                // Both bounds are inclusive. With range 1 to 100, 0.5 and 100.5 fail and 100
                // passes.
                if (priceVal > priceRange.getMaxPrice() || priceVal < priceRange.getMinPrice()) {
                    String tip = AppController.getLocalizedString(R.string.tip_tip_interval_price, priceRange.getMinPriceStr(), priceRange.getMaxPriceStr());
                    ToastUtils.show(context, tip, false);
                    return;
                }
                // Stored for the upload-result observer, which sends price later.
                price = priceVal;
            } else {
                price = 0;
            }
            hideKeyboard();
            viewModel.showLoading();
            // workId is stored before the request so the upload-result observer takes the matching
            // branch.
            workId = fileVO.getWorkId();
            AppLogger.logInfo(logTag, "workId by the publish before = " + workId);
            if (workId != 0) {
                // Existing work starts an operation with the user's token; new work publishes the
                // file instead.
                viewModel.startOperation(UserSession.getInstance().getUserId(),workId, UserSession.getInstance().getToken());
            } else {
                viewModel.publishFile(UserSession.getInstance().getUserId(),UserSession.getInstance().getToken());
            }
        }
    }

    private void setupListeners() {
        // Spacing between tag chips in the row.
        binding.llPublishTags.setChildPadding((int) AppController.getDimensionPx(R.dimen.width_size_default_12));
        if (encryptedFile) {
            ToastUtils.show(getContext(), AppController.getLocalizedString(R.string.tip_public_encrypt_file_not), false);
        }
        // Ban is preselected for encrypted files, member otherwise; the price watcher is not yet
        // attached, so no tip appears.
        selectTab(encryptedFile ? 3 : 0);
        binding.etPrice.setText("");
        binding.etPublishTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Next on the tag keyboard adds the typed tag. Returning true consumes every
                // editor action, so focus does not move on.
                if (i == EditorInfo.IME_ACTION_NEXT && textView.getId() == binding.etPublishTag.getId()) {
                    addTag(binding.etPublishTag.getContext(), binding.etPublishTag.getText().toString());
                }
                return true;
            }
        });
        binding.tvMemberUse.setOnClickListener(this);
        binding.tvFreeUse.setOnClickListener(this);
        binding.constraintPayUse.setOnClickListener(this);
        binding.tvBanUse.setOnClickListener(this);
        binding.tvPublishAddTag.setOnClickListener(this);
        binding.ivClearTitle.setOnClickListener(this);
        binding.ivClearDescription.setOnClickListener(this);
        // The whole price area is hidden when DeviceState reports isMindMasterGFlag.
        binding.constraintPrice.setVisibility(DeviceState.getInstance().isMindMasterGFlag() ? View.GONE : View.VISIBLE);
        binding.etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks as the user types. The range check runs first, and decimals are checked
                // only when the range passed, so the range message wins when both fail.
                String priceStr = editable.toString();
                boolean hasError = false;

                if (TextUtils.isEmpty(priceStr)) {
                    binding.etPrice.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_cccccc : R.color.fill_color_333333));
                } else {
                    float priceVal = TextUtil.parseFloatSafe(priceStr);
                    if (priceVal > priceRange.getMaxPrice() || priceVal < priceRange.getMinPrice()) {
                        hasError = true;
                    }

                    String tipText = AppController.getLocalizedString(R.string.tip_tip_interval_price, priceRange.getMinPriceStr(), priceRange.getMaxPriceStr());

                    if (!hasError && priceStr.contains(".")) {
                        String[] parts = priceStr.split("\\.");
                        if (parts.length > 1) {
                            int decimals = parts[1].length();
                            if (decimals > priceRange.getDecimalPlaces()) {
                                hasError = true;
                                tipText = AppController.getLocalizedString(R.string.tip_to_input_price_most_decimal_places, priceRange.getDecimalPlaces());
                            }
                        }
                    }

                    // On error the tip text is replaced, remeasured and shown, and the price turns
                    // fill_color_F85A51; otherwise the tip is dismissed.
                    if (hasError) {
                        showPriceTip(tipText);
                        showPriceTipPopup();
                    } else {
                        dismissPriceTip();
                    }
                    binding.etPrice.setTextColor(hasError ? AppController.getColorCompat(R.color.fill_color_F85A51)
                            :AppController.getColorCompat(darkMode ? R.color.fill_color_cccccc : R.color.fill_color_333333));
                }
            }
        });
        binding.etPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Cursor follows focus, and the keyboard listener later ties it to keyboard
                // visibility.
                binding.etPrice.setCursorVisible(hasFocus);
                if (hasFocus) {
                    // Unregistering first keeps the detector from being registered twice when
                    // focus moves between fields.
                    keyboardHelper.unregister();
                    keyboardHelper.register();
                }
            }
        });
        binding.etPublishTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean isEmpty = TextUtils.isEmpty(editable.toString());
                // Add button is selected and white-texted only while the tag field has text.
                binding.tvPublishAddTag.setSelected(!isEmpty);
                binding.tvPublishAddTag.setTextColor(AppController.getColorCompat(isEmpty ? (darkMode ? R.color.fill_color_333333 : R.color.fill_color_cccccc) : R.color.fill_color_ffffff));
            }
        });
        binding.etPublishTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                binding.ivClearTitle.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    keyboardHelper.unregister();
                    keyboardHelper.register();
                }
            }
        });
        binding.etPublishDescription.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                binding.ivClearDescription.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (hasFocus) {
                    keyboardHelper.unregister();
                    keyboardHelper.register();
                }
            }
        });
        binding.etPublishTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Add button shows only while the tag field is focused; losing focus also closes
                // the suggestion popup.
                binding.tvPublishAddTag.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                if (!hasFocus) {
                    dismissTagSuggestions();
                }
                if (hasFocus) {
                    keyboardHelper.unregister();
                    keyboardHelper.register();
                }
            }
        });
        binding.etPublishTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (tagSuggestHelper != null) {
                    // Filters candidates by the current text on every change, including the clears
                    // done by addTag.
                    tagSuggestHelper.filter(binding.etPublishTag, suggestedTags, editable.toString());
                }
            }
        });
        // Popups are built after the listeners; earlier dismissPriceTip calls from selectTab find
        // no popup and do nothing.
        initPricePopup();
        initTagSuggestHelper();

        // Focus listeners above call this detector, so it is created in the same pass before the
        // view is shown.
        keyboardHelper = new KeyboardHeightDetector(requireActivity());
        keyboardHelper.setListener(new KeyboardHeightDetector.KeyboardHeightListener() {
            @Override
            public void onHeightChanged(int height) {
                keyboardVisible = height > 0;
                // Price cursor shows only while the keyboard is up and the price field has focus.
                if (binding.etPrice.hasFocus()) {
                    binding.etPrice.setCursorVisible(keyboardVisible);
                }
            }
        });
    }
}
