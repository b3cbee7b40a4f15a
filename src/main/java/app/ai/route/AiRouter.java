/*
 * Static entry points that open the app's AI generation screens and dialogs, the topic's
 * hyperlink, attachment, comment and note editors, the formula editor, and AI route dispatch. The
 * AI tool actions (generate, expand, polish, continueWriting) share one path: hasAiAccess gates
 * them, and a failed gate shows the recharge reminder for that tool's number. topicText then
 * decides whether to send the topic or open an input dialog or screen instead. Sending switches
 * StyleViewModel to layout state 2 before calling the AiChatViewModel, both scoped to the
 * activity. The class keeps no state of its own; it reads the current page from PageManager, dark
 * mode from ThemeColors and the idle flags from LayoutState.
 */
package app.ai.route;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.app_view.show_file.ShowContainerActivity;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedTextActivity;
import com.melnoro.mindmaster.view.app_view.show_file.tablet_attachment.NoteActivity;
import com.melnoro.mindmaster.view.base.EDBaseActivity;
import com.melnoro.mindmaster.view.flutter.EDFlutterActivity;
import com.melnoro.mindmasterg.R;

import ai.chat.ui.AIRemindDialog;
import ai.chat.ui.AiGeneratedDialog;
import ai.chat.ui.AiPanelDialogFragment;
import app.analytics.Analytics;
import app.analytics3.AppController;
import app.comment.dialog.CommentDialog;
import app.comment.dialog.HyperlinkDialog;
import app.comment.dialog.HyperlinkDialogFragment;
import app.comment.dialog.NoteEditDialog;
import app.config.ConfigBizHelper;
import app.flutter.bridge.FlutterHelper;
import app.formula.editor.FormulaEditDialog;
import app.hyperlink.AttachmentList;
import app.hyperlink.CommentList;
import app.hyperlink.HyperlinkGroup;
import app.hyperlink.NoteItem;
import app.icons.LayoutState;
import app.livedata.LiveDataBus;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.file2.util.MapFileUtils;
import app.theme.ThemeColors;
import app.ui.dialog.ConfirmMessageDialog;
import app.util.AppLogger;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TextUtil;
import app.util.TimeUtils;

public class AiRouter {
    /**
     * The openGeneratedText variants differ only in the "type" extra (5, 0, 2, 4, 12) that
     * GeneratedTextActivity receives, and in which activity type they accept.
     */
    public static void openGeneratedText5(FragmentActivity activity) {
        Intent intent = new Intent(activity, GeneratedTextActivity.class);
        intent.putExtra("type", 5);
        activity.startActivity(intent);
    }

    public static void openGeneratedText0(EDBaseActivity activity) {
        Intent intent = new Intent(activity, GeneratedTextActivity.class);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    public static void openGeneratedText2(EDBaseActivity activity) {
        // Unlike the other variants, type 2 opens only when a page with a cloud file is current;
        // otherwise the call does nothing.
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getCloudFile() == null) {
            return;
        }
        Intent intent = new Intent(activity, GeneratedTextActivity.class);
        intent.putExtra("type", 2);
        activity.startActivity(intent);
    }

    public static void openGeneratedText4(FragmentActivity activity) {
        Intent intent = new Intent(activity, GeneratedTextActivity.class);
        intent.putExtra("type", 4);
        activity.startActivity(intent);
    }


    public static void openGeneratedText12(FragmentActivity activity) {
        Intent intent = new Intent(activity, GeneratedTextActivity.class);
        intent.putExtra("type", 12);
        activity.startActivity(intent);
    }
    /**
     * The tag is fixed, so each call shows a new AiPanelDialogFragment under the same tag
     * "generatedTextDialog2".
     */
    public static void showGeneratedTextDialog(FragmentManager fragmentManager, int type){
        AiPanelDialogFragment aiGeneratedDialog = AiPanelDialogFragment.newInstance(type);
        aiGeneratedDialog.show(fragmentManager,"generatedTextDialog2");
    }

