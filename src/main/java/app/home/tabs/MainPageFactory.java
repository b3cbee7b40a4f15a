/*
 * Chooses the home page implementation from device flags, after setting the tab stage numbers.
 */
package app.home.tabs;

import app.util.DeviceState;

/**
 * 创建主界面业务实例
 */
public final class MainPageFactory
{

    /**
     * The tablet check comes first, so a tablet gets HomeTabsController even when the alias flag
     * is set; only non-tablets reach the alias check, and all others get MainTabController.
     */
    public static MainPage createPage()
    {
        // The tab positions follow the build and the device.
        MainLaunchConfig.initStages();
        if (DeviceState.getInstance().isTabletFlag())
        {
            return new HomeTabsController();
        }
        if (DeviceState.getInstance().isMindMasterGAlias())
        {
            return new HomePagePresenter();
        }
        return new MainTabController();
    }

    public static void configurePage(MainPage page, boolean isShow)
    {
    }

}
