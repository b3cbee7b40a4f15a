package app.home.tabs;

import app.util.DeviceState;

/**
 * Stage numbers are tab positions. Until initStages runs, the static block's 1 to 5 apply.
 */
public class MainLaunchConfig
{

    public static int launchMode;

    public static String channel = "mm_android";

    public static int stageOne, stageTwo, stageThree, stageFour, stageFive;

    static
    {
        stageOne = 1;
        stageTwo = 2;
        stageThree = 3;
        stageFour = 4;
        stageFive = 5;
    }

    public static String getChannel()
    {
        return channel;
    }

    public static void initStages()
    {
        // This branch sets stageFive back to 5, the value from the static block.
        if (!DeviceState.getInstance().isMindMasterGFlag() || !DeviceState.getInstance().isTabletFlag())
        {
            launchMode = 0;
            stageOne = 1;
            stageTwo = 2;
            stageThree = 3;
            stageFour = 4;
            stageFive = 5;
        }
        else
        {
            // stageFive moves to the front here; the others shift back by one.
            launchMode = 0;
            stageFive = 1;
            stageOne = 2;
            stageTwo = 3;
            stageThree = 4;
            stageFour = 5;
        }
    }

}
