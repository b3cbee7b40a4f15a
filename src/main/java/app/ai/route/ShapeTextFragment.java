/*
 * Drives a style panel that edits the text of the shape selected in the current diagram page: font
 * size, bold, italic, underline, strike-out, text and background colour, and paragraph alignment.
 * Clicks reach onClick, which routes each one to a single edit method. Each edit method looks up
 * the current page and selected shape, pushes a ChildSelectCommand onto the page's undo manager
 * and sets a matching flag on the renderer's text style. It then changes the default char or
 * paragraph format and every entry in the text model's style arrays, updates the panel's buttons,
 * and submits editor.refreshView() to the worker pool. Colour strings and theme switches arrive
 * through LiveData observers that initData registers on two activity-scoped view models.
 * refreshControls reads the shape's styles back into the buttons, size label and colour cards
 * whenever the theme LiveData, the font-size LiveData or the reset button asks for it.
 */
package app.ai.route;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.livedata.LiveDataBus;
import app.executor.ThreadPools;
import app.editor.control.MenuFilters;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.edit.command.ActionManager;
import app.edit.command.ChildSelectCommand;
import j.h.c.h.svg.CharStyle;
import j.h.c.h.svg.ParagraphFormat;
import j.h.c.h.svg.TextFormat;
import j.h.c.h.svg.TextModel;
import j.h.c.h.svg.TextRenderer;
import app.ui.binding.TopicTextBinding;
import app.analytics3.BaseFragment2;
import app.analytics3.AppController;
import app.editor.fragment.StyleViewModel;
import app.theme.ThemeColors;

import java.util.Vector;

/**
 * 文本图形样式页
 * 用于设置文本的字体、字号、颜色、对齐等样式
 *
 */