    public static void showGeneratedOptions(FragmentManager fragmentManager) {
        // When the protocol tip is due, the options dialog opens only after the user agrees. The
        // confirm dialog cannot be cancelled, and its cancel callback does nothing, so declining
        // simply closes it.
        if (ConfigBizHelper.shouldShowAiProtocolTip()) {
            ConfirmMessageDialog confirmMessageDialogMessage = ConfirmMessageDialog.newInstance(AppController.getLocalizedString(R.string.tip_ai_protocol),
                    AppController.getLocalizedString(R.string.tip_ai_protocol_content),
                    AppController.getLocalizedString(R.string.tip_user_not_agree),
                    AppController.getLocalizedString(R.string.tip_user_agree));
            confirmMessageDialogMessage.setCancelable(false);
            confirmMessageDialogMessage.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // The preference is written before the options dialog is shown, on the confirm
                    // path only.
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                    new AiGeneratedDialog().show(fragmentManager, "GeneratedOptionsDialog");
                }

                @Override
                public void cancel() {

                }
            });
            confirmMessageDialogMessage.show(fragmentManager,"tip_ai_protocol");
        } else {
            new AiGeneratedDialog().show(fragmentManager, "GeneratedOptionsDialog");
        }
    }

    public static void showRechargeDot(FragmentManager fragmentManager, int type) {
        // The type is logged and forwarded unchanged; the AI tool methods below pass their own
        // tool number here (0, 1 or 3).
        AppLogger.logInfo("showRechargeDot", "type=" + type);
        AIRemindDialog aiRemindDialog = AIRemindDialog.newInstance(type);
        aiRemindDialog.show(fragmentManager, "rechargeDotDialog");
    }


    /**
     * There is no page check here, so the method expects a current page with an editor. The dialog
     * receives a fresh HyperlinkGroup filled by copyFrom, not the topic's side panel object
     * itself.
     */
    public static void openHyperlinkDialog(EDBaseActivity activity, Topic currentTopic) {
        HyperlinkGroup hyperlinkGroup = new HyperlinkGroup();
        hyperlinkGroup.copyFrom(currentTopic.getSidePanel());
        HyperlinkDialog dialog = new HyperlinkDialog();
        dialog.bindData(hyperlinkGroup, PageManager.getCurrentPage().getEditor().getActiveMap());
        dialog.setDarkMode(ThemeColors.isDarkModeActive());
        // Two separate flags: the editable option follows the idle data state, and editing itself
        // follows the idle view state.
        dialog.setEditableOption(LayoutState.isDataStateIdle());
        dialog.setEditable(LayoutState.isViewStateIdle());
        dialog.show(activity.getSupportFragmentManager(), "HyperlinkDialog");
    }
    public static void openAttachmentSheet(EDBaseActivity activity, Topic currentTopic) {
        // Attachments need a save directory derived from the current page's cloud file, so without
        // one nothing opens.
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getCloudFile() == null) {
            return;
        }

        AttachmentList attachmentListTemp = new AttachmentList();
        attachmentListTemp.copyFrom(currentTopic.getAttachments());
        HyperlinkDialogFragment attachmentDialog = HyperlinkDialogFragment.newInstance();
        attachmentDialog.setHyperlinkData(attachmentListTemp);
        attachmentDialog.setSaveDirectory(MapFileUtils.getFileDir(PageManager.getCurrentPage().getCloudFile()));
        attachmentDialog.setDarkMode(ThemeColors.isDarkModeActive());
        // The add button is shown only while the view state is idle.
        attachmentDialog.setShowAddButton(LayoutState.isViewStateIdle());
        attachmentDialog.show(activity.getSupportFragmentManager(), "EDAttachmentSheet");
    }
    /**
     * Works on a copy of getComments. No file path is needed, so there is no page check.
     */
    public static void openCommentSheet(EDBaseActivity activity, Topic currentTopic) {
        CommentList commentListTemp = new CommentList();
        commentListTemp.copyFrom(currentTopic.getComments());
        CommentDialog commentDialog =  CommentDialog.newInstance();
        commentDialog.setComments(commentListTemp);
        commentDialog.setDarkMode(ThemeColors.isDarkModeActive());
        commentDialog.setIconVisible(LayoutState.isViewStateIdle());
        commentDialog.show(activity.getSupportFragmentManager(), "EDCommentSheets");
    }

    public static void openNoteDialog(EDBaseActivity activity, Topic currentTopic) {
        // The page and cloud file check comes first because the note's media path is derived from
        // the cloud file; a null topic is checked after it.
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getCloudFile() == null) {
            return;
        }
        if (currentTopic == null) {
            return;
        }
        // A new NoteItem built from the topic's context is filled via copyFrom and handed to the
        // dialog in place of the topic's own note.
        NoteItem noteTemp = new NoteItem(currentTopic.getContext());
        noteTemp.copyFrom(currentTopic.getNote());
        String path = MapFileUtils.getFileDir(PageManager.getCurrentPage().getCloudFile());
        NoteEditDialog noteEditDialog = NoteEditDialog.newInstance();
        noteEditDialog.setNote(noteTemp);
        noteEditDialog.setMediaPath(path);
        noteEditDialog.setDarkMode(ThemeColors.isDarkModeActive());
        noteEditDialog.setEditable(LayoutState.isViewStateIdle());
        noteEditDialog.show(activity.getSupportFragmentManager(),"NoteDialog");
    }
    /**
     * Uses the same page and topic guards as openNoteDialog. NoteActivity receives only the
     * topic's id as "shapeId".
     */
    public static void openNoteActivity(EDBaseActivity activity, Topic currentTopic) {
        if (PageManager.getCurrentPage() == null || PageManager.getCurrentPage().getCloudFile() == null) {
            return;
        }
        if (currentTopic == null) {
            return;
        }
        Intent intent = new Intent(activity, NoteActivity.class);
        intent.putExtra("shapeId",currentTopic.getIdValue());
        activity.startActivity(intent);
    }


    public static void openLatexDialog(EDBaseActivity activity, DiagramShape shape) {

        // Take the shape's own formula, else the first child that carries one
        String latex = "";
        // If the shape's own flags object exists, its formula is used even when empty, and
        // children are not searched. Children are scanned in order only when the shape has no
        // flags, and the first child whose hasFormula is true wins. A null shape, or no match,
        // leaves latex as "".
        if (shape != null) {
            if (shape.asFlags() != null) {
                latex = shape.asFlags().getFormula();
            } else {
                for (int i = 0; i < shape.getChildCount(); i++) {
                    if (shape.getChild(i).asFlags() != null && shape.getChild(i).asFlags().hasFormula()) {
                        latex = shape.getChild(i).asFlags().getFormula();
                        break;
                    }
                }
            }
        }

        // Tablets get the editor2 dialog and phones the older FormulaEditDialog. Both read the
        // stored "key_board_height" (default 0) as the keyboard or panel height and seed the
        // initial formula.
        if (DeviceState.getInstance().isTabletFlag()) {
            app.formula.editor2.FormulaEditDialog dialog = app.formula.editor2.FormulaEditDialog.newInstance();
            dialog.setDarkMode(ThemeColors.isDarkModeActive());
            Integer panelHeight = (Integer) PrefsUtils.getDocumentValue(activity, "key_board_height", 0);
            dialog.setKeyboardOffset(panelHeight);
            dialog.setEarlyFormula(latex);
            // The callback inserts nothing when the formula was not changed or when no page is
            // current at submit time. The page is looked up again here because it may differ from
            // when the dialog opened.
            dialog.setCallback((formula, latexResult) -> {
                if (!dialog.hasChanged()) {
                    return;
                }
                BackgroundController mindDocument = PageManager.getCurrentPage();
                if (mindDocument == null) {
                    return;
                }
                mindDocument.getEditor().insertPicture(shape, formula, latexResult);
            });
            dialog.show(activity.getSupportFragmentManager(), "latexTabletDialog");
            // Return keeps the phone dialog from also being shown on tablets.
            return;
        }

        FormulaEditDialog dialog = FormulaEditDialog.newInstance();
        dialog.setDarkMode(ThemeColors.isDarkModeActive());
        Integer panelHeight = (Integer) PrefsUtils.getDocumentValue(activity, "key_board_height", 0);
        dialog.setPanelHeight(panelHeight);
        dialog.setInitialFormula(latex);
        dialog.setSubmitListener((formula, latexSource) -> {
            if (!dialog.isFormulaChanged()) {
                return;
            }
            BackgroundController mindDocument = PageManager.getCurrentPage();
            if (mindDocument == null) {
                return;
            }
            mindDocument.getEditor().insertPicture(shape, formula, latexSource);
        });

        dialog.show(activity.getSupportFragmentManager(), "latexPhoneDialog");


    }

    /**
     * AI绘图
     */
    public static void openAiDraw(FragmentActivity activity, String route) {
        // Same consent gate as showGeneratedOptions: the agreement preference is stored on
        // confirm, then the event is tracked and the route is opened.
        if (ConfigBizHelper.shouldShowAiProtocolTip()) {
            ConfirmMessageDialog confirmMessageDialogMessage = ConfirmMessageDialog.newInstance(AppController.getLocalizedString(R.string.tip_ai_protocol),
                    AppController.getLocalizedString(R.string.tip_ai_protocol_content),
                    AppController.getLocalizedString(R.string.tip_user_not_agree),
                    AppController.getLocalizedString(R.string.tip_user_agree));
            confirmMessageDialogMessage.setCancelable(false);
            confirmMessageDialogMessage.setConfirmListener(new ConfirmMessageDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    PrefsUtils.putDefaultValue(AppController.getApplication(), "tip_guide_ai_protocol", true);
                    Analytics.trackEventPair(AppController.getApplication(), "AI_Draw", "S_AI_Draw", "AI");
                    // A blank or null route falls back to "/aiDraw/home"; textToImage relies on
                    // this by passing null.
                    FlutterHelper.openRoute(activity, TextUtil.isBlank(route) ? "/aiDraw/home" : route);
                }

                @Override
                public void cancel() {

                }
            });
            confirmMessageDialogMessage.show(activity.getSupportFragmentManager(),"tip_ai_protocol");
        }else{
            Analytics.trackEventPair(AppController.getApplication(), "AI_Draw", "S_AI_Draw", "AI");
            FlutterHelper.openRoute(activity, TextUtil.isBlank(route) ? "/aiDraw/home" : route);
        }

    }

    public static void routeAiPath(Activity activity, String route) {
        // Calls that isFastClick(1000) reports as too soon are dropped. The click time is recorded
        // only after a route has been posted, so dropped calls do not extend the window.
        if (TimeUtils.isFastClick(1000)) {
            return;
        }

        // The channel is picked by the activity's runtime type, so each screen listens on its own
        // key and the default key covers every other activity. The checks run in order, so the
        // first matching type wins.
        if (activity instanceof GeneratedTextActivity) {
            LiveDataBus.getInstance().getChannel("bus_key_ai_route_path_note_activity")
                    .post(route);
        } else if (activity instanceof EDFlutterActivity) {
            LiveDataBus.getInstance().getChannel("bus_key_ai_route_path_flutter_activity")
                    .post(route);
        } else if (activity instanceof ShowContainerActivity) {
            LiveDataBus.getInstance().getChannel("bus_key_ai_route_path_mind_activity")
                    .post(route);
        } else {
            LiveDataBus.getInstance().getChannel("bus_key_ai_route_path")
                    .post(route);
        }

        TimeUtils.setLastClickTime(System.currentTimeMillis());
    }

    /**
     * The membership gate of the AI tools (as in AiToolFragment): with free quota configured a
     * subscription or a positive dot balance, otherwise only a positive balance.
     */
    public static boolean hasAiAccess() {
        // The balance is read from default preferences with 0 when absent and cast to int.
        int dot = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "member_dot_count_balance", 0);
        // Example: with free quota configured, no subscription and a balance of 0 the result is
        // false; a subscription or a balance of 3 makes it true. Without free quota only the
        // balance counts, so a subscription alone gives false.
        return app.ai.recognition.AiConfigHelper.hasFreeQuota() ? app.member.order.VipLimitChecker.hasSubscription() || dot > 0 : dot > 0;
    }

    /** The topic's text when it has its own (not its default name), else null. */
    public static String topicText(Topic topic) {
        // The topic's text is joined from its text model. Example: a topic whose type name is
        // "Main Topic" still showing "Main Topic" gives null, while "Budget" is returned as is;
        // blank text also gives null.
        String text = topic.getTextHolder().getTextModel().concatText();
        return TextUtil.isBlank(text) || topic.getTypeName().equals(text) ? null : text;
    }

    /**
     * Sends the topic's text to the AI chat of the activity with the chat type, in AI mode (view
     * state 2), where the editor shows the generated topics.
     */
    public static void sendTopic(FragmentActivity activity, String text, int chatType) {
        // The layout state is switched to 2 before the text is sent. Both view models come from
        // ViewModelProvider on the activity, so these are the activity's shared instances.
        new androidx.lifecycle.ViewModelProvider(activity).get(app.editor.fragment.StyleViewModel.class).applyLayoutState(2);
        // The same text fills both of sendText's first two arguments, with the caller's chat type;
        // generate uses 20 and expand uses 21.
        new androidx.lifecycle.ViewModelProvider(activity).get(ai.chat.ui.AiChatViewModel.class).chatController.sendText(text, text, chatType, null, true, false);
    }

    /** One-click generation (AI tool 1) from the topic; without topic text its dialog opens. */
    public static void generate(EDBaseActivity activity, Topic topic) {
        // Without access the recharge reminder for tool 1 is shown and nothing is generated.
        if (!hasAiAccess()) {
            showRechargeDot(activity.getSupportFragmentManager(), 1);
            return;
        }
        String text = topicText(topic);
        // With no usable topic text the user types input in the generated text dialog (type 1)
        // instead.
        if (text == null) {
            showGeneratedTextDialog(activity.getSupportFragmentManager(), 1);
            return;
        }
        sendTopic(activity, text, 20);
    }

    /** Association (AI tool 0): sub topics for the topic; without topic text its screen opens. */
    public static void expand(EDBaseActivity activity, Topic topic) {
        if (!hasAiAccess()) {
            showRechargeDot(activity.getSupportFragmentManager(), 0);
            return;
        }
        String text = topicText(topic);
        // Unlike generate, missing text opens the GeneratedTextActivity screen with type 0 rather
        // than a dialog.
        if (text == null) {
            openGeneratedText0(activity);
            return;
        }
        sendTopic(activity, text, 21);
    }

    /** Polishing (AI tool 3) of the selected topic's text. */
    public static void polish(EDBaseActivity activity, Topic topic) {
        // Polishing does not read the topic's text here; it switches to layout state 2 and leaves
        // the rest to sendTypeThree.
        if (!hasAiAccess()) {
            showRechargeDot(activity.getSupportFragmentManager(), 3);
            return;
        }
        new androidx.lifecycle.ViewModelProvider(activity).get(app.editor.fragment.StyleViewModel.class).applyLayoutState(2);
        new androidx.lifecycle.ViewModelProvider(activity).get(ai.chat.ui.AiChatViewModel.class).sendTypeThree();
    }

    /** Continues the topic's text: chat type 1, a continue type of ChatController. */
    public static void continueWriting(EDBaseActivity activity, Topic topic) {
        // Shares generate's gate, reminder type 1 and fallback dialog. The difference is the final
        // call: chatController.send with chat type 1 instead of sendText.
        if (!hasAiAccess()) {
            showRechargeDot(activity.getSupportFragmentManager(), 1);
            return;
        }
        String text = topicText(topic);
        if (text == null) {
            showGeneratedTextDialog(activity.getSupportFragmentManager(), 1);
            return;
        }
        new androidx.lifecycle.ViewModelProvider(activity).get(app.editor.fragment.StyleViewModel.class).applyLayoutState(2);
        new androidx.lifecycle.ViewModelProvider(activity).get(ai.chat.ui.AiChatViewModel.class).chatController.send(text, 1, null, true, false);
    }

    /** AI drawing (AI tool 13) for the shape: opens the AI draw home. */
    public static void textToImage(EDBaseActivity activity, DiagramShape shape) {
        // The shape is not used; only the route fallback of openAiDraw applies.
        openAiDraw(activity, null);
    }

    /** The AI assistant chat (AI tool 12) in the AI tool dialog. */
    public static void showChat(FragmentManager fragmentManager) {
        // The tag gets the current time appended, so each call shows a dialog under a distinct
        // tag.
        ai.chat.ui.AiToolDialog.newInstanceByType(12).show(fragmentManager, "generatedTextDialog" + System.currentTimeMillis());
    }
}
