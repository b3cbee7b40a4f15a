/*
 * Fragment that lists two ways to create content, from an existing file or by one-click AI
 * generation. Its wording and analytics depend on type: 2 means poster, and any other value means
 * speech. onCreateView inflates the layout and calls initContent, which styles it for tablet or
 * phone and attaches OptionAdapter. A row click goes through handleOptionClick, which opens the
 * next dialog and then asks the activity-scoped DismissViewModel to close the host. The close icon
 * instead calls dismiss, which only invokes the Committable callback set by the host.
 */
package app.ai.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.lifecycle.ViewModelProvider;

import app.common.ToastUtils;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.analytics3.Committable;
import app.ai.recognition.AiConfigHelper;
import app.member.order.VipLimitChecker;
import app.publish.cloud.PublishMode;
import app.publish.cloud.PublishWorkDialog;
import app.ui.binding.SpeechOptionsBinding;
import app.ui.binding.SpeechOptionsItemBinding;
import app.ui.dialog.ConfirmMessageDialog;
import ai.chat.ui.AiPanelDialogFragment;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateOptionsDialog extends BaseFragment2 implements EDPermissionChecker.PermissionResultListener {
    /**
     * type 2: poster
     */
    public int type;
    public SpeechOptionsBinding binding;
    public OptionAdapter adapter;
    /**
     * Shared with the hosting dialog through the activity's ViewModelProvider; it is set in
     * initPresenter and must be non-null before any row is clicked.
     */
    public DismissViewModel viewModel;
    /**
     * Host's close action; dismiss does nothing while it is null.
     */
    public Committable callback;


    /**
     * Only type is stored here; a host may later replace the whole bundle, as SpeechOptionsDialog
     * does.
     */
    public static CreateOptionsDialog newInstance(int type) {
        CreateOptionsDialog instance = new CreateOptionsDialog();
        Bundle args = new Bundle();
        args.putInt("type", type);
        instance.setArguments(args);
        return instance;
    }

    public final void initContent() {
        // Tablets get a rounded white card with 12dp padding on the left, right and bottom and no
        // divider. Phones get the bottom-sheet background with no padding and a visible divider.
        if(DeviceState.getInstance().isTabletFlag()) {
            binding.getRoot().setBackgroundResource(R.drawable.bg_round_12_ffffff);
            int padding = DensityUtils.dpToPx(requireContext(), 12.0F);
            binding.getRoot().setPadding(padding, 0, padding, padding);
            binding.dividerView.setVisibility(View.GONE);
        } else {
            binding.getRoot().setBackgroundResource(R.drawable.bg_bottom_sheet_show_mind);
            binding.getRoot().setPadding(0, 0, 0, 0);
            binding.dividerView.setVisibility(View.VISIBLE);
        }
        binding.closeIcon.setOnClickListener(v -> {
            onCloseClicked(v);
        });

         adapter = new OptionAdapter();
        // OptionAdapter reads type while building its items, so it must be created after onCreate
        // has set type; running from onCreateView ensures that order.
        binding.optionsRecycler.setAdapter(adapter);
        binding.optionsRecycler.setLayoutManager(new MyLinearLayoutManager(getContext()));

        Object value = PrefsUtils.getDefaultValue(AppController.getApplication(), "member_dot_count_balance", 0);
        int assestCount = (Integer)value;
        if (AiConfigHelper.hasFreeQuota()) {
            VipLimitChecker.hasSubscription();
        }
    }

    /**
     * Positions follow buildItems order: 0 is the existing file and 1 is AI generation. Any other
     * position skips both branches and only reaches requestDismiss.
     */
    public final void handleOptionClick(int position) {
        if(position == 1) {
            if(type == 2) {
                Analytics.trackEventPairNoContext("S_Poster", "S_Poster_Method", "dialog_AI");
            } else {
                Analytics.trackEventPairNoContext("S_AI", "S_Speech_Method", "AI");
            }
            // 一键生成
            if(DeviceState.getInstance().isMindMasterFlag()) {
                // With the flag set, the AI panel opens only after the user accepts this consent
                // dialog, and onConfirm also stores "tip_guide_ai_protocol" as true. Cancelling
                // opens nothing.
                ConfirmMessageDialog confirmMessageDialog = ConfirmMessageDialog.newInstance(
                        AppController.getLocalizedString(R.string.tip_ai_protocol),
                        AppController.getLocalizedString(R.string.tip_ai_protocol_content),
                        AppController.getLocalizedString(R.string.tip_user_not_agree),
                        AppController.getLocalizedString(R.string.tip_user_agree)
                );
                confirmMessageDialog.setCancelable(false);
                confirmMessageDialog.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                        AiPanelDialogFragment fragment = AiPanelDialogFragment.newTitledInstance(1, AppController.getLocalizedString(R.string.tip_ai_generated_one_key), type);
                        // Uses the confirm dialog's activity rather than this fragment's, because
                        // this fragment asks its host to close right after showing the confirm
                        // dialog and may be detached by the time the user confirms.
                        fragment.show(confirmMessageDialog.requireActivity().getSupportFragmentManager(), "GeneratedOneClickDialog");
                    }

                    @Override
                    public void cancel() {

                    }
                });
                confirmMessageDialog.show(requireActivity().getSupportFragmentManager(), "tip_ai_protocol");
            } else {
                AiPanelDialogFragment fragment = AiPanelDialogFragment.newTitledInstance(1, AppController.getLocalizedString(R.string.tip_ai_generated_one_key), type);
                fragment.show(requireActivity().getSupportFragmentManager(), "GeneratedOneClickDialog");
            }
        } else if(position == 0) {
            if(type == 2) {
                Analytics.trackEventPairNoContext("S_Poster", "S_Poster_Method", "dialog_File");
            } else {
                Analytics.trackEventPairNoContext("S_AI", "S_Speech_Method", "File");
            }
            Context context = requireContext();
            // When offline, the toast is shown and the method returns before requestDismiss, so
            // the options stay open.
            if(!TokenUtils.isNetworkAvailable(AppController.getApplication())) {
                ToastUtils.show(context, AppController.getLocalizedString(R.string.tip_check_network), false);
                return;
            }
            openFilePicker();
        }
        // Reached by both options, including the consent path, so the host closes while the newly
        // shown dialog stays on screen.
        viewModel.requestDismiss();
    }

    public void setCallback(Committable callback) {
        this.callback = callback;
    }

    /**
     * Type 2 opens the publish dialog in POSTER mode; any other value opens it in SPEECH mode.
     */
    public final void openFilePicker() {
        if(2 == type) {
            PublishWorkDialog.show(requireActivity().getSupportFragmentManager(), PublishMode.POSTER);
        } else {
            PublishWorkDialog.show(requireActivity().getSupportFragmentManager(), PublishMode.SPEECH);
        }
    }

    @Override
    public void onPermissionsResult(String action, boolean granted, List<String> grantedList, List<String> deniedList) {

    }

    @Override
    public void initPresenter() {
        viewModel = new ViewModelProvider(requireActivity()).get(DismissViewModel.class);
    }

    /**
     * Does not remove this fragment itself; the host's callback does the closing.
     */
    public void dismiss() {
        if(callback != null) {
            callback.commit();
        }
    }

    /**
     * Inner class so it can read type and call handleOptionClick on the enclosing fragment.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        public List<OptionItem> items;

        public OptionAdapter() {
            buildItems();
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(SpeechOptionsItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        /**
         * Always builds two items in the order handleOptionClick relies on; the titles match for
         * poster and speech, and only the descriptions differ.
         */
        public final void buildItems() {
            items = new ArrayList<>();
            if(type == 2) {
                items.add(new OptionItem(AppController.getLocalizedString(R.string.tip_ai_generated_with_exist_file), AppController.getLocalizedString(R.string.tip_create_from_emmx_desc)));
                items.add(new OptionItem(AppController.getLocalizedString(R.string.tip_ai_generated_one_key), AppController.getLocalizedString(R.string.tip_create_from_ai_desc, AppController.getLocalizedString(R.string.tip_tab_poster))));
            } else {
                items.add(new OptionItem(AppController.getLocalizedString(R.string.tip_ai_generated_with_exist_file), AppController.getLocalizedString(R.string.tip_support_text_size_speech)));
                items.add(new OptionItem(AppController.getLocalizedString(R.string.tip_ai_generated_one_key), AppController.getLocalizedString(R.string.tip_create_from_ai_desc, AppController.getLocalizedString(R.string.tip_generated_speech))));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            // Uses the holder's layout position rather than the position argument to pick the
            // item.
            int pos = holder.getLayoutPosition();
            OptionItem optionItem = items.get(pos);
            holder.binding.tvOptionsName.setText(optionItem.title);
            holder.binding.tvOptionsDesc.setText(optionItem.description);
            holder.itemView.setOnClickListener(v -> {
                onItemClicked(holder, v);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SensorsDataInstrumented
        private void onItemClicked(OptionViewHolder holder, View v) {
            handleOptionClick(holder.getLayoutPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        public SpeechOptionsItemBinding binding;

        public OptionViewHolder(@NonNull SpeechOptionsItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public class OptionItem {
        public String title;
        public String description;

        public OptionItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument leaves type at 0, which selects the speech wording, the speech
        // analytics and SPEECH publish mode.
        type = 0;
        if (getArguments() != null && getArguments().containsKey("type")) {
            type = getArguments().getInt("type");
        }
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SpeechOptionsBinding.inflate(inflater, container, false);
        initContent();
        return binding.getRoot();
    }
}
