/*
 * Shows a community-published template's preview as a swipeable set of SVG pages, downloading the
 * files first when needed. When a publish arrives through the view model, bindPublish either
 * reuses a local folder that holds a task.txt marker or downloads config.json. loadConfig turns
 * that config into parallel lists of remote URLs and local paths, then downloads the SVGs if any
 * is missing. Download callbacks count finished SVGs; once all are present, they write the marker
 * and call readSvgSizes, which reads the root svg size, fits it to screen-based bounds and posts
 * rebuildPages to the UI thread. rebuildPages builds one SvgTemplateFragment per path inside a
 * ViewPager, so loadConfig must fill the shared path lists before sizing or paging runs.
 */
package app.community.comment.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;

import app.common.ToastUtils;
import j.h.i.h.b.a.svg.SvgTemplateFragment;
import j.h.i.h.b.a.svg.SvgTemplateListener;

import app.account2.DownloadCallback;
import app.account2.Downloader;
import app.account2.FileDownloader;
import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.executor.ThreadPools;
import app.model.holder.TimeSpanHolder;
import app.net.url.NetConfig;
import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Receives download callbacks from its own FileDownloader, so every config and SVG download comes
 * back through onDownloadProgress.
 */
public class CommunityMindFragment extends TemplateDetailFragment implements DownloadCallback {

    /**
     * Stays visible while files load and is hidden only at the end of rebuildPages.
     */
    public ProgressBar progressBar;

    public NoScrollViewPager viewPager;

    /**
     * Screen width, set in onAttach and onConfigurationChanged; pages and the pager are always
     * given this width.
     */
    public int maxSvgWidth;

    /**
     * maxSvgHeight is 60% of the screen height and is recomputed on configuration change.
     */
    public int maxSvgHeight;

    /**
     * Size used for the pager and pages, filled from the last SVG file that declares it and then
     * fitted to the bounds.
     */
    public float svgWidth = 0.0F;
    public float svgHeight = 0.0F;

    /**
     * Local file paths, index-aligned with svgNames, which holds the matching remote URLs.
     */
    public List<String> svgPaths = new ArrayList<>();

    /**
     * Number of SVGs known to be on disk, compared with svgPaths.size() to decide when sizing can
     * start.
     */
    public int completedCount;

    /**
     * Page fragments served by TemplatePagerAdapter, rebuilt from svgPaths on each rebuildPages
     * call.
     */
    public List<BaseFragment2> pages = new ArrayList<>();

    public List<String> svgNames = new ArrayList<>();

    public ConstraintLayout constraintLayout;

    public FrameLayout frameLayout;

    /**
     * Per-publish-type folder under the app root dir where config.json, the SVGs and task.txt
     * live.
     */
    public String localDir;

    public Downloader downloader = new FileDownloader(this);

    public TemplatePagerAdapter pagerAdapter;

    /**
     * Set in onAttach and reattached to every page in rebuildPages and onResume.
     */
    public SvgTemplateListener pageCallback;

    public CommentPublishListener actionListener;

