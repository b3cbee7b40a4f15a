/*
 * Shows a published work's outline as an indented, expandable tree list on the template detail
 * screen. When the view model posts an EDPublish, bindPublish requests that work's outline.json on
 * a worker thread. The download callback then passes a matching file path to loadOutline, which
 * parses the JSON, rebuilds outlineTree and posts a list refresh. OutlineAdapter draws rows from
 * outlineTree, and each row's expand icon toggles a subtree and reports the inserted or removed
 * rows. Outlines over 30000 bytes pin the list to the scroll view's height and let it scroll only
 * while the title sits low on screen.
 */
package app.community.comment.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.MyLinearLayoutManager;
import com.melnoro.mindmaster.view.custom_view.TreeNodeLineView;
import com.melnoro.mindmasterg.R;

import androidx.lifecycle.Observer;

import app.model.holder.TimeSpanHolder;
import app.account2.DownloadCallback;
import app.account2.Downloader;
import app.account2.FileDownloader;
import app.mindmap.topic.select.ListTopicSelector;
import app.mindmap.topic.select.OutlineTopicViewHolder;
import app.mindmap.topic.select.TopicNode;
import app.analytics3.AppController;
import app.net.url.NetConfig;
import app.util.FileUtils;
import app.util.DeviceState;
import app.executor.ThreadPools;
import app.ui.decor.FlagBundle;
import app.sector.geom.ScreenScale;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutlineFragment extends TemplateDetailFragment implements DownloadCallback, View.OnClickListener {

    public RecyclerView outlineRecycler;
    public OutlineAdapter outlineAdapter;
    /**
     * Reports back to this fragment through DownloadCallback.
     */
    public final Downloader downloader = new FileDownloader(this);
    public final ListTopicSelector outlineTree = new ListTopicSelector();
    /**
     * Passed to every view holder as its density argument.
     */
    public final float indentWidth  = ScreenScale.getDensity();
    /**
     * Stays false until a parsed outline is loaded; notifyAdapterChanged does nothing before that.
     */
    public boolean hasData;
    /**
     * Set in loadOutline and read on the UI thread by the posted refresh and by
     * canScrollVertically.
     */
    public AtomicBoolean isLargeFile = new AtomicBoolean(false);


    @Override
    public void onDownloadProgress(TimeSpanHolder publisher) {
        // publish is needed because a bare-array outline takes the author name as its root text.
        if (publish == null) {
            return;
        }
        // Only a holder that is both enabled and paused, with a summary path ending in
        // outline.json, leads to a load; other reports are ignored.
        if (publisher.isEnabled()) {
            if (publisher.isPaused()) {
                String targetPath = publisher.getSummary();
                if (targetPath.endsWith("outline.json")) {
                    loadOutline(publish, targetPath);
                }
            }
        }
    }


    @Override
    public void bindPublish(EDPublish publish) {
        if (publish == null) {
            return;
        }
        super.bindPublish(publish);
        String url = NetConfig.getAssetBaseUrl() + publish.getPreviewUrl() + "outline.json";

        // One folder per publish type, so every work of that type downloads to the same
        // outline.json and a later download overwrites an earlier one.
        String path = FileUtils.getRootDir() + publish.getPublishType() + File.separator;
        File parentFolder = new File(path);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        // The request runs off the main thread; the device-state flag chooses the cancelable
        // download or the plain one.
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    getPresenter(OutlineFragment.this).downloadCancelable(url, path + "outline.json");
                } else{
                    getPresenter(OutlineFragment.this).download(url, path + "outline.json");
                }
            }
        });
    }


    @Override
    public void setupViews() {
        super.setupViews();
        this.contentContainer = rootView.findViewById(R.id.constraint_comment_something);
        this.loadingFrame = rootView.findViewById(R.id.frame_comment);
        // When comments are hidden app-wide, the comment count and both comment containers are
        // hidden.
        if (AppController.isCommentHidden()) {
            this.commentCountView.setVisibility(View.GONE);
            this.contentContainer.setVisibility(View.GONE);
            this.loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * onCreateView calls this before any outline may exist; the hasData guard makes that call a
     * no-op.
     */
    public final void notifyAdapterChanged() {
        if (!hasData) {
            return;
        }
        outlineAdapter.notifyDataSetChanged();
    }

    public static void refreshOutline(OutlineFragment f) {
        f.notifyAdapterChanged();
    }

    public static RecyclerView getRecyclerView(OutlineFragment f) {
        return f.outlineRecycler;
    }

    public static float getIndentWidth(OutlineFragment f) {
        return f.indentWidth;
    }

    public static Downloader getPresenter(OutlineFragment f) {
        return f.downloader;
    }

    public static ListTopicSelector getOutlineTree(OutlineFragment f) {
        return f.outlineTree;
    }

    public void loadOutline(EDPublish publish, String path) {
        File outlineFile = new File(path);
        try {
            byte[] outlineBytes = FileUtils.readBytes(outlineFile);
            // Decoded with the platform default charset.
            String json = new String(outlineBytes);
            // Measured in file bytes before the empty check: a 45000-byte file sets the flag, a
            // 2000-byte one clears it.
            isLargeFile.set(outlineBytes.length > 30000);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Removes every U+001A character from the text before parsing.
            json = json.replaceAll("\u001A", "");
            JSONObject root = null;
            try {
                // A top-level array has no root topic, so a root is built with the author name as
                // text, type 0 and the array as its children.
                if (json.startsWith("[")) {
                    JSONArray children = JSON.parseArray(json);
                    root = new JSONObject();
                    root.put("text", publish.getAuthorName());
                    root.put("type", 0);
                    root.put("child", children);
                } else {
                    JSONObject jsonObject = JSON.parseObject(json);
                    // A null parse result becomes an empty object, which yields a tree with no
                    // text and no children.
                    if (jsonObject == null) {
                        jsonObject = new JSONObject();
                    }
                    root = jsonObject;
                    JSONArray list = jsonObject.getJSONArray("child");
                    String title = jsonObject.getString("text");
                    // Example: root text "Plan" with exactly one child also titled "Plan" makes
                    // that child the root; two children, or a child with other text, keep the
                    // original root.
                    if (list != null && list.size() == 1 && !TextUtils.isEmpty(title)) {
                        JSONObject subChild = list.getJSONObject(0);
                        String subTitle = subChild.getString("text");
                        // a single child repeating the root's text takes the root's place
                        if (title.equals(subTitle)) {
                            root = subChild;
                        }
                    }
                }
            } catch (Exception e) {
                // keep whatever was parsed before the failure
                e.printStackTrace();
            }

            // If parseArray or parseObject throws, root stays null and the old tree is kept.
            if (root != null) {
                // Clearing first replaces the previous tree instead of appending to it.
                outlineTree.clear();
                outlineTree.addFromJson(root);
                hasData = true;
                // If the view does not exist yet, nothing is posted; onCreateView's
                // notifyAdapterChanged and setAdapter pick up the data later.
                if (outlineRecycler != null) {
                    outlineRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isLargeFile.get()) {
                                // A large outline gets a fixed height equal to the scroll view's
                                // height before the adapter is refreshed.
                                int scrollViewHeight = scrollView.getHeight();
                                ViewGroup.LayoutParams params =  getRecyclerView(OutlineFragment.this).getLayoutParams();
                                params.height = scrollViewHeight;
                                getRecyclerView(OutlineFragment.this).setLayoutParams(params);
                            }
                            refreshOutline(OutlineFragment.this);
                        }
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        this.viewModel.getPublishLiveData().observe(getViewLifecycleOwner(), new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish result) {
                // The field is set before bindPublish so that onDownloadProgress, which returns
                // early while it is null, acts on the download.
                publish = result;
                bindPublish(result);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_community_outline, container, false);
        outlineRecycler = rootView.findViewById(R.id.recycleview_outline);
        outlineRecycler.setLayoutManager(new MyLinearLayoutManager(requireContext()) {
            @Override
            public boolean canScrollVertically() {
                // Example with screenHeight 2000 and avatarSize 200: a title top at 1900 allows
                // the list to scroll (1900 > 1800), and a top at 1500 does not.
                if (isLargeFile.get()) {
                    int[] location = new int[2];
                    titleView.getLocationOnScreen(location);
                    int top = location[1];
                    return top > screenHeight - avatarSize;
                }
                return super.canScrollVertically();
            }

            @Override
            public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
                // After each row is placed, outline holders realign their expand icon to the
                // laid-out row.
                super.layoutDecoratedWithMargins(child, left, top, right, bottom);
                RecyclerView.ViewHolder holder = getRecyclerView(OutlineFragment.this).getChildViewHolder(child);
                if (holder instanceof OutlineTopicViewHolder) {
                    ((OutlineTopicViewHolder)holder).alignExpandIcon();
                }
            }
        });

        outlineAdapter = new OutlineAdapter();
        outlineRecycler.setAdapter(outlineAdapter);
        outlineRecycler.setNestedScrollingEnabled(true);
        setupViews();

        // Covers an outline that finished loading before this view existed.
        notifyAdapterChanged();
        return rootView;
    }



    public class OutlineAdapter extends RecyclerView.Adapter<OutlineAdapter.OutlineViewHolder> {



        @Override
        public int getItemCount() {
            return getOutlineTree(OutlineFragment.this) != null ? getOutlineTree(OutlineFragment.this).getCount() : 0;
        }

        @Override
        public void onBindViewHolder(OutlineViewHolder holder, int position) {
            if (getOutlineTree(OutlineFragment.this) == null) {
                return;
            }
            // Reads the topic at the holder's layout position rather than the position argument.
            TopicNode topic = getOutlineTree(OutlineFragment.this).getTopicAt(holder.getLayoutPosition());
            if (topic == null) {
                return;
            }
            holder.topic = topic;
            // Three cases: a topic without children gets the node icon, a parent that is floating
            // gets the collage icon, and any other parent gets the expand icon.
            if (topic.getChildren().size() == 0) {
                holder.expandIcon.setImageResource(R.drawable.icon_outline_topic_node);
            } else if (topic.isFloating()) {
                holder.expandIcon.setImageResource(R.drawable.icon_outline_topic_collage);
            } else {
                holder.expandIcon.setImageResource(R.drawable.icon_outline_topic_expand);
            }
            // spaceLayout holds one guide line per level. Level 3 with 1 guide adds 2; level 1
            // with 4 guides gives -3 and removes the first 3; 0 removes nothing.
            final int spaceToAdd = topic.getLevel() - holder.spaceLayout.getChildCount();
            if (spaceToAdd > 0) {
                for (int i = 0; i < Math.abs(spaceToAdd); i++) {
                    TreeNodeLineView lineView = new TreeNodeLineView(holder.itemView.getContext());
                    lineView.setLayoutSize(OutlineTopicViewHolder.INDENT_WIDTH, -1);
                    holder.spaceLayout.addView(lineView);
                }
            } else {
                holder.spaceLayout.removeViews(0, Math.abs(spaceToAdd));
            }
            // Every guide is reset because a recycled holder may still carry state from its
            // previous row.
            for (int i = 0; i < holder.spaceLayout.getChildCount(); i++) {
                holder.spaceLayout.getChildAt(i).setEnabled(true);
                holder.spaceLayout.getChildAt(i).setActivated(false);
            }

            SpannableString content = new SpannableString(holder.topic.getText());
            // Main idea is 22 bold with 4 px of bottom padding, main topic is 16 bold, and every
            // other topic is 14 normal.
            if (topic.isMainIdea()) {
                holder.contentEdit.setTextSize(22);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spanned.SPAN_COMPOSING);
            } else if (topic.isMainTopic()) {
                holder.contentEdit.setTextSize(16);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spanned.SPAN_COMPOSING);
            } else {
                holder.contentEdit.setTextSize(14);
                content.setSpan(new StyleSpan(Typeface.NORMAL), 0, content.length(), Spanned.SPAN_COMPOSING);
            }
            if (topic.isMainIdea()) {
                holder.itemView.setPadding(0, 0, 0, 4);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }
            holder.contentEdit.setText(content);
        }

        @Override
        public OutlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outline_topic, parent, false);
            return new OutlineViewHolder(view, OutlineFragment.getIndentWidth(OutlineFragment.this), screenWidth);
        }



        public class OutlineViewHolder extends OutlineTopicViewHolder {



            public OutlineViewHolder(View itemView, float density, int screenWidth) {
                super(itemView, density, screenWidth);
                // Adds 20 px of right padding; the field is neither focusable nor enabled, so rows
                // are read-only.
                contentEdit.setPadding(contentEdit.getPaddingLeft(), contentEdit.getPaddingTop(), contentEdit.getPaddingRight() + 20, contentEdit.getPaddingBottom());
                contentEdit.setFocusable(false);
                contentEdit.setEnabled(false);
                contentEdit.setTextColor(AppController.getColorCompat(R.color.fill_color_303030));
                expandIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        FlagBundle flags = new FlagBundle(4);
                        // Rebinds the tapped row with FlagBundle(4) as the change payload so its
                        // icon can reflect the toggle.
                        notifyItemChanged(position, flags);
                        // Read before toggleSubtree, so size is the row count before the change.
                        int size = getOutlineTree(OutlineFragment.this).getCount();
                        int added = getOutlineTree(OutlineFragment.this).toggleSubtree(topic);
                        int startIndex = position + 1;
                        // A removed range is clamped to the rows after this one. With size 10, position
                        // 7 and 5 added, the start is 8 and 13 >= 10, so added becomes 2.
                        if (topic.isFloating() && startIndex + added >= size) {
                            added = size - position - 1;
                        }
                        if (topic.isFloating()) {
                            // Math.min keeps the start from passing the old row count.
                            notifyItemRangeRemoved(Math.min(startIndex, size), added);
                        } else {
                            notifyItemRangeInserted(Math.min(startIndex, size), added);
                        }
                    }
                });
            }

            @Override
            public ImageView createImageView(Context context) {
                return new ImageView(context);
            }

            @Override
            public int getContentWidth() {
                // Reports zero width, and the image loaders below are empty, so rows load no
                // images.
                return 0;
            }

            @Override
            public <T extends ImageView> void loadImageUrl(T view, Context context, String url) {

            }

            @Override
            public <T extends ImageView> void loadImageFile(T view, Context context, String filePath) {

            }
        }
    }
}
