package com.melnoro.mindmaster.view.app_view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import b.l.d.u;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.edbean.edobject.EDDocument;
import com.melnoro.edbean.view.EDView;
import com.melnoro.mindmaster.view.custom_view.LockBottomSheetBehavior;
import com.melnoro.mindmasterg.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.core.model.doc.DocConstants;
import app.core.model.doc.Document;
import app.core.model.event.ResultEvent;
import app.core.model.event.ShareEvent;
import app.core.ui.contract.ActionListener;
import app.core.ui.contract.ContentPresenter;
import app.core.ui.contract.DocListener;
import app.core.ui.contract.EditController;
import app.core.ui.contract.FileManager;
import app.core.ui.contract.FileOperateListener;
import app.core.ui.contract.LoginListener;
import app.core.ui.contract.ShareListener;
import app.core.ui.contract.ToolListener;
import app.core.ui.view.base.App;
import app.core.ui.view.base.BaseActivity;
import app.core.ui.view.base.FileItem;
import app.core.ui.view.content.ContentAdjuster;
import app.core.ui.view.widget.tip.TipPopup;
import app.core.ui.view.widget.tip.TipPopupBuilder;
import app.core.util.BitmapUtil;
import app.core.util.FileUtil;
import app.core.util.PrefsUtil;
import app.core.util.task.TaskExecutor;

/**
 * 文件展示页面
 */
