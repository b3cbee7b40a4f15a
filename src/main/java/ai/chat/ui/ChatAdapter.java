/*
 * Binds a list of chat entries to RecyclerView rows and draws each row from two fields of its
 * entry: status chooses a right-aligned bubble, a text reply or an image reply, and, for text
 * replies, count chooses loading dots, a stop label, a finished mark, or a retry or error look.
 * Callers append with addItem, feed the last entry through applyMessage as messages arrive, then
 * close it with completeLastItem, finishLastItem or updateLastItem. Each of those touches only the
 * final entry and reports the exact change. Row buttons read the entry at the row's layout
 * position and pass work to the ChatListener, while darkMode chooses every colour and background.
 */
package ai.chat.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedChatData;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.common.ToastUtils;
import app.ui.binding.GeneratedChatBinding;
import app.analytics3.AppController;
import app.flutter.bridge.FlutterHelper;
import app.util.AppLogger;
import app.util.ClipboardUtil;
import app.util.DeviceState;
import app.util.TokenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every row comes from one binding, and holders are recycled, so applyItemStyle must set the
 * visibility of each view it depends on for every state it handles.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * Held by reference, not copied, so the caller and adapter share one list; any change made
     * outside these methods needs its own notify call to keep RecyclerView positions in step.
     */
    public ArrayList<GeneratedChatData> items;
    /**
     * Held weakly so the adapter does not keep the Activity alive; get() can return null once it
     * is collected, and shareItem passes on whatever get() returns.
     */
    public WeakReference<Activity> activityRef;
    /**
     * May be null; the insert and state-label click handlers return early in that case.
     */
    public ChatListener listener;
    /**
     * Read only while binding, so a change shows on screen after refreshAll or another rebind.
     */
    public boolean darkMode;


    public ChatAdapter(Activity activity, ArrayList<GeneratedChatData> items) {
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
    }

    /**
     * Settles the last entry, using title as the outcome text, and leaves TYPE_NONE and TYPE_IMAGE
     * entries alone. A still-unspecified text entry is removed. Otherwise a non-empty title turns
     * it into a TYPE_IMAGE entry showing that title, and an empty or null title sets count to
     * ERROR_CANCELLED. Example: three entries, last is TYPE_TEXT with MODE_MULTI, title "x":
     * status becomes TYPE_IMAGE, content "x", then notifyItemChanged(2).
     */
    public void updateLastItem(String title) {
        int count = items.size();
        if (count == 0) return;
        GeneratedChatData lastItem = items.get(count - 1);
        if (lastItem.getStatus() == GeneratedChatData.TYPE_NONE || lastItem.getStatus() == GeneratedChatData.TYPE_IMAGE)
            return;
        // The same index, count - 1, serves the removal and the notify, because it was read before
        // the list shrank.
        if (lastItem.getCount() == GeneratedChatData.TYPE_UNSPECIFIED) {
            items.remove(count - 1);
            notifyItemRemoved(count - 1);
        } else {
            if (!TextUtils.isEmpty(title)) {
                lastItem.status = GeneratedChatData.TYPE_IMAGE;
                lastItem.content = title;
            } else {
                lastItem.count = GeneratedChatData.ERROR_CANCELLED;
            }
            notifyItemChanged(count - 1);
        }

    }

    public ArrayList<GeneratedChatData> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        applyHeaderStyle(holder.binding);
        GeneratedChatData item = items.get(holder.getLayoutPosition());
        applyItemStyle(item, holder.binding);
        holder.binding.tvChatContent.setText(item.getContent());
        holder.binding.tvChatContentServer.setText(item.getContent());
    }


    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position, List<Object> payloads) {
        // A TRUE payload only refreshes the message text
        if (!payloads.isEmpty() && (Boolean) payloads.get(0)) {
            GeneratedChatData item = items.get(holder.getLayoutPosition());
            holder.binding.tvChatContent.setText(item.getContent());
            holder.binding.tvChatContentServer.setText(item.getContent());
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    /**
     * An inner, non-static class, so click handlers reach the adapter's items, listener and
     * activityRef. Handlers are wired once per holder and look up the entry at click time, which
     * keeps them correct after the holder is rebound to another position.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        public GeneratedChatBinding binding;

        public ChatViewHolder(GeneratedChatBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.ivReportChat.setOnClickListener(v -> shareItem(v));
            // When this DeviceState flag is set, the report button is hidden, though its click
            // handler stays attached.
            if (DeviceState.getInstance().isMindMasterGFlag()) {
                this.binding.ivReportChat.setVisibility(View.GONE);
            }
            // Copies whatever the server-text view holds, even when that view is hidden, and does
            // nothing if it is empty. The tracking call runs on every exit path, including the
            // early return.
            this.binding.ivCopyChat.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    String chatInfo = ChatViewHolder.this.binding.tvChatContentServer.getText().toString();
                    if (TextUtils.isEmpty(chatInfo)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    Analytics.trackEventPair(ChatViewHolder.this.binding.getRoot().getContext(), "S_Add_GPT", "S_GPT_Copy", "Click");
                    ClipboardUtil.copyText(ChatViewHolder.this.binding.getRoot().getContext(), chatInfo);
                    ToastUtils.show(ChatViewHolder.this.binding.getRoot().getContext().getString(R.string.tip_copy_success));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // Hands the entry at this row to listener.onRetry; with no listener, the click only
            // tracks.
            this.binding.ivInsertChatTopic.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    ChatAdapter adapter = getAdapter();
                    if (adapter.listener == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    GeneratedChatData item = adapter.items.get(getLayoutPosition());
                    ChatAdapter.this.listener.onRetry(item);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // Needs a listener and a network connection, and shows a toast when offline. It acts
            // only on TYPE_TEXT entries: MODE_MULTI calls listener.stop(), and ERROR_FAILED hands
            // the entry's summary to onRegenerate. For every other count the click only tracks.
            this.binding.tvGeneratedState.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    ChatAdapter adapter = getAdapter();
                    if (adapter.listener == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    if (!TokenUtils.isNetworkAvailable(ChatViewHolder.this.binding.getRoot().getContext())) {
                        ToastUtils.show(ChatViewHolder.this.binding.getRoot().getContext().getString(R.string.tip_check_network));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    GeneratedChatData item = ChatViewHolder.this.getAdapter().items.get(ChatViewHolder.this.getLayoutPosition());
                    if (item.getStatus() == GeneratedChatData.TYPE_TEXT) {
                        if (item.getCount() == GeneratedChatData.MODE_MULTI) {
                            ChatAdapter.this.listener.stop();
                        } else if (item.getCount() == GeneratedChatData.ERROR_FAILED) {
                            // Count changes without a notify, and only the retry icon and label
                            // are hidden directly on this holder. The row keeps the rest of its
                            // failed look until its next bind, which applies the ERROR_CANCELLED
                            // branch.
                            item.count = GeneratedChatData.ERROR_CANCELLED;
                            ChatViewHolder.this.binding.ivRetry.setVisibility(View.GONE);
                            ChatViewHolder.this.binding.tvGeneratedState.setVisibility(View.GONE);
                            // summary holds the value applyMessage copied from
                            // message.getSender().
                            ChatAdapter.this.listener.onRegenerate(item.getSummary());
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        @SensorsDataInstrumented
        private void shareItem(View view) {
            int layoutPosition = getLayoutPosition();
            if (layoutPosition < 1 || layoutPosition >= ChatAdapter.this.items.size()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            GeneratedChatData item = items.get(layoutPosition - 1);
            String chatInfo = binding.tvChatContentServer.getText().toString();
            if (TextUtils.isEmpty(chatInfo)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            FlutterHelper.reportAi(activityRef.get(), 12, item.content, chatInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        final ChatAdapter getAdapter() {
            return ChatAdapter.this;
        }

    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row view itself.
        return new ChatViewHolder(GeneratedChatBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; call refreshAll afterwards so rows already on screen are repainted.
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    /**
     * Rebinds every row through notifyDataSetChanged, which drops item animations. Colours come
     * from the darkMode field, not from the argument.
     */
    public void refreshAll(boolean darkMode) {
        notifyDataSetChanged();
    }

    /**
     * Applies theme colours that do not depend on the entry's state; it runs on every full bind so
     * recycled rows pick up the current theme.
     */
    public final void applyHeaderStyle(GeneratedChatBinding view) {
        view.ivAiHead.setImageResource(darkMode ? R.drawable.vector_ai_output_head_dark : R.drawable.vector_ai_output_head);
        view.tvChatContent.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        view.tvChatContentServer.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_333333));
        view.ivCopyChat.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        view.ivInsertChatTopic.setColorFilter(AppController.getColorCompat(darkMode ? R.color.fill_color_f4f7fc : R.color.fill_color_333333));
        view.tvGeneratedFinish.setTextColor(AppController.getColorCompat(darkMode ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        view.viewLoading.setBackgroundResource(darkMode ? R.drawable.bg_dialog_box_left_dark : R.drawable.bg_dialog_box_left);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Notifies the new last index: with four entries, addItem makes five and calls
     * notifyItemInserted(4).
     */
    public void addItem(GeneratedChatData data) {
        items.add(data);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Acts only on a TYPE_TEXT last entry. An unspecified one is removed, and a MODE_MULTI one
     * becomes ERROR_FAILED with fileId stored as errorMessage. refreshAll runs at the end in every
     * case, including an empty change, though not when the list is empty.
     */
    public void finishLastItem(String fileId) {
        if (items.size() == 0) return;
        GeneratedChatData lastItem = items.get(items.size() - 1);
        if (lastItem.status == GeneratedChatData.TYPE_TEXT) {
            if (lastItem.count == GeneratedChatData.TYPE_UNSPECIFIED) {
                items.remove(items.size() - 1);
                // After the removal, size equals the old last index: five entries become four, and
                // notifyItemRemoved(4) is called.
                notifyItemRemoved(items.size());
            } else if (lastItem.count == GeneratedChatData.MODE_MULTI) {
                lastItem.count = GeneratedChatData.ERROR_FAILED;
                lastItem.errorMessage = fileId;
                notifyItemChanged(items.size() - 1);
            }
        }
        refreshAll(true);
    }


    /**
     * Writes a message into the last TYPE_TEXT entry, replacing its content, summary and source
     * rather than appending. A message type of 2 sets count to MODE_SINGLE, and any other type
     * sets MODE_MULTI. When the entry is MODE_SINGLE, ERROR_CANCELLED, or not TYPE_TEXT, the
     * message is ignored.
     */
    public void applyMessage(ChatController.ChatMessage message, boolean filter) {
        if (items.size() == 0) return;
        GeneratedChatData lastItem = items.get(items.size() - 1);
        if (lastItem.status == GeneratedChatData.TYPE_TEXT) {
            // First message for this entry: the count now leaves TYPE_UNSPECIFIED, so a full
            // rebind is needed to swap the loading-only look for a bubble.
            if (lastItem.count == GeneratedChatData.TYPE_UNSPECIFIED) {
                lastItem.count = message.getType() == 2 ? GeneratedChatData.MODE_SINGLE : GeneratedChatData.MODE_MULTI;
                lastItem.content = message.getText();
                lastItem.summary = message.getSender();
                lastItem.source = message.getContent();
                notifyItemChanged(items.size() - 1);
            } else if (lastItem.count == GeneratedChatData.MODE_MULTI) {
                lastItem.count = message.getType() == 2 ? GeneratedChatData.MODE_SINGLE : GeneratedChatData.MODE_MULTI;
                lastItem.content = message.getText();
                lastItem.summary = message.getSender();
                lastItem.source = message.getContent();
                AppLogger.logError("adapter", filter + " " + message.getType());
                // Text-only refresh just when the entry stays MODE_MULTI and filter is true.
                // Example: type 1 with filter true sends payload TRUE. Type 2 makes the entry
                // MODE_SINGLE, so a full bind shows the finished layout.
                if (lastItem.count != GeneratedChatData.MODE_SINGLE && filter) {
                    notifyItemChanged(items.size() - 1, true);
                } else {
                    notifyItemChanged(items.size() - 1);
                }
            } else if (lastItem.count == GeneratedChatData.ERROR_FAILED) {
                GeneratedChatData generatedChatData = new GeneratedChatData();
                generatedChatData.content = message.getText();
                generatedChatData.summary = message.getSender();
                generatedChatData.source = message.getContent();
                generatedChatData.status = GeneratedChatData.TYPE_TEXT;
                generatedChatData.count = GeneratedChatData.MODE_MULTI;
                items.add(generatedChatData);
                notifyItemInserted(items.size() - 1);
            }

        }
    }


    /**
     * Each branch sets layout params and the views it uses. Background changes are tracked through
     * a tag holding the resource id, so setBackgroundResource runs only when the id differs from
     * the one already applied. A status outside the three branches leaves the row as it was last
     * bound.
     */
    public final void applyItemStyle(GeneratedChatData item, GeneratedChatBinding view) {
        // Right-aligned bubble at content width, with no state strip or result area.
        if (item.getStatus() == GeneratedChatData.TYPE_NONE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.constraintOpe.getLayoutParams();
            params.gravity = Gravity.END;
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            view.constraintOpe.setLayoutParams(params);
            view.constraintState.setVisibility(View.GONE);
            view.constraintOpe.setVisibility(View.VISIBLE);
            int backgroundResId = darkMode ? R.drawable.bg_dialog_box_right_dark : R.drawable.bg_dialog_box_right;
            if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                view.constraintOpe.setBackgroundResource(backgroundResId);
                view.constraintOpe.setTag(backgroundResId);
            }
            view.constraintGeneratedResult.setVisibility(View.GONE);
            view.tvChatError.setVisibility(View.GONE);
            view.tvChatContentServer.setVisibility(View.VISIBLE);
            view.tvChatContent.setVisibility(View.GONE);
        } else if (item.getStatus() == GeneratedChatData.TYPE_TEXT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.constraintOpe.getLayoutParams();
            params.gravity = Gravity.START;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            view.constraintOpe.setLayoutParams(params);
            view.constraintState.setVisibility(View.VISIBLE);
            view.constraintGeneratedResult.setVisibility(View.GONE);
            // The bubble itself is hidden, so only the loading views show until applyMessage fills
            // the entry.
            if (item.getCount() == GeneratedChatData.TYPE_UNSPECIFIED) {
                view.constraintOpe.setVisibility(View.GONE);
                int backgroundResId = darkMode ? R.drawable.bg_dialog_box_left_dark_10549f8a : R.drawable.bg_dialog_box_left_10549f8a;
                if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                    view.constraintOpe.setBackgroundResource(backgroundResId);
                    view.constraintOpe.setTag(backgroundResId);
                }
                view.tvGeneratedState.setVisibility(View.GONE);
                view.tvGeneratedFinish.setVisibility(View.GONE);
                view.viewLoading.setVisibility(View.VISIBLE);
                view.dotLoading.setVisibility(View.VISIBLE);
                view.ivRetry.setVisibility(View.GONE);
                view.tvChatError.setVisibility(View.GONE);
            } else if (item.getCount() == GeneratedChatData.MODE_SINGLE) {
                view.constraintOpe.setVisibility(View.VISIBLE);
                int backgroundResId = darkMode ? R.drawable.bg_dialog_box_left_dark_10549f8a : R.drawable.bg_dialog_box_left_10549f8a;
                if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                    view.constraintOpe.setBackgroundResource(backgroundResId);
                    view.constraintOpe.setTag(backgroundResId);
                }
                view.tvGeneratedState.setVisibility(View.GONE);
                view.tvGeneratedFinish.setVisibility(View.VISIBLE);
                view.viewLoading.setVisibility(View.GONE);
                view.dotLoading.setVisibility(View.GONE);
                view.ivRetry.setVisibility(View.GONE);
                view.tvChatError.setVisibility(View.GONE);
                view.tvChatContentServer.setVisibility(View.VISIBLE);
                view.tvChatContent.setVisibility(View.GONE);
                view.constraintGeneratedResult.setVisibility(View.VISIBLE);
                view.tvChatContentServer.setEnabled(true);
                view.tvChatContentServer.setTextIsSelectable(true);

            } else if (item.getCount() == GeneratedChatData.MODE_MULTI) {
                view.constraintOpe.setVisibility(View.VISIBLE);
                int backgroundResId = darkMode ? R.drawable.bg_dialog_box_left_dark_10549f8a : R.drawable.bg_dialog_box_left_10549f8a;
                if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                    view.constraintOpe.setBackgroundResource(backgroundResId);
                    view.constraintOpe.setTag(backgroundResId);
                }
                view.tvGeneratedState.setVisibility(View.VISIBLE);
                view.tvGeneratedState.setText(view.getRoot().getContext().getString(R.string.tip_generated_stop));
                view.tvGeneratedFinish.setVisibility(View.GONE);
                view.viewLoading.setVisibility(View.VISIBLE);
                view.dotLoading.setVisibility(View.VISIBLE);
                view.ivRetry.setVisibility(View.GONE);
                view.tvChatError.setVisibility(View.GONE);
                view.tvChatContentServer.setVisibility(View.VISIBLE);
                view.tvChatContent.setVisibility(View.GONE);
            } else if (item.getCount() == GeneratedChatData.ERROR_FAILED) {
                view.constraintOpe.setVisibility(View.VISIBLE);
                int backgroundResId = R.drawable.bg_dialog_box_left_error;
                if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                    view.constraintOpe.setBackgroundResource(backgroundResId);
                    view.constraintOpe.setTag(backgroundResId);
                }
                view.tvGeneratedState.setVisibility(View.VISIBLE);
                view.tvGeneratedState.setText(view.getRoot().getContext().getString(R.string.tip_retry));
                view.tvGeneratedFinish.setVisibility(View.GONE);
                view.viewLoading.setVisibility(View.GONE);
                view.dotLoading.setVisibility(View.GONE);
                view.ivRetry.setVisibility(View.VISIBLE);
                view.tvChatError.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
                view.tvChatError.setText(item.getTitle());
                view.tvChatContentServer.setVisibility(View.GONE);
                view.tvChatContent.setVisibility(View.VISIBLE);
            } else if (item.getCount() == GeneratedChatData.ERROR_CANCELLED) {
                view.constraintOpe.setVisibility(View.VISIBLE);
                int backgroundResId = R.drawable.bg_dialog_box_left_error;
                if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                    view.constraintOpe.setBackgroundResource(backgroundResId);
                    view.constraintOpe.setTag(backgroundResId);
                }
                view.tvGeneratedState.setVisibility(View.GONE);
                view.tvGeneratedFinish.setVisibility(View.GONE);
                view.viewLoading.setVisibility(View.GONE);
                view.dotLoading.setVisibility(View.GONE);
                view.ivRetry.setVisibility(View.GONE);
                view.tvChatError.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
                view.tvChatError.setText(item.getTitle());
                view.tvChatContentServer.setVisibility(View.GONE);
                view.tvChatContent.setVisibility(View.VISIBLE);
            }
        } else if (item.getStatus() == GeneratedChatData.TYPE_IMAGE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.constraintOpe.getLayoutParams();
            params.gravity = Gravity.START;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            view.constraintOpe.setLayoutParams(params);
            view.constraintState.setVisibility(View.VISIBLE);
            view.tvGeneratedState.setVisibility(View.GONE);
            view.tvGeneratedFinish.setVisibility(View.GONE);
            view.viewLoading.setVisibility(View.GONE);
            view.dotLoading.setVisibility(View.GONE);
            view.ivRetry.setVisibility(View.GONE);
            view.constraintOpe.setVisibility(View.VISIBLE);
            int backgroundResId = darkMode ? R.drawable.bg_dialog_box_left_dark_10549f8a : R.drawable.bg_dialog_box_left_10549f8a;
            if (!Objects.equals(view.constraintOpe.getTag(), backgroundResId)) {
                view.constraintOpe.setBackgroundResource(backgroundResId);
                view.constraintOpe.setTag(backgroundResId);
            }
            view.constraintGeneratedResult.setVisibility(View.GONE);
            view.tvChatError.setVisibility(View.GONE);
            view.tvChatContentServer.setVisibility(View.VISIBLE);
            view.tvChatContent.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the last TYPE_TEXT entry. An unspecified entry is removed, as in finishLastItem.
     * MODE_MULTI becomes MODE_SINGLE, and any other count is just rebound. Both paths end with
     * refreshAll, which also repaints the changed row.
     */
    public void completeLastItem() {
        if (items.size() == 0) return;
        GeneratedChatData lastItem = items.get(items.size() - 1);
        if (lastItem.status != GeneratedChatData.TYPE_TEXT) return;
        if (lastItem.count == GeneratedChatData.TYPE_UNSPECIFIED) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
            refreshAll(true);
            return;
        } else if (lastItem.count == GeneratedChatData.MODE_MULTI) {
            lastItem.count = GeneratedChatData.MODE_SINGLE;
        }
        notifyItemChanged(items.size() - 1);
        refreshAll(true);

    }


    /**
     * Called from this adapter's click handlers: stop from the MODE_MULTI state label,
     * onRegenerate with the entry's summary from the ERROR_FAILED label, and onRetry from the
     * insert button.
     */
    public interface ChatListener {
        void stop();

        void onRegenerate(String msg);

        void onRetry(GeneratedChatData item);
    }
}
