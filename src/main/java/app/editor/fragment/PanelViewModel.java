/*
 * Holds one-shot Boolean events for the style panel's shape, text, border, shadow and glow
 * sections, and for the toolbar tip, shared by whichever screens obtain this view model. Each
 * event is a final SingleEventLiveData created with the model, and the getters only hand those
 * fields out.
 */
package app.editor.fragment;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class PanelViewModel extends AndroidViewModel {

    public PanelViewModel(Application application) {
        super(application);
    }

    public final app.livedata.SingleEventLiveData<Boolean> isShapeLive = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> isTextLive = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> isBorderLive = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> isShadowLive = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> shadowFlag = new app.livedata.SingleEventLiveData<>();
    public final app.livedata.SingleEventLiveData<Boolean> glowFlag = new app.livedata.SingleEventLiveData<>();

    /**
     * The getters do not follow the field names: getOutlineLive returns isShapeLive, getShapeFlag
     * isBorderLive, getTextFlag isTextLive, getBorderFlag isShadowLive, getShadowLive shadowFlag
     * and getGlowLive glowFlag, so a sender and its observer must meet on the same field.
     */
    public app.livedata.SingleEventLiveData<Boolean> getOutlineLive() {
        return isShapeLive;
    }

    public app.livedata.SingleEventLiveData<Boolean> getShapeFlag() {
        return isBorderLive;
    }

    public app.livedata.SingleEventLiveData<Boolean> getTextFlag() {
        return isTextLive;
    }

    public app.livedata.SingleEventLiveData<Boolean> getBorderFlag() {
        return isShadowLive;
    }

    public app.livedata.SingleEventLiveData<Boolean> getShadowLive() {
        return shadowFlag;
    }

    public app.livedata.SingleEventLiveData<Boolean> getGlowLive() {
        return glowFlag;
    }

    /**
     * Raised when the editor toolbar shows; the tablet screen then schedules the Alt-key tip.
     */
    public final app.livedata.SingleEventLiveData<Boolean> tipVisibleEvent = new app.livedata.SingleEventLiveData<>();

    public app.livedata.SingleEventLiveData<Boolean> tipVisibleEvent() {
        return tipVisibleEvent;
    }
}
