/*
 * On tablets, turns an activity into a centered floating window: the window background becomes
 * transparent and the host's content view gets a size and CENTER gravity. setupLayout decides
 * tabletMode once. updateLayoutSize and onConfigurationChanged act only when it is set, and
 * contentWidth keeps the last width applied.
 */
package app.analytics3;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.melnoro.mindmasterg.R;

import app.util.DensityUtils;
import app.util.DeviceState;
import app.util.ScreenUtils;

/**
 * 平板沉浸式布局辅助类
 * 用于处理 Activity 在平板设备上的浮动窗口显示
 */
public class ImmersiveLayoutHelper {

    public interface Host {
        Window getWindow();
        int getDecorWidth();
        int getDecorHeight();
        View getContentView(); // 获取内容根布局
    }

    public Host host;
    public boolean tabletMode=false;
    public int contentWidth=0;

    public ImmersiveLayoutHelper(Host host) {
        this.host = host;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public boolean isTabletMode(){
        return tabletMode;
    }

    public void setupLayout(Bundle savedInstanceState) {
        if (!DeviceState.getInstance().isTabletFlag()) return;

        host.getWindow().setBackgroundDrawableResource(R.color.transparent);

        int decorWidth=host.getDecorWidth();
        int diff = (ScreenUtils.getScreenWidth(AppController.getApplication()) - decorWidth);

        // Tablet mode needs more than 80dp (two 40dp margins) of free width beside the decor. At 2
        // px per dp, a 1600px screen with a 1400px decor leaves 200px, which is more than 160px.
        tabletMode =(diff>DensityUtils.dpToPx(AppController.getApplication(),40)*2);

        updateLayoutSize();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (tabletMode) {
            host.getWindow().setBackgroundDrawableResource(R.color.transparent);
            updateLayoutSize();
        }
    }

    public final void updateLayoutSize(){
        if (tabletMode) {
            // The cast needs the content view to carry FrameLayout params. A view with no params
            // starts at MATCH_PARENT both ways, and both values are then replaced.
            FrameLayout.LayoutParams contentLayoutParams=(FrameLayout.LayoutParams)host.getContentView().getLayoutParams();
            if (contentLayoutParams==null)
                contentLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

            int decorWidth=host.getDecorWidth();
            int decorHeight=host.getDecorHeight();
            int screenHeight= ScreenUtils.getScreenHeight(AppController.getApplication());

            int screenWidth=ScreenUtils.getScreenWidth(AppController.getApplication());
            int singlePadding=DensityUtils.dpToPx(AppController.getApplication(),40);
            int doublePadding=singlePadding*2;
            int widthLeft=screenWidth-decorWidth;

            // The decor size is kept when more than two margins remain; otherwise the content
            // shrinks to the screen less two margins. With a 160px double margin, a 1600px screen
            // and a 1500px decor leave 100px, so the width becomes 1440px. The height follows the
            // same rule.
            if (widthLeft>doublePadding){
                contentLayoutParams.width=decorWidth;
            }else {
                contentLayoutParams.width=screenWidth-doublePadding;
            }
            contentWidth=contentLayoutParams.width;

            contentLayoutParams.gravity = Gravity.CENTER;

            int heightLeft = screenHeight - decorHeight;
            if (heightLeft > doublePadding) {
                contentLayoutParams.height = decorHeight;
            } else {
                contentLayoutParams.height = screenHeight - doublePadding;
            }
            host.getContentView().setLayoutParams(contentLayoutParams);
        }
    }
}