public class ShapeTextFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Set in onCreateView; every edit and refresh method writes to its views, so none of them may
     * run before the view is inflated.
     */
    public TopicTextBinding binding;
    /**
     * Activity-scoped view model supplying the theme, visibility and font-size LiveData; assigned
     * in initPresenter and first read in initData.
     */
    public StyleViewModel shapeTextViewModel;
    /**
     * Activity-scoped view model whose subtitle and caption LiveData deliver colour strings, and
     * whose pushMenu the colour rows call.
     */
    public ImageViewModel eventViewModel;

    /**
     * Reached from a worker-pool task started by the reset button. It reads the selection through
     * MenuFilters and hands the refresh to runOnUiThread, because refreshControls writes to views.
     * With nothing selected it does nothing.
     */
    private void refreshCurrentNode() {
        DiagramShape diagramShape = MenuFilters.getSelectedShape();
        if (diagramShape != null) {
            runOnUiThread(() -> refreshNode(diagramShape));
        }
    }

    /**
     * Single entry into refreshControls, shared by the observers and refreshCurrentNode.
     */
    private void refreshNode(DiagramShape diagramShape) {
        refreshControls(diagramShape);
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ShapeTextFragment newInstance() {
        Bundle args = new Bundle();
        ShapeTextFragment fragment = new ShapeTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 基础按钮：加号 字号达到72后不再增大
     */
    public final void increaseFontSize() {
        // Without a current page or an active map, the click does nothing and records no undo
        // entry.
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        // A shape without a text renderer has no text to size, so the method stops before pushing
        // a command.
        if (shape == null || shape.getTextHolder() == null) return;

        TextRenderer textRenderer = shape.getTextHolder();
        // Size is read from and changed on the text model's default style. The new value is then
        // copied to every per-run char style, so runs that had their own sizes all end up equal to
        // the default.
        CharStyle charStyle = textRenderer.getTextModel().getDefaultStyle().getCharFormat();

        // At 72 or above the method returns before an undo entry is recorded or anything is touched.
        if (charStyle.getSize() >= 72) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Flag 16 marks a size edit. The same number goes to the command and to addFlags below,
        // and the decrease button uses it too.
        ChildSelectCommand command = new ChildSelectCommand(vector, 16, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        textRenderer.getTextStyle().addFlags(16);
        if (charStyle.getSize() >= 72) return;
        charStyle.incrementSize();
        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setSize(charStyle.getSize());
        }
        // The label shows the default style's size text, which matches what was just written to
        // every run.
        binding.textTextSize.setText(charStyle.getSizeText());
        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
    }

    /**
     * 基础按钮：减号 字号不大于6时不再减小
     */
    public final void decreaseFontSize() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;

        TextRenderer textRenderer = shape.getTextHolder();
        CharStyle charStyle = textRenderer.getTextModel().getDefaultStyle().getCharFormat();
        // At 6 or below the method returns before any undo entry or change, mirroring the cap of
        // 72 in increaseFontSize.
        if (charStyle.getSize() <= 6) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Uses the same flag 16 and action name as the increase button.
        ChildSelectCommand command = new ChildSelectCommand(vector, 16, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        textRenderer.getTextStyle().addFlags(16);
        // As in increaseFontSize, the new default size is then copied to every run in the loop
        // below.
        charStyle.decrementSize();
        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setSize(charStyle.getSize());
        }
        binding.textTextSize.setText(charStyle.getSizeText());
        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
    }

    /**
     * 加粗
     */
    public final void toggleBold() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Flag 64 marks a bold edit and is passed both to the command and to addFlags.
        ChildSelectCommand command = new ChildSelectCommand(vector, 64, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        TextRenderer textRenderer = shape.getTextHolder();
        textRenderer.getTextStyle().addFlags(64);
        // Unlike the size buttons, this reads the renderer's text-style char format, not the text
        // model's default style. The new state is the inverse of that format's bold flag and is
        // forced onto every run, so mixed runs become uniform.
        CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
        boolean isBold = !charStyle.isBold();

        binding.ivTextBold.setSelected(isBold);
        // Selected icons take fill_color_default; unselected ones are white in dark mode and black
        // in light mode, the same rule refreshControls uses.
        binding.ivTextBold.setColorFilter(AppController.getColorCompat(isBold ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        charStyle.setBold(isBold);

        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setBold(isBold);
        }

        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
    }

    /**
     * 斜体
     */
    public final void toggleItalic() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Flag 128 marks an italic edit.
        ChildSelectCommand command = new ChildSelectCommand(vector, 128, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        TextRenderer textRenderer = shape.getTextHolder();
        textRenderer.getTextStyle().addFlags(128);
        CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
        boolean isItalic = !charStyle.isItalic();

        binding.ivTextItalic.setSelected(isItalic);
        binding.ivTextItalic.setColorFilter(AppController.getColorCompat(isItalic ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        // The assignment inverts the still-unchanged italic state again, so it yields the same
        // value already shown on the button and applied to the runs below.
        charStyle.setItalic(isItalic = !charStyle.isItalic());

        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setItalic(isItalic);
        }

        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
        // Of the edit methods, only this toggle calls ActionManager.release, after the refresh has
        // been queued.
        ActionManager.release();
    }

    /**
     * 下划线
     */
    public final void toggleUnderline() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Flag 512 goes with the strike-out state this method changes.
        ChildSelectCommand command = new ChildSelectCommand(vector, 512, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        TextRenderer textRenderer = shape.getTextHolder();
        textRenderer.getTextStyle().addFlags(512);
        CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
        // This method flips the strike-out state and updates the strikethrough button, not
        // underline. onClick calls it for ivTextStrikethrough, so the button and the style it
        // changes match.
        boolean isStrikeOut = !charStyle.isStrikeOut();

        binding.ivTextStrikethrough.setSelected(isStrikeOut);
        binding.ivTextStrikethrough.setColorFilter(AppController.getColorCompat(isStrikeOut ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        charStyle.setStrikeOut(isStrikeOut);

        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setStrikeOut(isStrikeOut);
        }

        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
    }

    /**
     * 删除线
     */
    public final void toggleStrikethrough() {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;
        // 记录操作
        Vector<DiagramShape> vector = new Vector<>();
        vector.add(shape);
        // Flag 256 goes with the underline state this method changes.
        ChildSelectCommand command = new ChildSelectCommand(vector, 256, ActionManager.getActionName(44));
        page.getUndoManager().push(command);

        // 修改样式
        TextRenderer textRenderer = shape.getTextHolder();
        textRenderer.getTextStyle().addFlags(256);
        CharStyle charStyle = textRenderer.getTextStyle().getCharFormat();
        // This method flips underline and updates the underline button. onClick calls it for
        // ivTextUnderline.
        boolean isUnderline = !charStyle.isUnderline();

        binding.ivTextUnderline.setSelected(isUnderline);
        binding.ivTextUnderline.setColorFilter(AppController.getColorCompat(isUnderline ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        charStyle.setUnderline(isUnderline);

        for (int i = 0; i < textRenderer.getTextModel().getCharStyles().size(); i++) {
            textRenderer.getTextModel().getCharStyles().valueAt(i).setUnderline(isUnderline);
        }

        // 提交刷新
        ThreadPools.getWorkerPool().submit(()->{
            currentPage.getEditor().refreshView();
        });
    }

    /**
     * 设置字体及背景色
     *
     * @param type == 0 设置字体颜色 type == 1 设置背景色
     * @param color : hex值
     */
    public final void applyFillOrText(int type, String color) {
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

        DiagramShape shape = currentPage.getEditor().getSelectedShape();
        if (shape == null || shape.getTextHolder() == null) return;

        DiagramPage page = currentPage.getEditor().getActiveMap();
        TextRenderer textRenderer = shape.getTextHolder();
        TextFormat textFormat = textRenderer.getTextStyle();
        CharStyle charStyle = textFormat.getCharFormat();
        // Parsed once up front. For type 0 the value is replaced when the string is empty; for
        // type 1 its alpha decides between clearing and setting the background.
        int color2 = ColorUtils.parseColorString(color);
        // A type other than 0 or 1 changes nothing in the shape, but the colour cards are still
        // refreshed at the end.
        if (type == 0) {
            Vector<DiagramShape> vector = new Vector<>();
            vector.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(vector, 1024, ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            // 修改样式
            textFormat.addFlags(1024);

            // An empty string stands for a reset. The colour comes from the editor's
            // getChildSpacing result for this shape and is converted to hex, so the int and the
            // string stored below stay in step.
            if (TextUtils.isEmpty(color)) {
                color2 = currentPage.getEditor().getChildSpacing(shape);
                color = ColorUtils.colorToHex(color2);
            }
            // The default text colour is stored twice: as an ARGB int on the text format's colour
            // and as a string on its char format. Runs receive only the string.
            textFormat.getColor().setArgb(color2);
            charStyle.setColor(color);

            SparseArray<CharStyle> theClone = textRenderer.getTextModel().getCharStyles();
            for (int i = 0; i < theClone.size(); ++i) {
                // Null slots in the sparse array are skipped rather than filled.
                if (theClone.valueAt(i) != null)
                    theClone.valueAt(i).setColor(color);
            }
            // 提交刷新
            ThreadPools.getWorkerPool().submit(()->{
                currentPage.getEditor().refreshView();
            });
        } else if (type == 1) {
            // 记录操作
            Vector<DiagramShape> vector = new Vector<>();
            vector.add(shape);
            ChildSelectCommand command = new ChildSelectCommand(vector, 2048, ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            // 修改样式
            textRenderer.getTextStyle().addFlags(2048);
            // A fully transparent colour (alpha 0) clears the background instead of storing it.
            // The same rule applies to the default format and to each non-null run.
            if (Color.alpha(color2) == 0) {
                 charStyle.clearBkColor();
            } else {
                charStyle.setBkColor(color);
            }
            SparseArray<CharStyle> theClone = textRenderer.getTextModel().getCharStyles();
            for (int i = 0; i < theClone.size(); ++i) {
                if (theClone.valueAt(i) != null) {
                    if (Color.alpha(color2) == 0) {
                        theClone.valueAt(i).clearBkColor();
                    } else {
                        theClone.valueAt(i).setBkColor(color);
                    }
                }
            }
            // 提交刷新
            ThreadPools.getWorkerPool().submit(()->{
                currentPage.getEditor().refreshView();
            });
        }

        // Cards are refreshed from the default char format, which now holds the value just
        // written.
        updateCardColors(charStyle);
    }

    /**
     * 设置字体及背景色颜色到框
     */
    public final void updateCardColors(CharStyle charStyle) {
        String textColor = charStyle.getColor();
        String backgroundColor = charStyle.getBkColor();

        int textInt = ColorUtils.parseColorString(textColor);
        // A missing or fully transparent colour is shown as white, so the card always has a
        // visible fill.
        if (TextUtils.isEmpty(textColor) || Color.alpha(textInt) <= 0) {
            textInt = Color.WHITE;
        }

        float[] hsv = new float[3];
        Color.colorToHSV(textInt, hsv);
        // Each card gets a darker companion for its bg view by lowering the HSV value by 0.2.
        // Example: white has value 1.0, which becomes 0.8, about 204 per channel, a light grey.
        hsv[2] -= 0.2f;
        int darkTextInt = Color.HSVToColor(hsv);

        binding.cardTextFore.setCardBackgroundColor(textInt);
        binding.cardTextForeBg.setCardBackgroundColor(darkTextInt);

        int backgroundInt = ColorUtils.parseColorString(backgroundColor);
        // The background colour gets the same white fallback and darkening as the text colour
        // above.
        if (TextUtils.isEmpty(backgroundColor) || Color.alpha(backgroundInt) <= 0) {
            backgroundInt = Color.WHITE;
        }

        float[] hsv2 = new float[3];
        Color.colorToHSV(backgroundInt, hsv2);
        hsv2[2] -= 0.2f;
        int darkBackgroundInt = Color.HSVToColor(hsv2);

        binding.cardTextBack.setCardBackgroundColor(backgroundInt);
        binding.cardTextBackBg.setCardBackgroundColor(darkBackgroundInt);
    }

    /**
     * 刷新所有控件状态
     */
    public final void refreshControls(DiagramShape shape) {
        // Expects a shape with a text renderer; the LiveData observers check for that before
        // calling.
        TextRenderer textRenderer = shape.getTextHolder();
        TextModel textModel = textRenderer.getTextModel();

        CharStyle charStyle = null;
        ParagraphFormat paragraphFormat = null;
        // The first entry of each sparse array (the lowest key) stands for the whole text. When
        // the model holds no per-run styles, the renderer's default formats are used instead.
        if (textModel.getCharStyles().size() > 0) {
            charStyle = textModel.getCharStyles().valueAt(0);
        }
        if (textModel.getParaStyles().size() > 0) {
            paragraphFormat = textModel.getParaStyles().valueAt(0);
        }
        if (null == charStyle) {
            charStyle = textRenderer.getTextStyle().getCharFormat();
        }
        if (null == paragraphFormat) {
            paragraphFormat = textRenderer.getTextStyle().getParagraphFormat();
        }
        binding.ivTextBold.setSelected(charStyle.isBold());
        binding.ivTextItalic.setSelected(charStyle.isItalic());
        binding.ivTextUnderline.setSelected(charStyle.isUnderline());
        binding.ivTextStrikethrough.setSelected(charStyle.isStrikeOut());
        binding.textTextSize.setText(charStyle.getSizeText());
        // Alignment codes match onClick: 1 is left, 2 is right, 132 is centre. Any other value
        // leaves all three buttons unselected.
        binding.ivTextAlignLeft.setSelected(paragraphFormat.getAlignment() == 1);
        binding.ivTextAlignRight.setSelected(paragraphFormat.getAlignment() == 2);
        binding.ivTextAlignCenter.setSelected(paragraphFormat.getAlignment() == 132);

        // Selected icons use fill_color_default; unselected ones are white in dark mode and black
        // in light mode.
        binding.ivTextBold.setColorFilter(AppController.getColorCompat(charStyle.isBold() ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivTextItalic.setColorFilter(AppController.getColorCompat(charStyle.isItalic() ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivTextUnderline.setColorFilter(AppController.getColorCompat(charStyle.isUnderline() ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivTextStrikethrough.setColorFilter(AppController.getColorCompat(charStyle.isStrikeOut() ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        binding.ivTextAlignLeft.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 1 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivTextAlignRight.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 2 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
        binding.ivTextAlignCenter.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 132 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));

        binding.textTextSize.setText(charStyle.getSizeText());

        // The colour cards are drawn from the same char style the buttons were read from.
        updateCardColors(charStyle);
    }

    /**
     * 段落对齐
     */
    public final void applyAlignment(int cord) {
        // Any exception in the lookup or the edit is caught, posted to the bus_key_exception
        // LiveData channel and printed, so a failure does not leave this method.
        try {
            BackgroundController currentPage = PageManager.getCurrentPage();
            if (currentPage == null || currentPage.getEditor().getActiveMap() == null) return;

            DiagramPage page = currentPage.getEditor().getActiveMap();
            DiagramShape shape = currentPage.getEditor().getSelectedShape();
            if (shape == null || shape.getTextHolder() == null) return;
            // A rect shape is aligned only when hasNoPathText reports true; otherwise the method
            // returns before recording an undo entry.
            if (shape.asRect() != null) {
                if (!shape.asRect().hasNoPathText()) return;
            }
            // 记录操作
            Vector<DiagramShape> vector = new Vector<>();
            vector.add(shape);
            // Flag 8192 marks an alignment edit.
            ChildSelectCommand command = new ChildSelectCommand(vector, 8192, ActionManager.getActionName(44));
            page.getUndoManager().push(command);
            // 修改样式
            TextRenderer textRenderer = shape.getTextHolder();
            textRenderer.getTextStyle().addFlags(8192);
            ParagraphFormat paragraphFormat = textRenderer.getTextStyle().getParagraphFormat();
            // The alignment is set on the default paragraph format first; the buttons are read
            // back from it, and the loop below copies it to every paragraph style.
            paragraphFormat.setAlignment(cord);

            binding.ivTextAlignLeft.setSelected(paragraphFormat.getAlignment() == 1);
            binding.ivTextAlignRight.setSelected(paragraphFormat.getAlignment() == 2);
            binding.ivTextAlignCenter.setSelected(paragraphFormat.getAlignment() == 132);

            binding.ivTextAlignLeft.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 1 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
            binding.ivTextAlignRight.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 2 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));
            binding.ivTextAlignCenter.setColorFilter(AppController.getColorCompat(paragraphFormat.getAlignment() == 132 ? R.color.fill_color_default : ThemeColors.isDarkModeActive() ? R.color.fill_color_ffffff : R.color.fill_color_000000));

            for (int i = 0; i < textRenderer.getTextModel().getParaStyles().size(); i++) {
                textRenderer.getTextModel().getParaStyles().valueAt(i).setAlignment(cord);
            }

            // 提交刷新
            ThreadPools.getWorkerPool().submit(()->{
                currentPage.getEditor().refreshView();
            });
        } catch (Exception e1) {
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e1);
            e1.printStackTrace();
        }
    }

    /**
     * 切换暗黑模式样式
     */
    public final void applyDarkTheme(Boolean it2) {
        // A true value means dark mode; each pair picks the dark resource when it is true.
        binding.textTitleSize.setTextColor(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.textTitleFore.setTextColor(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.textTitleBack.setTextColor(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.textTextSize.setTextColor(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));

        binding.ivTextAdd.setBackgroundResource(it2 ? R.drawable.selector_shape_effect_dark2 : R.drawable.selector_shape_effect);
        // Some of these ternaries negate the condition and swap the branches; every pair still
        // picks the dark resource when the value is true.
        binding.ivTextSub.setBackgroundResource(!it2 ? R.drawable.selector_shape_effect : R.drawable.selector_shape_effect_dark2);

        binding.ivTextAdd.setColorFilter(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));
        binding.ivTextSub.setColorFilter(AppController.getColorCompat(it2 ? R.color.fill_color_eef0f2 : R.color.fill_color_333333));

        binding.ivTextBold.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);
        binding.ivTextItalic.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);
        binding.ivTextUnderline.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);
        binding.ivTextStrikethrough.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);

        binding.ivTextAlignLeft.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);
        binding.ivTextAlignRight.setBackgroundResource(it2 ? R.drawable.selector_shape_text_style_dark : R.drawable.selector_shape_text_style);
        binding.ivTextAlignCenter.setBackgroundResource(!it2 ? R.drawable.selector_shape_text_style : R.drawable.selector_shape_text_style_dark);

        binding.textResetFormat.setBackgroundResource(it2 ? R.drawable.bg_round_36_505256 : R.drawable.bg_round_36_f8f8f8);
        binding.textResetFormat.setTextColor(AppController.getColorCompat(!it2 ? R.color.fill_color_333333 : R.color.fill_color_eef0f2));

        // The divider lines follow the same switch: a translucent white in dark mode, a light grey
        // otherwise.
        binding.viewLine1.setBackgroundColor(AppController.getColorCompat(it2 ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.viewLine2.setBackgroundColor(AppController.getColorCompat(it2 ? R.color.fill_color_14ffffff : R.color.fill_color_f0f0f0));
        binding.viewLine3.setBackgroundColor(AppController.getColorCompat(!it2 ? R.color.fill_color_f0f0f0 : R.color.fill_color_14ffffff));

        // This passes the selected shape to the theme LiveData. The observer in initData ignores a
        // null shape or one without text, so a missing selection refreshes nothing. Without a
        // current page nothing is passed.
        if (PageManager.getCurrentPage() != null) {
            // LiveData.setValue must run on the main thread. Here it runs inside the visibility
            // observer, which LiveData calls on that thread.
            shapeTextViewModel.getThemeLive().setValue(PageManager.getCurrentPage().getEditor().getSelectedShape());
        }
    }

    @Override
    public void initData() {
        // All observers are bound to the view lifecycle, so they stop when the view is destroyed
        // and attach again with a new view.
        shapeTextViewModel.getThemeLive().observe(getViewLifecycleOwner(), new Observer<DiagramShape>() {
            @Override
            public void onChanged(DiagramShape it) {
                if (it == null || it.getTextHolder() == null) return;
                refreshNode(it);
            }
        });

        // Subtitle strings are applied as text colour, type 0.
        eventViewModel.getSubtitle().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String it2) {
                applyFillOrText(0, it2);
            }
        });

        // Caption strings are applied as background colour, type 1.
        eventViewModel.getCaption().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String it2) {
                applyFillOrText(1, it2);
            }
        });
        // The visibility Boolean acts as the dark-mode switch. applyDarkTheme unboxes it, so it
        // must not be null; it then pushes the selection to the theme LiveData, which refreshes
        // the controls.
        shapeTextViewModel.getVisibleLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean it) {
                applyDarkTheme(it);
            }
        });

        // The font-size value itself is ignored; the observer only reads the selected shape again
        // and refreshes the controls.
        shapeTextViewModel.getFontSizeLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer it) {
                BackgroundController doc = PageManager.getCurrentPage();
                // Needs a current page that holds at least one page before it looks up the
                // selection.
                if (doc == null || doc.getPages().isEmpty()) return;
                DiagramShape shape = PageManager.getCurrentPage().getEditor().getSelectedShape();
                if (shape == null || shape.getTextHolder() == null) return;
                refreshNode(shape);
            }
        });

    }

    @Override
    public void initPresenter() {
        // Both providers are keyed on the hosting activity, so other fragments in it share these
        // instances and their LiveData. initData reads these fields, so they must be set first.
        shapeTextViewModel = new ViewModelProvider(requireActivity()).get(StyleViewModel.class);
        eventViewModel = new ViewModelProvider(requireActivity()).get(ImageViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the localized panel title in the fragmentName field inherited from BaseFragment2.
        fragmentName = AppController.getLocalizedString(R.string.shape_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TopicTextBinding.inflate(inflater, container, false);
        // The fragment is the single click listener for all twelve controls, and onClick tells
        // them apart by view id.
        binding.ivTextAdd.setOnClickListener(this);
        binding.ivTextSub.setOnClickListener(this);
        binding.layoutTextFore.setOnClickListener(this);
        binding.layoutTextBack.setOnClickListener(this);
        binding.ivTextBold.setOnClickListener(this);
        binding.ivTextItalic.setOnClickListener(this);
        binding.ivTextUnderline.setOnClickListener(this);
        binding.ivTextStrikethrough.setOnClickListener(this);
        binding.ivTextAlignLeft.setOnClickListener(this);
        binding.ivTextAlignCenter.setOnClickListener(this);
        binding.ivTextAlignRight.setOnClickListener(this);
        binding.textResetFormat.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Ids are compared in turn, so each click runs at most one branch.
        if (v.getId() == binding.ivTextAdd.getId()) {
            increaseFontSize();
        } else if (v.getId() == binding.ivTextSub.getId()) {
            decreaseFontSize();
        } else if (v.getId() == binding.ivTextBold.getId()) {
            toggleBold();
        } else if (v.getId() == binding.ivTextItalic.getId()) {
            toggleItalic();
        } else if (v.getId() == binding.ivTextUnderline.getId()) {
            // The underline button maps to toggleStrikethrough, and the strikethrough button maps
            // to toggleUnderline. As a result, each button changes the style it displays.
            toggleStrikethrough();
        } else if (v.getId() == binding.ivTextStrikethrough.getId()) {
            toggleUnderline();
        } else if (v.getId() == binding.layoutTextFore.getId()) {
            // The colour rows only call pushMenu (7 with 9 for text, 7 with 10 for background); no
            // colour is applied in this branch.
            eventViewModel.pushMenu(7, 9);
        } else if (v.getId() == binding.layoutTextBack.getId()) {
            eventViewModel.pushMenu(7, 10);
        } else if (v.getId() == binding.ivTextAlignLeft.getId()) {
            // Alignment codes are 1 for left, 132 for centre and 2 for right, the same values
            // refreshControls checks.
            applyAlignment(1);
        } else if (v.getId() == binding.ivTextAlignCenter.getId()) {
            applyAlignment(132);
        } else if (v.getId() == binding.ivTextAlignRight.getId()) {
            applyAlignment(2);
        } else if (v.getId() == binding.textResetFormat.getId()) {
            // 在后台取得当前节点后刷新控件状态
            ThreadPools.getWorkerPool().submit(()->{
                // This button changes nothing in the shape's style; it only reloads the control
                // state from the current selection.
                refreshCurrentNode();
            });
        }
        // Every click, matched or not, is reported to SensorsDataAutoTrackHelper after it is
        // handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


}
