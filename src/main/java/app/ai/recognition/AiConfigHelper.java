/*
 * Reads the AI text config that AiConfigLoader keeps in static fields.
 */
package app.ai.recognition;

import app.util.DeviceState;

public class AiConfigHelper {
    public static String getFreeToast(){
        return AiConfigLoader.freeToast;
    }

    public static String getVipToast(){
        return AiConfigLoader.vipToast;
    }

    public static boolean hasFreeQuota(){
        if(DeviceState.getInstance().isMindMasterGFlag()){
            return false;
        }else{
            // activeState stays -1 until a load succeeds, so free quota is reported only after the
            // server marked the feature active.
            return AiConfigLoader.activeState > 0;
        }
    }
}
