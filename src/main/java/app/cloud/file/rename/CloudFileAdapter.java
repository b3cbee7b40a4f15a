/*
 * Binds a list of CloudMapFileVO items into RecyclerView rows, optionally preceded by one header
 * row; the last adapter position is typed by the FooterAdapter superclass. A full bind highlights
 * the current keyword in the shown name, picks an icon from the encryption, publish and share
 * flags, and draws the selection kept in selectedIds while selectionMode is 1. FileViewHolder's
 * click handlers toggle that selection or forward to the Listener, and tapping the progress view
 * restarts a failed transfer through TaskManager, whose UploadCallback events update the row's
 * MyProgressView. Partial refreshes travel as payloads: Boolean or 202 redraws selection, 201
 * hides finished progress, an Integer from -3 to 100 sets progress, a CloudMapFileVO refreshes
 * details, and a String sets the name.
 */
package app.cloud.file.rename;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.custom_view.MyProgressView;
import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.analytics.Analytics;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.cloud.sync.TaskCallback;
import app.cloud.sync.TaskManager;
import app.convert.dialog.FooterAdapter;
import app.ui.binding.PersonalCloudWebfileItemBinding;
import app.util.DeviceState;
import app.util.TextUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudFileAdapter extends FooterAdapter<RecyclerView.ViewHolder> {

    /**
     * Receives TaskManager events for one row's transfer. Holders are recycled, so every event
     * first checks that the holder still shows the task's file and is ignored otherwise.
     */
    public class UploadCallback implements TaskCallback {
        public final FileViewHolder holder;

        public UploadCallback(FileViewHolder fileViewHolder) {
            this.holder = fileViewHolder;
        }

        /**
         * True only when the holder is bound to a file whose fileCloudPath equals the task's;
         * Objects.equals also counts two null paths as equal. A holder recycled to show another
         * file returns false, so late events from an older task leave it alone.
         */
        public final boolean isCurrentFile(TaskManager.TaskKey taskKey) {
            FileViewHolder fileViewHolder = this.holder;
            return fileViewHolder != null && fileViewHolder.file != null && Objects.equals(this.holder.file.fileCloudPath, taskKey.mapFile.fileCloudPath);
        }

        private void setProgress(float progress) {
            this.holder.progressView.setProgressOnly(progress);
        }

        // Shows the retry state that matches the type of the failed task
        private void showFailure(TaskManager.TaskKey taskKey) {
            // startUpload restarts an upload for progress -2 and a download for -3, so a failed
            // task of type 2 is given the upload retry state and every other type the download
            // retry state.
            if (taskKey.taskType == 2) {
                this.holder.progressView.setProgressOnly(-2.0f);
            } else {
                this.holder.progressView.setProgressOnly(-3.0f);
            }
        }

        @Override
        public void onFail(final TaskManager.TaskKey taskKey, int code, String message) {
            // The retry state is drawn 500 ms later through the view's message queue, while the
            // error text goes to the listener at once.
            if (isCurrentFile(taskKey)) {
                View view = this.holder.progressView;
                if (view != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFailure(taskKey);
                        }
                    }, 500L);
                }
                if (CloudFileAdapter.this.listener != null) {
                    // Message choice: an empty or null message yields the generic network-failure
                    // text; a message that the localized upload-failure text ends with (the whole
                    // text or any trailing part of it) yields the full upload-failure text; any
                    // other message is passed on unchanged.
                    if (TextUtils.isEmpty(message)) {
                        CloudFileAdapter.this.listener.onError(AppController.getLocalizedString(R.string.tip_sync_net_fail));
                    } else if (!AppController.getLocalizedString(R.string.tip_sync_upload_fail).endsWith(message)) {
                        CloudFileAdapter.this.listener.onError(message);
                    } else {
                        CloudFileAdapter.this.listener.onError(AppController.getLocalizedString(R.string.tip_sync_upload_fail));
                    }
                }
            }
        }

        @Override
        public void onFinish(TaskManager.TaskKey taskKey) {
            // The listener hears of success at once; the progress view is set to -1, the finished
            // value that binding and payload 201 treat as no active transfer, 500 ms later. The
            // file's own stored progress is not changed here.
            if (isCurrentFile(taskKey)) {
                if (CloudFileAdapter.this.listener != null) {
                    CloudFileAdapter.this.listener.onUploadSuccess(this.holder.file);
                }
                View view = this.holder.progressView;
                if (view != null) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UploadCallback.this.holder.progressView.setProgressOnly(-1.0f);
                        }
                    }, 500L);
                }
            }
        }

        @Override
        public void onProgress(TaskManager.TaskKey taskKey, long current, long total) {
            // The total > 0 check keeps the division away from zero. The percentage is current /
            // total * 100 in floating point, for example 512 of 2048 bytes gives 25.0, and it is
            // posted so the view is updated on the UI thread.
            if (isCurrentFile(taskKey) && total > 0) {
                final float progress = (((float) (current * 1.0d)) / ((float) total)) * 100.0f;
                this.holder.progressView.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(progress);
                    }
                });
            }
        }

        @Override
        public void onRetry(TaskManager.TaskKey taskKey, int code, String message) {
        }
    }

    /**
     * Callbacks to the hosting screen. Every call site in this adapter checks the listener for
     * null first, so a null listener only means no callbacks.
     */
    public interface Listener {
        void onError(String message);

        void onFileClick(CloudMapFileVO cloudMapFileVO);

        void onHeaderClick();

        /**
         * The second argument depends on the caller: the layout position after a tap, the file id
         * after a long press, 0 after select-all, and -1 whenever the selection is empty.
         */
        void onSelectionChanged(int count, int position);

        void onUploadStart(CloudMapFileVO cloudMapFileVO);

        void onUploadSuccess(CloudMapFileVO cloudMapFileVO);
    }

    /**
     * Header row: tapping anywhere on it calls onHeaderClick.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public PersonalCloudWebfileItemBinding binding;

        public HeaderViewHolder(PersonalCloudWebfileItemBinding personalCloudWebfileItemBinding) {
            super(personalCloudWebfileItemBinding.getRoot());
            this.binding = personalCloudWebfileItemBinding;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (CloudFileAdapter.this.listener != null) {
                        CloudFileAdapter.this.listener.onHeaderClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * The file field is reassigned on every full bind and by a CloudMapFileVO payload; the click
     * handlers read it when the click happens, so they always act on the file currently shown.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public CloudMapFileVO file;
        public AppCompatImageView flagsView;
        public TextView folderNameView;
        public AppCompatImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public MyProgressView progressView;

        public FileViewHolder(View view) {
            super(view);
            this.iconView = (AppCompatImageView) view.findViewById(R.id.iv_cloud_file_icon);
            this.nameView = (TextView) view.findViewById(R.id.tv_cloud_file_name);
            this.folderNameView = (TextView) view.findViewById(R.id.tv_cloud_folder_name);
            this.dateView = (TextView) view.findViewById(R.id.tv_cloud_file_date_and_size);
            this.flagsView = (AppCompatImageView) view.findViewById(R.id.iv_cloud_file_ope_flags);
            this.progressView = (MyProgressView) view.findViewById(R.id.arrow_upload_file);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // In selection mode a tap toggles the file's id in selectedIds, switches the
                    // check icon and background to match, and reports the new count; outside
                    // selection mode it logs an open event and calls onFileClick, and both happen
                    // only when a listener is set.
                    int layoutPosition = FileViewHolder.this.getLayoutPosition();
                    if (CloudFileAdapter.this.selectionMode == 1) {
                        if (CloudFileAdapter.this.selectedIds.get(FileViewHolder.this.file.fileId) != null) {
                            CloudFileAdapter.this.selectedIds.delete(FileViewHolder.this.file.fileId);
                            FileViewHolder.this.flagsView.setVisibility(View.VISIBLE);
                            FileViewHolder.this.flagsView.setImageResource(R.drawable.vector_no_select);
                            if (CloudFileAdapter.this.listener != null) {
                                // Removing the last selected id leaves size 0, so -1 is sent in
                                // place of the position.
                                CloudFileAdapter.this.listener.onSelectionChanged(CloudFileAdapter.this.selectedIds.size(), CloudFileAdapter.this.selectedIds.size() <= 0 ? -1 : layoutPosition);
                            }
                            view.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                        } else {
                            CloudFileAdapter.this.selectedIds.put(FileViewHolder.this.file.fileId, FileViewHolder.this.file.fileId);
                            FileViewHolder.this.flagsView.setVisibility(View.VISIBLE);
                            FileViewHolder.this.flagsView.setImageResource(R.drawable.vector_select);
                            view.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                            if (CloudFileAdapter.this.listener != null) {
                                CloudFileAdapter.this.listener.onSelectionChanged(CloudFileAdapter.this.selectedIds.size(), CloudFileAdapter.this.selectedIds.size() <= 0 ? -1 : layoutPosition);
                            }
                        }
                    } else if (CloudFileAdapter.this.listener != null) {
                        Analytics.trackEventName(AppController.getApplication(), AnalyticsReporter.DOCUMENT_OPEN_CLOUD_FILE);
                        CloudFileAdapter.this.listener.onFileClick(FileViewHolder.this.file);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            this.progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View clickedView) {
                    // Taps that TimeUtils treats as too fast are dropped but still reported to
                    // click tracking; any other tap tries to restart the transfer.
                    if (TimeUtils.isFastClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                        return;
                    }
                    FileViewHolder.this.startUpload(FileViewHolder.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clickedView) {
                    // A long press outside selection mode adds this file's id to selectedIds and
                    // marks the row, but leaves selectionMode unchanged; in selection mode it does
                    // nothing. Returning true consumes the press in both cases, so no tap handler
                    // runs afterwards.
                    if (CloudFileAdapter.this.selectionMode != 1) {
                        CloudFileAdapter.this.selectedIds.put(FileViewHolder.this.file.fileId, FileViewHolder.this.file.fileId);
                        FileViewHolder.this.flagsView.setImageResource(R.drawable.vector_select);
                        clickedView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                        if (CloudFileAdapter.this.listener != null) {
                            CloudFileAdapter.this.listener.onSelectionChanged(CloudFileAdapter.this.selectedIds.size(), CloudFileAdapter.this.selectedIds.size() > 0 ? FileViewHolder.this.file.fileId : -1);
                        }
                        // The event label is "file" when isFolder() is true and "folder"
                        // otherwise.
                        Analytics.trackEventPairNoContext("MindMaster_App_Share_Entry", "edit_pop_up_view_type", FileViewHolder.this.file.isFolder() ? "file" : "folder");
                    }
                    return true;
                }
            });
        }

        // A progress of -2 or -3 marks a failed upload or download that can be retried
        public final void startUpload(FileViewHolder fileViewHolder) {
            // onUploadStart is sent before the progress is checked, so it fires even when the
            // progress is neither -2 nor -3 and no task starts. Each started task gets a new
            // UploadCallback bound to this holder, which shows a loading state until the first
            // event arrives.
            CloudMapFileVO cloudMapFileVO = fileViewHolder.file;
            if (CloudFileAdapter.this.listener != null) {
                CloudFileAdapter.this.listener.onUploadStart(fileViewHolder.file);
            }
            if (cloudMapFileVO.getProgress() == -2) {
                fileViewHolder.progressView.showLoading();
                TaskManager.getInstance().startUploadTask(cloudMapFileVO, new UploadCallback(fileViewHolder));
            } else if (cloudMapFileVO.getProgress() == -3) {
                fileViewHolder.progressView.showLoading();
                TaskManager.getInstance().startDownloadTask(cloudMapFileVO, new UploadCallback(fileViewHolder));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.nameView.getText() + "'";
        }
    }

    /**
     * Listener given at construction; it may be null.
     */
    public final Listener listener;
    /**
     * Search text to highlight in names. It starts empty, which disables highlighting, and must
     * not be null while caseSensitive is false, because it is lowercased on every bind.
     */
    public String keyword;
    /**
     * When false, both the name and the keyword are lowercased before matching.
     */
    public boolean caseSensitive;
    /**
     * Changes only through setHasHeader; when true, adapter position 0 is the header and file
     * positions are shifted by one.
     */
    public boolean hasHeader;
    /**
     * The adapter's own list; getFiles returns it directly, so callers that change it must notify
     * the adapter themselves.
     */
    public final List<CloudMapFileVO> files;
    /**
     * 1 means multi-select mode; isSelectionMode and all binding code test for exactly 1.
     */
    public int selectionMode = 0;
    /**
     * Used as a set of selected file ids; each key is stored with the same id as its value, and a
     * null lookup means not selected.
     */
    public final SparseArray<Integer> selectedIds = new SparseArray<>();

    public CloudFileAdapter(List<CloudMapFileVO> list, Listener listener) {
        this.listener = listener;
        // The given list is copied, so later changes to the caller's list don't reach the adapter;
        // a null list throws here.
        this.files = new ArrayList<>(list);
        this.keyword = "";
    }

    public int getHeaderCount() {
        return this.hasHeader ? 1 : 0;
    }

    public List<CloudMapFileVO> getFiles() {
        return this.files;
    }

    public SparseArray<Integer> getSelectedIds() {
        return this.selectedIds;
    }

    public boolean isSelectionMode() {
        return this.selectionMode == 1;
    }

    /**
     * Both arguments are ignored; every row is redrawn.
     */
    public void onFileChanged(int position, CloudMapFileVO cloudMapFileVO) {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds the header from its binding; any other type given here gets a file row.
        if (viewType == 0) {
            PersonalCloudWebfileItemBinding binding = PersonalCloudWebfileItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HeaderViewHolder(binding);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_personal_cloud_item, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public int getContentCount() {
        // Counts content rows only: the files plus 0 or 1 header, for example 6 for five files
        // with a header.
        return getFiles().size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is type 0. The last adapter position and anything beyond take
        // the superclass type, and every other position is a file row, type 1; for example, with a
        // header and three files, positions 1 to 3 are type 1 if getItemCount() reports 5.
        if (this.hasHeader && position == 0) {
            return 0;
        }
        if (position >= getItemCount() - 1) {
            return super.getItemViewType(position);
        }
        return 1;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.binding.ivCloudFileIcon.setImageResource(R.drawable.vector_file_online);
            headerViewHolder.binding.tvCloudFolderName.setText(AppController.getLocalizedString(R.string.tip_online_file));
        } else if (position - getHeaderCount() < getFiles().size()) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) fileViewHolder.itemView.getLayoutParams();
            // With a header, position 0 is the header row handled above, so the top margin applies
            // only to the first file when there is no header. Resetting it to 0 on other rows
            // matters because holders are recycled.
            if (position == 0) {
                marginLayoutParams.topMargin = (int) fileViewHolder.itemView.getContext().getResources().getDimension(R.dimen.width_size_default_12);
            } else {
                marginLayoutParams.topMargin = 0;
            }
            // The header count is subtracted so adapter positions map to list indices, for example
            // adapter position 1 maps to index 0 when there is a header.
            fileViewHolder.file = this.files.get(position - getHeaderCount());
            if (fileViewHolder.file.isFolder()) {
                // Fills the cloud_date_size template with the modify time, formatted for the app's
                // locale, and the formatted cloud size.
                String string = fileViewHolder.dateView.getContext().getResources().getString(R.string.cloud_date_size);
                TextView textView = fileViewHolder.dateView;
                Object[] formatArgs = new Object[2];
                formatArgs[0] = fileViewHolder.file.formatModifyTime(AppController.getApplication().getLocale());
                formatArgs[1] = TextUtil.formatFileSize(fileViewHolder.file.getFileCloudSize());
                textView.setText(TextUtil.formatEnglish(string, formatArgs));
                SpannableString spannableString = new SpannableString(fileViewHolder.file.getFileDisplayName());
                int colorCompat = AppController.getColorCompat(R.color.fill_color_default);
                int textSize = (int) fileViewHolder.nameView.getTextSize();
                String name = this.caseSensitive ? spannableString.toString() : spannableString.toString().toLowerCase();
                String searchKey = this.caseSensitive ? this.keyword : this.keyword.toLowerCase();
                int start = 0;
                // Highlights every occurrence of the search keyword in the name
                while (!TextUtils.isEmpty(searchKey)) {
                    // The search resumes just after each match, so matches never overlap: keyword
                    // "aa" in "aaaa" marks 0 to 2 and 2 to 4, while in "aaa" it marks only 0 to 2.
                    // The loop condition re-tests the keyword, so an empty keyword skips
                    // highlighting entirely.
                    start = name.indexOf(searchKey, start);
                    if (start <= -1) {
                        break;
                    }
                    // The size span reuses the view's own pixel size, so only the color stands
                    // out.
                    spannableString.setSpan(new ForegroundColorSpan(colorCompat), start, searchKey.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, searchKey.length() + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    start += searchKey.length();
                }
                fileViewHolder.nameView.setText(spannableString);
                fileViewHolder.dateView.setVisibility(View.VISIBLE);
                fileViewHolder.nameView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the view's space; GONE would not.
                fileViewHolder.folderNameView.setVisibility(View.INVISIBLE);
                // The first matching flag wins: encryption beats every other flag, a published and
                // shared file gets the combined icon ahead of either single one, and a file with
                // no flags gets the normal icon.
                if (fileViewHolder.file.isEncrypted()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_encrypt);
                } else if (fileViewHolder.file.isPublishPass() && fileViewHolder.file.isShared()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_publish_share);
                } else if (fileViewHolder.file.isPublishPending() && fileViewHolder.file.isShared()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_share_review);
                } else if (fileViewHolder.file.isPublishPass()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_publish);
                } else if (fileViewHolder.file.isPublishPending()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_review);
                } else if (fileViewHolder.file.isShared()) {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_share);
                } else {
                    fileViewHolder.iconView.setImageResource(R.drawable.vector_file_normal);
                }
            } else {
                // Rows where isFolder() is false get the folder icon and show their name in
                // folderNameView instead of nameView; a null display name is shown as empty text.
                // Their date and name views are hidden, and the same keyword highlighting runs on
                // the folder name.
                fileViewHolder.iconView.setImageResource(R.drawable.vector_folder);
                fileViewHolder.folderNameView.setVisibility(View.VISIBLE);
                SpannableString folderName = new SpannableString(fileViewHolder.file.getFileDisplayName() != null ? fileViewHolder.file.getFileDisplayName() : "");
                int folderColor = AppController.getColorCompat(R.color.fill_color_default);
                int folderTextSize = (int) fileViewHolder.folderNameView.getTextSize();
                String folderText = this.caseSensitive ? folderName.toString() : folderName.toString().toLowerCase();
                String folderSearchKey = this.caseSensitive ? this.keyword : this.keyword.toLowerCase();
                int folderStart = 0;
                while (!TextUtils.isEmpty(folderSearchKey)) {
                    folderStart = folderText.indexOf(folderSearchKey, folderStart);
                    if (folderStart <= -1) {
                        break;
                    }
                    folderName.setSpan(new ForegroundColorSpan(folderColor), folderStart, folderSearchKey.length() + folderStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    folderName.setSpan(new AbsoluteSizeSpan(folderTextSize), folderStart, folderSearchKey.length() + folderStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    folderStart += folderSearchKey.length();
                }
                fileViewHolder.folderNameView.setText(folderName);
                fileViewHolder.dateView.setVisibility(View.INVISIBLE);
                fileViewHolder.nameView.setVisibility(View.INVISIBLE);
            }
            // In selection mode the check flag replaces the progress view, and the background and
            // icon follow whether the file's id is in selectedIds.
            if (this.selectionMode == 1) {
                fileViewHolder.flagsView.setVisibility(View.VISIBLE);
                fileViewHolder.progressView.setVisibility(View.GONE);
                if (this.selectedIds.get(fileViewHolder.file.fileId) != null) {
                    fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_f4f8f7));
                    fileViewHolder.flagsView.setImageResource(R.drawable.vector_select);
                } else {
                    fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                    fileViewHolder.flagsView.setImageResource(R.drawable.vector_no_select);
                }
            } else {
                // Outside selection mode the progress view is shown only for rows where isFolder()
                // is true and whose stored progress is not -1, the value that means no transfer in
                // progress.
                if (fileViewHolder.file.isFolder()) {
                    if (fileViewHolder.file.getProgress() != -1) {
                        fileViewHolder.progressView.setVisibility(View.VISIBLE);
                    } else {
                        fileViewHolder.progressView.setVisibility(View.GONE);
                    }
                } else {
                    fileViewHolder.progressView.setVisibility(View.GONE);
                }
                fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                fileViewHolder.flagsView.setVisibility(View.GONE);
            }
            // The stored progress and cloud path are pushed into the progress view even when it is
            // hidden, so it holds the right state if a later payload shows it.
            if (fileViewHolder.file.isFolder()) {
                fileViewHolder.progressView.setProgressOnly(fileViewHolder.file.getProgress());
                fileViewHolder.progressView.setPrefix(fileViewHolder.file.getFileCloudPath());
            }
        }
    }

    @Override
    public void bindContentViewHolderWithPayloads(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Every payload in the list is applied in order, and each updates only its own part of the
        // row. A Boolean payload is handled by its type alone; its value is never read.
        if (!(holder instanceof HeaderViewHolder)) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            for (Object payload : payloads) {
                if (payload instanceof Boolean) {
                    if (this.selectionMode == 1) {
                        fileViewHolder.flagsView.setVisibility(View.VISIBLE);
                        Integer selected = null;
                        CloudMapFileVO cloudMapFileVO = fileViewHolder.file;
                        if (cloudMapFileVO != null) {
                            selected = this.selectedIds.get(cloudMapFileVO.fileId);
                        }
                        AppCompatImageView appCompatImageView = fileViewHolder.flagsView;
                        int iconRes = selected != null ? R.drawable.vector_select : R.drawable.vector_no_select;
                        appCompatImageView.setImageResource(iconRes);
                        View view = fileViewHolder.itemView;
                        int colorRes = selected != null ? R.color.fill_color_f4f8f7 : R.color.fill_color_ffffff;
                        view.setBackgroundColor(AppController.getColorCompat(colorRes));
                    } else {
                        fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                        fileViewHolder.flagsView.setVisibility(View.GONE);
                    }
                } else {
                    if (payload instanceof CloudMapFileVO) {
                        // Replaces the holder's file, but only rows where isFolder() is true get
                        // their date, size and icon redrawn; the name text and highlighting stay
                        // as last bound.
                        fileViewHolder.file = (CloudMapFileVO) payload;
                        if (fileViewHolder.file.isFolder()) {
                            String string = fileViewHolder.dateView.getContext().getResources().getString(R.string.cloud_date_size);
                            TextView textView = fileViewHolder.dateView;
                            Object[] formatArgs = new Object[2];
                            formatArgs[0] = fileViewHolder.file.formatModifyTime(AppController.getApplication().getLocale());
                            formatArgs[1] = TextUtil.formatFileSize(fileViewHolder.file.getFileCloudSize());
                            textView.setText(TextUtil.formatEnglish(string, formatArgs));
                            fileViewHolder.dateView.setVisibility(View.VISIBLE);
                            if (fileViewHolder.file.isEncrypted()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_encrypt);
                            } else if (fileViewHolder.file.isPublishPass() && fileViewHolder.file.isShared()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_publish_share);
                            } else if (fileViewHolder.file.isPublishPending() && fileViewHolder.file.isShared()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_share_review);
                            } else if (fileViewHolder.file.isPublishPass()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_publish);
                            } else if (fileViewHolder.file.isPublishPending()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_review);
                            } else if (fileViewHolder.file.isShared()) {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_share);
                            } else {
                                fileViewHolder.iconView.setImageResource(R.drawable.vector_file_normal);
                            }
                        }
                    } else if (payload instanceof Integer) {
                        // Values from -3 to 100 are progress updates; 202 refreshes the selection state, 201 hides finished progress
                        if (((Integer) payload).intValue() >= -3 && ((Integer) payload).intValue() <= 100) {
                            // The range covers normal percentages as well as -1 (finished) and the
                            // -2 and -3 retry states, so the codes 201 and 202 can never be
                            // mistaken for progress. Integers outside these values are ignored.
                            fileViewHolder.progressView.setProgressOnly(((Integer) payload).intValue());
                        } else {
                            if (((Integer) payload).intValue() == 202) {
                                if (this.selectionMode == 1) {
                                    fileViewHolder.flagsView.setVisibility(View.VISIBLE);
                                    Integer selected = null;
                                    CloudMapFileVO cloudMapFileVO = fileViewHolder.file;
                                    if (cloudMapFileVO != null) {
                                        selected = this.selectedIds.get(cloudMapFileVO.fileId);
                                    }
                                    AppCompatImageView appCompatImageView = fileViewHolder.flagsView;
                                    int iconRes = selected != null ? R.drawable.vector_select : R.drawable.vector_no_select;
                                    appCompatImageView.setImageResource(iconRes);
                                    View view = fileViewHolder.itemView;
                                    int colorRes = selected != null ? R.color.fill_color_f4f8f7 : R.color.fill_color_ffffff;
                                    view.setBackgroundColor(AppController.getColorCompat(colorRes));
                                } else {
                                    fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                                    fileViewHolder.flagsView.setVisibility(View.GONE);
                                }
                            } else if (((Integer) payload).intValue() == 201) {
                                // Hides the progress view only when the file's stored progress is
                                // -1; a row still transferring keeps it visible.
                                if (fileViewHolder.file != null && fileViewHolder.file.getProgress() == -1) {
                                    fileViewHolder.progressView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else if (payload instanceof String) {
                        // Sets the name as plain text without highlighting and drops the selected
                        // look, leaving the row unselected in appearance.
                        TextView textView = fileViewHolder.nameView;
                        String name = (String) payload;
                        textView.setText(name);
                        fileViewHolder.itemView.setBackgroundColor(AppController.getColorCompat(R.color.fill_color_ffffff));
                        fileViewHolder.flagsView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void refreshAll() {
        // Sends payload 201 to every content row, starting at adapter position 0.
        notifyItemRangeChanged(0, getContentCount(), 201);
    }

    public void selectAll(boolean selected) {
        // The selection is always cleared first. Selecting adds the id of every file and redraws
        // only the selection state; the listener hears (count, 0) only if at least one id was
        // added, so an empty list reports nothing. Deselecting redraws all rows and reports (0,
        // -1). Neither path changes selectionMode.
        this.selectedIds.clear();
        if (selected) {
            for (CloudMapFileVO cloudMapFileVO : this.files) {
                this.selectedIds.put(cloudMapFileVO.fileId, cloudMapFileVO.fileId);
            }
            notifyItemRangeChanged(0, getContentCount(), 202);
            Listener listener = this.listener;
            if (listener != null && this.selectedIds.size() >= 1) {
                this.listener.onSelectionChanged(this.selectedIds.size(), 0);
                return;
            }
            return;
        }
        notifyDataSetChanged();
        Listener callback = this.listener;
        if (callback != null) {
            callback.onSelectionChanged(0, -1);
        }
    }

    public void setFiles(List<CloudMapFileVO> list) {
        // Rows get payload 201 before the list is replaced, and then every row is redrawn from the
        // new contents.
        refreshAll();
        this.files.clear();
        this.files.addAll(list);
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        // The flag changes only when the running package name matches
        // DeviceState.mindMasterPackage, ignoring case; otherwise the call is ignored. No refresh
        // is sent, so rows shift only at the next notify.
        if (AppController.getApplication().getPackageName().equalsIgnoreCase(DeviceState.mindMasterPackage)) {
            this.hasHeader = hasHeader;
        }
    }

    public void setKeyword(String keyword) {
        // No refresh is sent; the keyword takes effect the next time rows are bound.
        this.keyword = keyword;
    }

    public void setSelectionMode(int mode, int selectedId) {
        // A positive mode with a non-negative id replaces the selection with that single id, while
        // a negative id keeps the current selection. Mode 0 or below clears it. Every call then
        // sends payload 202 to all content rows.
        this.selectionMode = mode;
        if (mode > 0) {
            if (selectedId >= 0) {
                this.selectedIds.clear();
                this.selectedIds.put(selectedId, selectedId);
            }
        } else {
            this.selectedIds.clear();
        }
        notifyItemRangeChanged(0, getContentCount(), 202);
    }

    public void updateProgress(String path, int position, int progress) {
        // The path must not be null. A progress of 100 or more is sent as -1, so 100 becomes -1
        // and 42 stays 42.
        if (position < 0) {
            return;
        }
        if (position < getContentCount()) {
            // When the file at list index position already has this path, that same position is
            // notified and the stored progress is left as it is. Otherwise the list is scanned by
            // path, the progress is stored on the first match, and the row at index plus header
            // count is notified. No match means no update.
            if (position < getFiles().size() && path.equals(getFiles().get(position).getFileCloudPath())) {
                notifyItemChanged(position, Integer.valueOf(progress >= 100 ? -1 : progress));
                return;
            }
            for (int index = 0; index < getFiles().size(); index++) {
                if (path.equals(getFiles().get(index).getFileCloudPath())) {
                    getFiles().get(index).setProgress(progress);
                    notifyItemChanged(index + getHeaderCount(), Integer.valueOf(progress >= 100 ? -1 : progress));
                    return;
                }
            }
        }
    }

    /** The row style the shared view model hands out; the next bind draws with it. */
    public int displayMode;

    /**
     * Every row is rebound after the mode changes.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Progress of the file at index: a negative state is sent in its place, and 100 or more is sent
     * as -1, as in updateProgress. An index outside the list is ignored.
     */
    public void updateItemProgress(int index, int progress, int state) {
        if (index < 0 || index >= getFiles().size()) {
            return;
        }
        // Examples: state -2 sends -2 whatever the progress; state 0 with progress 100 sends -1;
        // state 0 with progress 37 sends 37. The value is stored on the file before the row is
        // notified, so a later full bind shows the same state.
        int value = state < 0 ? state : (progress >= 100 ? -1 : progress);
        getFiles().get(index).setProgress(value);
        notifyItemChanged(index + getHeaderCount(), Integer.valueOf(value));
    }
}
