/*
 * Receives calls from JavaScript in the editor WebView and applies them to the mind-map model and
 * the native UI. JavascriptInterface methods run on a background bridge thread, so every step that
 * touches views is posted to the WebView, while model updates such as applyEditText run directly
 * in the callback. Editing state is shared through static fields of TextEditUtil: inputText sets
 * the editing flag that rangeToScreen reads and clears, revertFormat sets the parsing flag that
 * applyEditText reads, and defaultFontSize and fontSize carry the scaled selection coordinates.
 * Subclasses supply the document host, WebView, edit menu and edit callback through the abstract
 * getters.
 */
package app.editor.control;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;

import com.melnoro.edbean.view.EDWebView;

import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.Shape;
import app.mindmap.layout.DiagramPage;
import app.edit.command.ActionManager;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MindShape;
import j.h.c.h.svg.TextRenderer;
import j.h.c.h.svg.TextEditUtil;
import j.h.c.h.svg.Relation;
import app.util.AppLogger;
import app.livedata.LiveDataBus;
import app.mindmap.doc.editor.PageViewListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * EditJsBridge
 * JavaScript bridge for rich text editing of topics in the WebView.
 */
public abstract class EditJsBridge {

    /**
     * Called by JS: Key pressed and released.
     */
    @JavascriptInterface
    public void keyPressEvent(int code) {
        // Each code is only written to the log.
        AppLogger.logWarn("keyPress:" + code);
        if (code == 13) {
            getWebView().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Called by JS: Key pressed down.
     */
    @JavascriptInterface
    public void keyDownEvent(int code) {
        AppLogger.logWarn("keyDown:" + code);
    }

    /**
     * Called by JS: Key released.
     */
    @JavascriptInterface
    public void keyUpEvent(int code) {
        AppLogger.logWarn("keyUp:" + code);
    }

    /**
     * Called by JS: Text changed.
     */
    @JavascriptInterface
    public void onTextChanged() {
        // Runs directly on the bridge thread without posting to the WebView.
        getWebView().resetInputIfKeyboardOpen();
    }

    /**
     * Called by JS: User started typing.
     */
    @JavascriptInterface
    public void inputText() {
        // rangeToScreen scrolls to the selection only while this flag is set, and clears it every
        // time it runs.
        TextEditUtil.editing = true;
    }

    /**
     * Called by JS: Insert HTML text into editor.
     */
    @JavascriptInterface
    public void insertText(String initText) {
        // fromHtml drops the markup, so only the plain text and its line breaks are carried on.
        Spanned spanned = Html.fromHtml(initText);
        if (spanned == null) {
            return;
        }
        String text = spanned.toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final boolean multiple;
        final String html;
        // Trailing newlines go first, so "a\nb\n\n" becomes "a\nb" and one line followed by breaks
        // is handled as a single line.
        while (text.length() > 0 && text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
        }
        // Example: "a<b\nc" becomes "<div>a&lt;b</div></Br><div>c</div></Br>" with multiple set;
        // text on one line is only HTML-escaped.
        if (text.contains("\n")) {
            String[] lines = text.split("\n");
            // The trimmed text contains a newline but does not end with one, so split yields at
            // least one element and multiple is true in this branch.
            multiple = lines.length > 0;
            StringBuilder out = new StringBuilder();
            for (String line : lines) {
                out.append("<div>")
                        .append(TextUtils.htmlEncode(line))
                        .append("</div></Br>");
            }
            html = out.toString();
        } else {
            multiple = false;
            html = TextUtils.htmlEncode(text);
        }
        // Insertion is posted because the WebView may only be touched on the UI thread.
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                TextEditUtil.insertHtml(getWebView(), html, multiple);
            }
        });
    }

    /**
     * Called by JS: Update bottom toolbar button states from JS cursor position.
     */
    @JavascriptInterface
    public void changeFormatBtmStates(int id, String blod, String italic,
                                      String underLine, String lineLined,
                                      String textColor, String bgColor) {
        // An id of 0 or an unknown shape leaves the toolbar states unchanged.
        if (getDocHost() == null || id == 0) {
            return;
        }
        DiagramPage activeMap = getDocHost().getActiveMap();
        if (activeMap == null) {
            return;
        }
        MindShape mIdea = activeMap.getShapeThemeById(id);
        if (mIdea == null) {
            return;
        }
        String mTextColor = TextEditUtil.parseColor("color", textColor);
        String mBgColor = TextEditUtil.parseColor("background", bgColor);
        if (getEditMenu() != null) {
            // parseBoolean is true only for "true" in any letter case, so null or any other string
            // turns that button off.
            getEditMenu().onSpanChanged(
                    Boolean.parseBoolean(blod),
                    Boolean.parseBoolean(italic),
                    Boolean.parseBoolean(underLine),
                    Boolean.parseBoolean(lineLined),
                    mTextColor,
                    mBgColor
            );
        }
    }

    /**
     * Called by JS: Get selection screen coordinates from JS and scroll them into view.
     */
    @JavascriptInterface
    public void rangeToScreen(float x, float y) {
        // Both reported values are multiplied by the current zoom so they can be compared with the
        // WebView's scroll offsets.
        TextEditUtil.defaultFontSize = x * getWebView().getZoom();
        TextEditUtil.fontSize = y * getWebView().getZoom();

        int scrollX = getWebView().getScrollX();
        int scrollY = getWebView().getScrollY();

        // The effective rect shifted by the scroll offsets gives the visible area in the same
        // coordinates as the selection.
        Rect rect = getWebView().getEffectiveRect();
        RectF allRectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        allRectF.offset(scrollX, scrollY);

        RectF visibleRectF = new RectF(allRectF);
        // Areas taller than 200 px lose a 100 px band at top and bottom, so a selection close to
        // an edge still counts as outside; for example, a height of 800 leaves a middle band of
        // 600.
        if (allRectF.height() > 200) {
            visibleRectF.bottom -= 100;
            visibleRectF.top += 100;
        }
        if (TextEditUtil.editing && TextEditUtil.defaultFontSize > -1 && TextEditUtil.fontSize > -1) {
            // A selection already inside the band needs no scroll.
            if (visibleRectF.contains(TextEditUtil.defaultFontSize, TextEditUtil.fontSize)) {
                TextEditUtil.editing = false;
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200);
            float targetX = TextEditUtil.defaultFontSize;
            // The target places the selection min(200, half the width) inside the nearer edge.
            // Example: width 1000, scrollX 0, selection x -50 gives targetX 200 and mdx -250, so
            // after scrolling the selection sits 200 px from the left edge.
            if (TextEditUtil.defaultFontSize < (float) scrollX) {
                targetX = (float) scrollX + Math.min(200, (allRectF.width() * 0.5f));
            } else if (targetX > (float) scrollX + visibleRectF.width()) {
                targetX = (float) scrollX + allRectF.width() - Math.min(200, (allRectF.width() * 0.5f));
            }
            float targetY = TextEditUtil.fontSize;
            if (targetY < (float) scrollY) {
                targetY = (float) scrollY + Math.min(200, (allRectF.height() * 0.5f));
            } else if (targetY > (float) scrollY + visibleRectF.height()) {
                targetY = (float) scrollY + allRectF.height() - Math.min(200, (allRectF.height() * 0.5f));
            }
            // These deltas are applied over 200 ms with deceleration; each frame scrolls to the
            // starting offsets plus delta × animated fraction.
            final float mdx = TextEditUtil.defaultFontSize - targetX;
            final float mdy = TextEditUtil.fontSize - targetY;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    int dstScrollX = (int) (scrollX + mdx * value);
                    int dstScrollY = (int) (scrollY + mdy * value);
                    getWebView().scrollTo(dstScrollX, dstScrollY);
                }
            });
            // The animator is started through a post so that it runs on the UI thread.
            getWebView().post(new Runnable() {
                @Override
                public void run() {
                    animator.start();
                }
            });
        }
        // Cleared on every path, so the next scroll needs another inputText first.
        TextEditUtil.editing = false;
    }

    /**
     * Called by JS: Get edit area width/height.
     */
    @JavascriptInterface
    public void obtainEditHeight(int w, int h) {
        TextEditUtil.textWidth = w;
        TextEditUtil.textHeight = h;
    }

    /**
     * Called by JS: Revert the format of a topic's text and reopen the editor.
     */
    @JavascriptInterface
    public void revertFormat(int id, String textstr) {
        if (getDocHost() == null || id == 0) {
            return;
        }
        DiagramPage activeMap = getDocHost().getActiveMap();
        if (activeMap == null) {
            return;
        }
        MindShape shape = activeMap.getShapeThemeById(id);
        if (shape == null) {
            return;
        }

        String text = "";
        if (!TextUtils.isEmpty(textstr)) {
            // The UTF-8 round trip gives back the same characters, because Android's default
            // charset is UTF-8.
            text = new String(textstr.getBytes(StandardCharsets.UTF_8));
        }
        final TextRenderer textHolder = shape.ensureTextHolder();
        // Empty text resets the text model; otherwise the HTML is parsed into the shape's text
        // holder.
        if (TextUtils.isEmpty(text)) {
            textHolder.getTextModel().resetState();
        } else {
            TextEditUtil.parseHtml(id, textHolder, text);
        }

        // While set, applyEditText records a save as a change even when the text is the same.
        TextEditUtil.parsing = true;
        MindShape mBranchTheme = shape.asEdge();
        if (mBranchTheme != null) {
            // Only when asEdge returns a shape are the styles normalised and the colour theme's
            // style applied again to that shape's text style.
            textHolder.getTextModel().normalizeStyles(0);
            activeMap.getColorTheme().applyShapeStyle(
                    PageManager.getCurrentPage().getThemeStore(),
                    mBranchTheme.ensureTextHolder().getTextStyle(),
                    mBranchTheme.getShapeType(),
                    mBranchTheme.getDepthLevel(),
                    mBranchTheme.getLayoutIndex(
                            activeMap.getColorTheme().getRainbow()),
                    true
            );
        }
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                // The editor is reopened on the UI thread with the shape's rebuilt text.
                TextEditUtil.openEditor(getWebView(), shape, TextEditUtil.backgroundColorHint);
            }
        });
    }

    /**
     * Called by JS: Save edited text and finish editing.
     */
    @JavascriptInterface
    public void saveEditText(String textstr, int id, String originalText) {
        if (getDocHost() == null) {
            return;
        }
        DiagramPage activeMap = getDocHost().getActiveMap();
        if (activeMap == null) {
            return;
        }
        // An empty textstr is passed on as "", which makes applyEditText reset the text model.
        final DiagramShape mIdea = applyEditText(activeMap, id, originalText, TextUtils.isEmpty(textstr) ? "" : new String(textstr.getBytes(StandardCharsets.UTF_8)));
        final boolean changed = mIdea != null;
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                TextEditUtil.selectionIndex = 0;
                TextEditUtil.finishEdit(getWebView());
                // Only a changed shape triggers a detach or a label update with a full relayout,
                // followed by marking the page modified.
                if (changed) {
                    if (mIdea.asListener() != null) {
                        mIdea.asListener().onDetach();
                    } else if (mIdea.asRect() != null) {
                        mIdea.asRect().updateLabelPosition();
                        MapLayoutHelper.relayoutMap(activeMap);
                        activeMap.refreshLayout();
                    }
                    PageManager.getCurrentPage().setModified(true);
                }
                if (getEditMenu() != null) {
                    // The toolbar is disabled, the edit ended and the callback recycled whether or
                    // not the text changed.
                    getEditMenu().setToolbarEnabled(false);
                    getEditMenu().onEditEnd();
                }
                if (getEditCallback() != null) {
                    getEditCallback().recycle();
                }
            }
        });
    }

    /**
     * Called by JS: Save edit text and switch editing to another topic.
     */
    @JavascriptInterface
    public void changeAnotherEdit(String textstr, int id, String textHtml) {
        if (getDocHost() == null) {
            return;
        }
        DiagramPage activeMap = getDocHost().getActiveMap();
        if (activeMap == null) {
            return;
        }
        final DiagramShape mIdea = applyEditText(activeMap, id, textHtml, TextUtils.isEmpty(textstr) ? "" : new String(textstr.getBytes(StandardCharsets.UTF_8)));
        final boolean changed = mIdea != null;
        getWebView().post(new Runnable() {
            @Override
            public void run() {
                // The node being edited is shown again and edit state is left before the menu
                // starts editing the next topic through edit().
                DomNode.showNode(getWebView(), TextEditUtil.editingText);
                TextEditUtil.selectionIndex = 0;
                getWebView().setEditStates(false);
                if (changed) {
                    if (mIdea.asListener() != null) {
                        mIdea.asListener().onDetach();
                    } else if (mIdea.asRect() != null) {
                        mIdea.asRect().updateLabelPosition();
                        MapLayoutHelper.relayoutMap(activeMap);
                        activeMap.refreshLayout();
                    }
                    // Here the edit callback is recycled only when the text changed, whereas
                    // saveEditText always recycles it.
                    if (getEditCallback() != null)
                        getEditCallback().recycle();
                }
                if (getEditMenu() != null) {
                    getEditMenu().onEditEnd();
                    getEditMenu().edit();
                }
            }
        });
    }

    /**
     * Apply edited text to a shape. Shared helper for saveEditText and changeAnotherEdit.
     * Returns the shape if its text changed, otherwise null.
     */
    public final DiagramShape applyEditText(DiagramPage activeMap, int id, String textHtml, String text) {
        // Returning null means "no recorded change"; the shape's text is then left untouched.
        if (id == 0) {
            return null;
        }
        MindShape mIdea = activeMap.getShapeThemeById(id);
        if (mIdea == null) {
            return null;
        }
        final TextRenderer textHolder = mIdea.ensureTextHolder();
        // A save counts as a change when the tag-stripped texts differ or parsing is set; if
        // neither holds, the raw markup is compared with spaces removed, so a change of formatting
        // alone still counts.
        boolean sameText = TextEditUtil.removeHtmlTags(text).equals(TextEditUtil.removeHtmlTags(textHtml));
        boolean saved = !sameText || TextEditUtil.parsing;
        if (!saved) {
            saved = !textHtml.replaceAll(" ", "")
                    .equals(text.replaceAll(" ", ""));
        }
        // Record an undoable action when the text changed
        if (saved) {
            Vector<DiagramShape> shapes = new Vector();
            shapes.add(mIdea);
            // The shape change and picture-like children are reported inside one action session
            // that opens here and closes at release().
            ActionManager.startActionSession(mIdea.getDocument(), 44);
            ActionManager.notifyProgressBatch(2, shapes, 65520);
            for (int i = 0; i < mIdea.getChildCount(); i++) {
                if (mIdea.getChildren().get(i).asDiagramShape() != null && mIdea.getChildren().get(i).asDiagramShape().isPictureLike()) {
                    ActionManager.notifyShapeChanged(mIdea.getChildren().get(i).asDiagramShape(), 8206);
                }
            }
            // The vector holds only mIdea, so at most that one shape is detached.
            Iterator<DiagramShape> iterator = shapes.iterator();
            while (iterator.hasNext()) {
                Shape shape = iterator.next();
                if (shape.asListener() != null) {
                    shape.asListener().onDetach();
                }
            }
            ActionManager.release();
            getWebView().save();
        }
        // The text model is updated whether or not a change was recorded.
        if (TextUtils.isEmpty(text)) {
            textHolder.getTextModel().resetState();
        } else {
            TextEditUtil.parseHtml(id, textHolder, text);
        }
        textHolder.updateLayout();
        // The ids of all source and target links are posted on the bus, possibly as an empty list,
        // before the holder's links are cleared.
        List<String> needAddConnect = new ArrayList<>();
        for (int i = 0; i < textHolder.getLinks().getSourceLinks().size(); i++) {
            Relation r = textHolder.getLinks().getSourceLinks().get(i);
            needAddConnect.add(r.getId());
        }
        for (int i = 0; i < textHolder.getLinks().getTargetLinks().size(); i++) {
            Relation r = textHolder.getLinks().getTargetLinks().get(i);
            needAddConnect.add(r.getId());
        }
        LiveDataBus.getInstance().with("bus_key_doc_delete_link_tip").post(needAddConnect);
        textHolder.getLinks().clear();
        return saved ? mIdea : null;
    }

    // Implemented by subclasses
    public abstract EditorController getDocHost();
    /**
     * Most callbacks call this without a null check, so it must return a WebView whenever
     * JavaScript can call in.
     */
    public abstract EDWebView getWebView();
    public abstract PageListener getEditMenu();
    public abstract PageViewListener getEditCallback();
}