    /**
     * The summary is taken as the path of the file the event is about: a config.json path starts
     * config parsing, and an .svg path counts toward completion. Nothing happens until a publish
     * has been bound.
     */
    @Override
    public void onDownloadProgress(TimeSpanHolder progress) {
        if (publish == null) {
            return;
        }
        if (progress.isEnabled() && progress.isPaused()) {
            String file = progress.getSummary();
            if (file.endsWith("config.json")) {
                loadConfig(publish, file);
            } else if (file.endsWith(".svg")) {
                completedCount++;
                // When the last SVG arrives, task.txt is created so a later bindPublish finds the
                // folder complete and skips downloading. A failure to create it is only logged,
                // and sizing still runs.
                if (completedCount >= svgPaths.size()) {
                    String userTask = FileUtils.getRootDir() + publish.getPublishType() + File.separator + "task.txt";
                    File file1 = new File(userTask);
                    try {
                        file1.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    readSvgSizes();
                }
            }
        } else if (!progress.isFlagged()) {
            // A config.json event that is paused but not enabled still loads the config, as long
            // as the event is not flagged.
            if (!TextUtils.isEmpty(progress.getSummary())) {
                if (progress.isPaused() && progress.getSummary().endsWith("config.json")) {
                    loadConfig(publish, progress.getSummary());
                }
            }
        }
    }

    /**
     * Points the publish's original URL at the local config.json, then either loads from disk or
     * downloads the config. The config URL is the asset base URL, then the preview URL, then
     * "config.json".
     */
    @Override
    public void bindPublish(EDPublish data) {
        super.bindPublish(data);

        String configUrl = NetConfig.getAssetBaseUrl() + data.getPreviewUrl() + "config.json";
        String localDir = FileUtils.getRootDir() + data.getPublishType() + File.separator;
        data.setOriginalUrl(localDir + "config.json");
        File file = new File(localDir);
        // A new folder means nothing was downloaded yet; an existing folder is reused only when
        // the task.txt marker from a finished download is there.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            String userTask = localDir + "task.txt";
            file = new File(userTask);
            if (file.exists()) {
                loadConfig(data, localDir + "config.json");
                readSvgSizes();
                return;
            }
        }

        // The download is started from a worker thread; its result arrives later in
        // onDownloadProgress, which calls loadConfig.
        ThreadPools.getWorkerPool().submit(new Runnable() {
            @Override
            public void run() {
                // The device flag only chooses between the cancelable and the plain download call;
                // the target path is the same.
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    downloader.downloadCancelable(configUrl, localDir + "config.json");
                } else {
                    downloader.download(configUrl, localDir + "config.json");
                }
            }
        });
    }

    @Override
    public void setupViews() {
        viewPager = rootView.findViewById(R.id.viewpager_use_template);
        progressBar = rootView.findViewById(R.id.progress_community_mind);
        constraintLayout = rootView.findViewById(R.id.constraint_comment_something);
        frameLayout = rootView.findViewById(R.id.frame_comment);
        // The four views are looked up before the base setup runs.
        super.setupViews();
        // With comments hidden app-wide, the comment count, the comment row and its container are
        // all removed from layout.
        if (AppController.isCommentHidden()) {
            commentCountView.setVisibility(View.GONE);
            constraintLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    // 根据页数 重新构建页面并显示
    public final void rebuildPages() {
        // Skips the rebuild when the fragment is not resumed, for example when the posted runnable
        // runs after the user has left.
        if (!isResumed()) {
            return;
        }
        // The pager keeps the full screen width and takes the fitted SVG height, which is
        // truncated to whole pixels.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        if (null != layoutParams) {
            layoutParams.width = maxSvgWidth;
            //noinspection SuspiciousNameCombination
            layoutParams.height = (int) svgHeight;
        } else {
            layoutParams = new FrameLayout.LayoutParams(maxSvgWidth, (int) svgHeight);
        }
        viewPager.setLayoutParams(layoutParams);
        viewPager.setTransitionName("template_svg");

        pages.clear();
        for (int i = 0; i < svgPaths.size(); i++) {
            SvgTemplateFragment svgTemplateFragment = SvgTemplateFragment.newInstance(svgPaths.get(i));
            svgTemplateFragment.setUrl(svgPaths.get(i));
            svgTemplateFragment.setContainerWidth((int) svgWidth);
            svgTemplateFragment.setContainerHeight((int) svgHeight);
            svgTemplateFragment.setZoomEnabled(false);
            svgTemplateFragment.setListener(pageCallback);
            pages.add(svgTemplateFragment);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit of pages.size() - 1 keeps every page alive, so swiping never
            // reloads an SVG.
            viewPager.setOffscreenPageLimit(pages.size() - 1);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The title is 1-based, so the second of three pages shows "2/3".
                    viewModel.setTitle((position + 1) + "/" + pages.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            viewPager.setOffscreenPageLimit(pages.size() - 1);
            pagerAdapter.notifyDataSetChanged();
        }
        // A single page shows no counter; three pages start at "1/3".
        viewModel.setTitle((svgNames.size() <= 1) ? "" : "1/" + pages.size());

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Must run after loadConfig has filled svgPaths, and may be called from a download callback
     * thread.
     */
    public final void readSvgSizes() {
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            // These defaults stay when no file exists or the root tag has no width or height: full
            // width, and half of maxSvgHeight.
            svgWidth = maxSvgWidth;
            svgHeight = maxSvgHeight * 0.5f;
            // Each file that declares a size overwrites the previous one, so with several SVGs the
            // size of the last one wins.
            for (int i = 0; i < svgPaths.size(); i++) {
                File jpg = new File(svgPaths.get(i));
                if (jpg.exists()) {
                    FileInputStream jpgIs = new FileInputStream(jpg);
                    parser.setInput(jpgIs, AppController.getLocalizedString(R.string.utf_8));    //设置输入流 并指明编码方式

                    // Scans until the root svg start tag, which breaks out of the loop, until an
                    // end tag named "Document" or until the end of the file.
                    while ((parser.getEventType() != XmlPullParser.END_TAG || !"Document".equals(parser.getName()))
                            && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                        // Only the first svg start tag is read; width and height attributes become
                        // the size, and any other attribute is ignored.
                        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName() != null && parser.getName().equals("svg")) {
                            for (int j = 0; j < parser.getAttributeCount(); j++) {
                                if ("width".equals(parser.getAttributeName(j))) {
                                    svgWidth = TextUtil.parseFloatSafe(parser.getAttributeValue(j));
                                } else if ("height".equals(parser.getAttributeName(j))) {
                                    svgHeight = TextUtil.parseFloatSafe(parser.getAttributeValue(j));
                                }
                            }
                            break;
                        }
                        parser.next();
                    }
                    jpgIs.close();
                }
            }
            // Fits the size inside maxSvgWidth × maxSvgHeight while keeping the aspect ratio.
            // With bounds of 1080 × 1200, a 2160 × 1000 SVG exceeds only the width, so its height
            // becomes 1080 × (1000 / 2160) = 500.
            if (svgWidth > maxSvgWidth && svgHeight > maxSvgHeight) {
                // When both sides are too large, the longer side decides the scale: a 2000 × 1500
                // SVG with bounds 1080 × 1200 gets height 1080 × 0.75 = 810.
                if (svgWidth >= svgHeight) {
                    svgHeight = (int) (maxSvgWidth * (svgHeight / svgWidth));
                    svgWidth = maxSvgWidth;
                } else {
                    svgWidth = (maxSvgHeight * (svgWidth / svgHeight));
                    svgHeight = maxSvgHeight;
                }
            } else if (svgWidth > maxSvgWidth) {
                svgHeight = (maxSvgWidth * (svgHeight / svgWidth));
                svgWidth = maxSvgWidth;
            } else if (svgHeight > maxSvgHeight) {
                svgWidth = (maxSvgHeight * (svgWidth / svgHeight));
                svgHeight = maxSvgHeight;
            }
            // After fitting, the width is set back to the full screen width, so only the fitted
            // height is carried into rebuildPages.
            svgWidth = maxSvgWidth;
            if (null != viewPager) {
                // post runs the rebuild on the UI thread, whichever thread calls this.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        rebuildPages();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An SVG that cannot be parsed leaves the default size, and the pages are still built.
            svgWidth = maxSvgWidth;
            svgHeight = maxSvgHeight * 0.5f;
            if (null != viewPager) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        rebuildPages();
                    }
                });
            }
        }
    }

    /**
     * Reads the config at the given local path and rebuilds svgNames and svgPaths from it. It then
     * either downloads the SVGs or, when they are all on disk, sizes them right away.
     */
    public void loadConfig(EDPublish data, String configUrl) {
        File configFile = new File(configUrl);
        String configContent = null;
        try {
            byte[] b = FileUtils.readBytes(configFile);
            configContent = new String(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // svgNames is cleared here, but svgPaths only after parsing, so a JSON parse exception
        // leaves the old paths in place.
        svgNames.clear();
        JSONArray svgdataArray;
        List<String> names = new ArrayList<>();
        if (!TextUtils.isEmpty(configContent)) {
            configContent = configContent.replaceAll("\u001a", "");
            configContent = configContent.replaceAll("\n", "");
            // The config may be a JSON array of page objects or one object, which is wrapped into
            // a one-item array.
            if (configContent.startsWith("[")) {
                svgdataArray = JSON.parseArray(configContent);
            } else {
                JSONObject obj = JSON.parseObject(configContent);
                svgdataArray = new JSONArray();
                svgdataArray.add(obj);
            }
            String baseDir = FileUtils.getRootDir() + data.getPublishType() + File.separator;
            for (int i = 0; i < svgdataArray.size(); i++) {
                JSONObject object = svgdataArray.getJSONObject(i);
                if (object != null) {
                    String svg = object.getString("svg");
                    // Entries whose "svg" value resolves outside the publish folder, such as one
                    // starting with "../", are dropped and never downloaded.
                    if (!isInsideDir(baseDir, baseDir + svg)) {
                        continue;
                    }
                    // The remote URL is built from the same preview URL as config.json, with the
                    // svg value appended.
                    String name = NetConfig.getAssetBaseUrl() + data.getPreviewUrl() + svg;
                    svgNames.add(name);
                    names.add(svg);
                }
            }
        }
        svgPaths.clear();
        localDir = FileUtils.getRootDir() + data.getPublishType() + File.separator;
        File file = new File(localDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // When the config is empty, unreadable or has no usable entries, a single default file
        // name from resources is used instead.
        if (svgNames.size() == 0) {
            String name = NetConfig.getAssetBaseUrl() + data.getPreviewUrl() + AppController.getLocalizedString(R.string.main_svg);
            svgNames.add(name);
            names.add(AppController.getLocalizedString(R.string.main_svg));
            svgPaths.add(localDir + AppController.getLocalizedString(R.string.main_svg));
        } else {
            for (int i = 0; i < names.size(); i++) {
                svgPaths.add(localDir + names.get(i));
            }
        }

        // Counts the files already on disk; for example, two of three present gives 2, which is
        // below 3, so downloading starts.
        completedCount = 0;
        for (int i = 0; i < svgPaths.size(); i++) {
            file = new File(svgPaths.get(i));
            if (file.exists()) {
                completedCount++;
            }
        }

        // Downloads start when any of the SVGs is missing, and then fetch every one again, so a
        // download cut off earlier is completed. When all are on disk, sizing runs on them.
        if (completedCount < svgPaths.size()) {
            completedCount = 0;
            for (int i = 0; i < svgNames.size(); i++) {
                if (DeviceState.getInstance().isMindMasterGFlag()) {
                    downloader.downloadCancelable(svgNames.get(i), i < svgPaths.size() ? svgPaths.get(i) : "");
                } else {
                    downloader.download(svgNames.get(i), i < svgPaths.size() ? svgPaths.get(i) : "");
                }
            }
        } else {
            readSvgSizes();
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the prefix check; any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling folder from matching, so base "/root/abc"
            // does not accept "/root/abcd/x.svg".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each new publish value from the view model replaces the current publish and binds it again.
     */
    @Override
    public void initData() {
        super.initData();

        // The observer is tied to the view lifecycle, so values stop arriving once the view is
        // destroyed.
        viewModel.getPublishLiveData().observe(getViewLifecycleOwner(), new Observer<EDPublish>() {
            @Override
            public void onChanged(EDPublish data) {
                publish = data;

                bindPublish(data);
            }
        });
    }

    /**
     * Sets the size bounds before any publish can be bound: full screen width, 60% of screen
     * height, with a default height of half that bound.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        maxSvgWidth = ScreenUtils.getScreenWidth(context);
        maxSvgHeight = (int) (ScreenUtils.getScreenHeight(context)  * 0.6f);
        svgWidth = maxSvgWidth;
        svgHeight = maxSvgHeight * 0.5f;
        // The host context must implement CommentPublishListener, or this cast throws.
        actionListener = (CommentPublishListener) context;
        pageCallback = new SvgTemplateListener() {
            @Override
            public void onPageLoaded() {
                // 只显示一次提示
                Integer count = (Integer) PrefsUtils.getOtherValue(AppController.getApplication(), "community_look_big_picture", 0);
                // A stored count above zero means the hint was shown before, so it is shown once
                // per install.
                if (count > 0) {
                    return;
                }
                PrefsUtils.putOtherValue(AppController.getApplication(), "community_look_big_picture", 1);

                // The hint is delayed 500 ms and dropped if the fragment is no longer resumed by
                // then.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        int[] loc = new int[2];
                        viewPager.getLocationOnScreen(loc);
                        // Places the toast at the pager's vertical centre minus 30 dp: top at 200
                        // px, height 800 px and 30 dp = 90 px give 200 + 400 − 90 = 510.
                        int centerY = loc[1] + (int) ((viewPager.getBottom() - viewPager.getTop()) * 0.5 - DensityUtils.dpToPx(getContext(), 30.0F));
                        ToastUtils.showAt(viewPager.getContext(), AppController.getLocalizedString(R.string.tip_click_to_look_big_picture), false, centerY);
                    }
                }, 500);
            }

            @Override
            public void onSingleTap() {
                // A tap on any page passes the current publish to the host activity.
                if (actionListener != null) {
                    actionListener.onPublished(publish);
                }
            }

            @Override
            public void onScroll() {
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        maxSvgWidth = ScreenUtils.getScreenWidth(AppController.getApplication());
        maxSvgHeight = (int) (ScreenUtils.getScreenHeight(AppController.getApplication()) * 0.6f);
        // Only the bounds and width are refreshed; svgHeight and the pager layout keep their
        // earlier values until sizing runs again.
        svgWidth = maxSvgWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept so setupViews can find the child views in onStart.
        rootView = inflater.inflate(R.layout.fragment_community_mind, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the lists drops the page fragments and paths held for this publish.
        svgPaths.clear();
        pages.clear();
        svgNames.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != pages) {
            for (int i = 0; i < pages.size(); i++) {
                // The cast holds because rebuildPages only adds SvgTemplateFragment instances.
                SvgTemplateFragment svgTemplateFragment = (SvgTemplateFragment) pages.get(i);
                svgTemplateFragment.setListener(pageCallback);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupViews runs on every start, so the view lookups and hiding repeat each time.
        setupViews();
        updateHead();
    }

    /**
     * 页面滑块的适配器
     */
    public class TemplatePagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are child fragments, so they share this fragment's lifecycle.
         */
        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so rebuilding the list is what changes the pages after
            // notifyDataSetChanged.
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles; the counter is shown through the view model title instead.
            return "";
        }
    }
}
