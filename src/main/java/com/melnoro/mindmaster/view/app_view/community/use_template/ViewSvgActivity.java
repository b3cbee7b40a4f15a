/*
 * Shows the SVG pages of one published template in a horizontal pager and hands the EDPublish back
 * to the caller. onCreate reads the "edPublish" extra. loadSvgFiles turns the template's page list
 * file into index-aligned lists of remote URLs and local cache paths, and setupPager builds one
 * SvgTemplateFragment per local path. initViews must run before loadSvgFiles, because that method
 * sets the page counter's visibility. A single tap on a page, a back press, or a non-negative
 * "main_page_tab_index" preference on resume closes the screen.
 */
package com.melnoro.mindmaster.view.app_view.community.use_template;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmaster.view.custom_view.NoScrollViewPager;
import com.melnoro.mindmaster.view.custom_view.color_picker.ColorPalette;
import com.melnoro.mindmasterg.R;

import androidx.fragment.app.FragmentPagerAdapter;

import j.h.i.h.b.a.svg.SvgTemplateFragment;
import j.h.i.h.b.a.svg.SvgTemplateListener;

import app.analytics3.AppController;
import app.analytics3.BaseFragment2;
import app.net.url.NetConfig;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewSvgActivity extends EDBaseActivity implements EDPermissionChecker.PermissionResultListener {
    public NoScrollViewPager pager;
    public ProgressBar pageProgress;
    public EDPublish publish;
    public List<BaseFragment2> fragments;
    public PageAdapter pagerAdapter;
    public TextView pageNumText;

    public ProgressBar templateProgress;

    public SvgTemplateListener listener;
    /**
     * Local cache path of each page, index-aligned with svgPaths.
     */
    public List<String> svgFiles;
    /**
     * Remote URL of each page: the asset base URL, then the preview URL, then the SVG file name.
     */
    public List<String> svgPaths;
    /**
     * Per-publish-type folder under the cache directory, ending in a separator. Every page's local
     * path must resolve inside it.
     */
    public String svgDir;

    @Override
    public void onBackPressed() {
        // Returns the publish under "edPublish" with result code 5. PublishContract in
        // TopicDetailActivity reads that key whatever the code is. When publish is missing, the
        // extra is null.
        Intent intent = new Intent();
        intent.putExtra("edPublish", publish);
        setResult(5, intent);
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusBar(AppController.getColorCompat(R.color.fill_color_ffffff), true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
            return;
        }

        publish = intent.getParcelableExtra("edPublish");

        if (publish == null) {
            onBackPressed();
            return;
        }

        // The lists are created here, before loadSvgFiles and setupPager fill them.
        fragments = new CopyOnWriteArrayList<>();
        svgPaths = new CopyOnWriteArrayList<>();
        svgFiles = new CopyOnWriteArrayList<>();
        setContentView(R.layout.activity_view_svg);
        initViews();
        if (publish != null) {
            loadSvgFiles();
        }
        setupPager();
        supportStartPostponedEnterTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored index above -1 closes this screen through onBackPressed each time the screen
        // resumes; the default of -1 applies when no value is stored.
        final int pageIndex = (int) PrefsUtils.getOtherValue(this, "main_page_tab_index", -1);
        if (pageIndex > -1) {
            onBackPressed();
        }
    }

    @Override
    public void onPermissionsResult(String key, boolean success,
                                    List<String> grantedPermissions, List<String> deniedPermissions) {
    }

    /**
     * Serves the activity's fragments list directly, so setupPager fills that list before setting
     * the adapter. Page titles are empty.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    public final void setupPager() {
        listener = new SvgTemplateListener() {
            @Override
            public void onSingleTap() {
                // Finishes without calling setResult, unlike onBackPressed.
                finish();
            }

            @Override
            public void onPageLoaded() {

            }

            @Override
            public void onScroll() {

            }
        };

        fragments.clear();

        // The loop is bounded by svgPaths, but each fragment gets its local path from svgFiles;
        // loadSvgFiles keeps both lists the same length.
        for (int i = 0; i < svgPaths.size(); i++) {
            SvgTemplateFragment fragment
                    = SvgTemplateFragment.newInstance(svgFiles.get(i));
            fragment.setContainerWidth(ScreenUtils.getScreenWidth(ViewSvgActivity.this));
            fragment.setContainerHeight(ScreenUtils.getScreenHeight(ViewSvgActivity.this));
            fragment.setListener(listener);
            fragments.add(fragment);
        }

        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps every page alive: with 4 pages the limit is 3.
        pager.setOffscreenPageLimit(fragments.size() - 1);

        pageNumText.setText("1/" + fragments.size());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: selecting position 2 of 4 pages shows "3/4".
                pageNumText.setText((position + 1) + "/" + fragments.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public final void initViews() {
        pager = (NoScrollViewPager) findViewById(R.id.viewpager_use_template);
        pageProgress = (ProgressBar) findViewById(R.id.progress_use_template);

        pager.setNoScroll(false);
        pageNumText = findViewById(R.id.tv_template_page_num);
        templateProgress = findViewById(R.id.progressBar_template);

        // All four states of both spinners get the same default fill colour.
        int tintColor = AppController.getColorCompat(R.color.fill_color_default);
        pageProgress.setIndeterminateTintList(ColorPalette.createColorStateList(
                tintColor, tintColor, tintColor, tintColor));

        templateProgress.setIndeterminateTintList(ColorPalette.createColorStateList(
                tintColor, tintColor, tintColor, tintColor));

        // This setting is static, so it turns off WebView remote debugging for every WebView in
        // the app process.
        WebView.setWebContentsDebuggingEnabled(false);
    }


    // Reads the page list of the template and builds the remote and local path of each page's SVG.
    public void loadSvgFiles() {
        String originalUrl = publish.getOriginalUrl();

        // With no original URL the method returns before svgDir is set and before any list is
        // filled, so no pages are built.
        if (TextUtils.isEmpty(originalUrl)) {
            return;
        }

        // The original URL is read as a local file path. A missing or unreadable file leaves
        // source empty, which leads to the single main SVG fallback below.
        File templateFile = new File(originalUrl);
        String source = null;
        JSONArray array;
        List<String> svgNames = new ArrayList<>();
        svgDir = FileUtils.getCacheDirPath() + publish.getPublishType() + File.separator;
        if (templateFile.exists()) {
            try {
                byte[] src = FileUtils.readBytes(templateFile);
                source = new String(src);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(source)) {
                source = source.replaceAll("\u001A", "").replaceAll("\n", "");

                if (source.startsWith("[")) {
                    array = JSON.parseArray(source);
                } else {
                    JSONObject jsonObject = JSON.parseObject(source);
                    array = new JSONArray();
                    array.add(jsonObject);
                }

                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        String svgFile = object.getString("svg");
                        // Names whose resolved path leaves svgDir are skipped, so a name such as
                        // ../x.svg adds neither a URL nor a local path.
                        if (!isInsideDir(svgDir, svgDir + svgFile)) {
                            continue;
                        }
                        String svgPath = NetConfig.getAssetBaseUrl() + publish.getPreviewUrl() + svgFile;
                        svgPaths.add(svgPath);
                        svgNames.add(object.getString("svg"));
                    }
                }
            }
        }

        // When no page was found, one page named by the main_svg string is used.
        if (svgPaths.size() == 0) {
            String svgFile = NetConfig.getAssetBaseUrl() + publish.getPreviewUrl() + getString(R.string.main_svg);
            svgPaths.add(svgFile);
            svgNames.add(getString(R.string.main_svg));
        }

        svgFiles.clear();

        File dir = new File(svgDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Each local path is svgDir plus the name at the same index as svgPaths.
        for (int i = 0; i < svgPaths.size(); i++) {
            svgFiles.add(svgDir + svgNames.get(i));
        }

        // The counter is shown only when there is more than one page.
        pageNumText.setVisibility(svgPaths.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Canonical paths resolve .. and symbolic links. The trailing separator on the base stops a
     * sibling such as /c/3x/a.svg from matching the base /c/3. Example: with base /c/3/, the path
     * /c/3/../x.svg resolves to /c/x.svg and fails the check. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