public class ShowMindFileActivity extends BaseActivity implements LoginListener, FileOperateListener, View.OnClickListener
        , DocListener, ToolListener, ActionListener, ShareListener {

    public ContentAdjuster contentAdjuster;

    public EDView editView;
    public ImageView ivMore, ivPagePrev, ivPageNext;
    public TipPopup insertMoreTip;
    public EditController editController;
    public FileManager presenter;
    public int currentTab = 0;
    public TextView editModeText;

    public ConstraintLayout bottomBar;
    public ImageView backIcon;
    public ImageView ivShare, undoIcon, ivRedo;
    public View secondBottomBar;
    public ImageView actionIcon;
    public TextView replaceTab;
    public ImageView arrowView;
    public ImageView addIcon, addOtherIcon;
    public ImageView ivClose, ivMenu;
    public ImageView backButton;
    public ImageView addButton, applyButton;
    public AppCompatImageView bgColorIcon, foreColorIcon, borderColorIcon;

    public View contentView, secondContentView;
    public View bottomDivider;
    public View maskView;
    public View editSpaceView;
    public ConstraintLayout bottomPanel;
    public ConstraintLayout contentLayout;
    public FrameLayout editContainer;
    public BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    public int bottomBarHeight = 0;

    public EDView.EditTextListener viewListener;
    public ContentPresenter contentPresenter;
    public FragmentManager fragmentManager;
    public u transaction;
    public List<FileItem> fileItems;
    public MindFileTask mindFileTask;
    public float density;

    @Override
    public void onResume() {
        super.onResume();
        // refreshPending is cleared only once sync has finished, so an unsynced resume retries on
        // the next onResume.
        if (App.getInstance().isLoggedIn() && App.refreshPending) {
            if (App.getInstance().isSynced()) {
                refreshCurrentFile();
                App.refreshPending = false;
            }

        }
        // userChanged is not cleared here, so syncUser runs on every resume while it stays set.
        if (App.getInstance().isLoggedIn() && App.userChanged) {
            contentPresenter.syncUser(App.getInstance().getUserId(), App.getInstance().getUserName());
        }
        if (editView != null) {
            editView.startScrollWatcher();
        }

        updateView();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onSaveInstanceState(Bundle outState) {
        // super is not called, so only the current tab index goes into the bundle.
        outState.putInt(getString(R.string.selectIndex_str), currentTab);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShare(ShareEvent event) {
        if (event.isSuccess()) {
            // Without an edit view and selection tool, nothing is exported.
            if (editView == null || editView.getSelectTool() == null) {
                return;
            }
            // 导出图片source
            final List<String> shareFiles = new ArrayList<>();
            getDocument().getMindFile().setShareId(0);

            // 保存缩略图
            String path = getDocument().getMindFile().getStoragePath(App.getInstance().getContext()) + File.separator;
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            int width = 300;
            EDDocument doc = getDocument();
            if (doc == null) {
                return;
            }

            JSONArray arr = new JSONArray();

            for (int i = 0; i < doc.getPages().size(); i++) {
                JSONObject item = new JSONObject();
                arr.add(item);

                Document page = doc.getPages().get(i);
                // The first page is "thumb.png" and later pages are numbered from 2. Pages 0, 1
                // and 2 give "thumb.png", "thumb2.png" and "thumb3.png".
                String thumbPath = "thumb" + (i == 0 ? "" : i + 1) + ".png";
                item.put("thumb", thumbPath);
                item.put("title", page.getTitle());

                // Integer math keeps the page's aspect ratio at a fixed 300 px width. For example,
                // an 800 x 600 page gives 600 * 300 / 800 = 225. The page width must round to at
                // least 1, or the division throws.
                int height = Math.round(page.getPageHeight()) * width / Math.round(page.getPageWidth());

                Bitmap thumb = page.renderBitmap(-1, width, height, DocConstants.FormatType.DF_ToBitmap.getNum(), 40, false);
                // A page that fails to render still keeps its config.json entry, but no thumbnail
                // file is shared for it.
                if (thumb != null) {
                    String thumbPath2 = path + thumbPath;
                    doc.saveBitmap(thumbPath2, thumb, getString(R.string.PNG), 100);
                    shareFiles.add(thumbPath2);
                    // Recycled right after saving so that each page's bitmap is freed before the
                    // next one is rendered.
                    BitmapUtil.recycle(thumb);
                }
            }

            List<String> svgList = getDocument().exportSvgPages(path, getString(R.string.main_str));
            if (svgList != null) {
                shareFiles.addAll(svgList);

                for (int i = 0; i < svgList.size(); i++) {
                    int index = svgList.get(i).lastIndexOf(File.separator);
                    // Assumes SVG i belongs to page i and that there are no more SVGs than pages.
                    // Only the file name after the last separator goes into config.json.
                    arr.getJSONObject(i).put("svg", svgList.get(i).substring(index + 1));
                }
            }

            String txtPath = path + "config.json";
            try {
                FileUtil.writeBytes(new File(txtPath), arr.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The config path is added even when the write above failed.
            shareFiles.add(txtPath);

            if (shareFiles.size() > 0) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        shareFileList(event, shareFiles);
                    }
                };
                // Sharing runs on the task executor, off the calling thread, with the collected
                // file list.
                TaskExecutor.getInstance().submit(runnable);
            } else {
                hideLoadingView();
                // Posted through runOnUiThread so the message is shown on the main thread whatever
                // thread delivered the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(getString(R.string.share_fail));
                    }
                });
            }
        } else {
            hideLoadingView();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(getString(R.string.share_fail));
                }
            });
        }
    }

    @Override
    public void onResultEvent(ResultEvent event) {

    }

    public final void applySheetLayout() {

        if (editSpaceView == null) {
            return;
        }
        LinearLayout.LayoutParams params;
        if (editSpaceView.getLayoutParams() != null) {
            // The cast requires editSpaceView to sit in a LinearLayout. The spacer is given the
            // bottom bar's height so the bar does not cover content.
            params = (LinearLayout.LayoutParams) editSpaceView.getLayoutParams();
            params.height = bottomBarHeight;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
        }
        editSpaceView.setLayoutParams(params);

        bottomSheetBehavior = BottomSheetBehavior.from(contentLayout);
        ((LockBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
        // 50 dp converted to pixels; at density 3.0 this is 150 px.
        bottomSheetBehavior.t0((int) (density * 50));
        bottomSheetBehavior.r0(true);
        collapseToolSheet();

    }

    /**
     * Shows the insert-more tip after delay milliseconds. It appears at most once, because the
     * stored flag becomes 1 only after the tip is shown.
     */
    public final void showInsertMoreTip(int delay) {
        int times = (int) PrefsUtil.get(this, "show_insert_more_tip", 0);
        if (times == 1) {
            return;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the popup is built and shown on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipPopupBuilder builder = new TipPopupBuilder(addOtherIcon);
                        builder.setText(getString(R.string.tip_insert_more_popup));
                        builder.setTextSize(12);
                        builder.setTextColor(getResources().getColor(R.color.text_color_default));
                        builder.setPadding(14);
                        builder.setGravity(Gravity.CENTER);
                        builder.setMaxLines(4);
                        builder.setAnimationStyle(257);
                        builder.setBackgroundColor(Color.WHITE);
                        // Black at alpha 0x33, about 20% opacity.
                        builder.setShadowColor(Color.parseColor("#33000000"));
                        builder.setArrowSize(6);
                        builder.setArrowOffset(4);
                        builder.setOffsetX(-119);
                        builder.setOffsetY(0);
                        builder.setWidth(6);
                        builder.setHeight(144);
                        builder.setMarginLeft(0);
                        builder.setMarginTop(0);
                        builder.setCancelable(false);
                        builder.setFocusable(false);
                        insertMoreTip = builder;
                        insertMoreTip.setOutsideTouchable(false);
                        insertMoreTip.setTouchEnabled(true);
                        insertMoreTip.show();
                        PrefsUtil.put(ShowMindFileActivity.this, "show_insert_more_tip", 1);
                    }
                });
            }
        }, delay);
    }

}
