/*
 * Holds the AI chat screen's state: single-event live values for loading, errors, stop state and
 * generated maps, plus one ChatController and four fetchers, all created in the constructor. The
 * two send methods read the selected shape of the current page and pass its text, newlines kept,
 * to the controller. The other public methods each start one fetch, keyed by the current user id
 * or by language and channel. resume runs two of those fetches again.
 */
package ai.chat.ui;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.ai.recognition.AiConfigLoader;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.login.session.UsageTracker;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.member.api.AiDotFetcher;
import app.member.api.MaxSendDotFetcher;
import app.member.api.SubscriptionFetcher;

public class AiChatViewModel extends AndroidViewModel {
    public SingleEventLiveData<Boolean> loading = new SingleEventLiveData<>();
    public SingleEventLiveData<String> errorMessage = new SingleEventLiveData<>();
    public SingleEventLiveData<Boolean> stopEnabled = new SingleEventLiveData<>();
    // JSON of a generated map; the main screen creates a cloud file from it.
    public SingleEventLiveData<String> generateEvent = new SingleEventLiveData<>();

    /**
     * Owns the streaming session. Each send through it closes the socket of any session it still
     * holds before opening a new one.
     */
    public ChatController chatController;
    public AiDotFetcher feedbackHelper;
    public AiConfigLoader toastHelper;
    public SubscriptionFetcher pointHelper;
    public MaxSendDotFetcher stopHelper;

    public AiChatViewModel(Application application) {
        super(application);
        chatController = new ChatController();
        feedbackHelper = new AiDotFetcher();
        toastHelper = new AiConfigLoader();
        pointHelper = new SubscriptionFetcher();
        stopHelper = new MaxSendDotFetcher();
    }

    /**
     * Sends as chat type 3 with refreshOnClose true, so drained text is written into the page.
     * Returns silently when there is no current page or no selected shape.
     */
    public void sendTypeThree() {
        BackgroundController currentDocument = PageManager.getCurrentPage();
        if (currentDocument == null) return;
        DiagramShape topic = currentDocument.getEditor().getSelectedShape();
        if (topic == null) return;
        this.chatController.send(topic.ensureTextHolder().getTextModel().textWithNewlines(), 3, null, true, false);
    }

    /**
     * Same path as sendTypeThree but with chat type 8. attachConversation treats 3 and 8 alike,
     * writing the stream into the current topic itself.
     */
    public void sendTypeEight() {
        BackgroundController currentDocument = PageManager.getCurrentPage();
        if (currentDocument == null) return;
        DiagramShape topic = currentDocument.getEditor().getSelectedShape();
        if (topic == null) return;
        this.chatController.send(topic.ensureTextHolder().getTextModel().textWithNewlines(), 8, null, true, false);
    }

    public void showPointDialog() {
        // Passes the current session's user id to fetchAiDot. The result comes back through the
        // fetcher, not through this view model.
        this.feedbackHelper.fetchAiDot(UserSession.getInstance().getUserId());
    }

    public void stopGeneration() {
        // Only calls fetchMaxSendAiDot. The controller's socket is not closed here.
        stopHelper.fetchMaxSendAiDot();
    }

    public void showPointToast() {
        // Asks for the config key "ai_point_toast" for platform "android", in the app's language
        // code and the usage tracker's channel code.
        this.toastHelper.loadTextConfig("android", AppController.getApplication().getLanguageCode(), UsageTracker.getInstance().getChannelCode(), "ai_point_toast");
    }

    public void showFeedbackDialog() {
        this.pointHelper.fetchSubscription(UserSession.getInstance().getUserId());
    }

    /**
     * The editor came to the front again: the AI text config (free quota, tips) and the AI dot
     * balance are read again, since a purchase may have changed them meanwhile.
     */
    public void resume() {
        showPointToast();
        showPointDialog();
    }
}
