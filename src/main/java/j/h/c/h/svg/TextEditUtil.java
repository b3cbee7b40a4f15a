/*
 * Connects text editing of diagram shapes to either a native shape edit controller or a WebView
 * HTML editor. Most formatting commands use the page view's native controller when there is one
 * and otherwise run a matching JavaScript function. openEditor builds the contenteditable HTML
 * from a shape's paragraphs and styles. It also records the shape id, label id, text bounds and
 * default colors in static fields that updatePosition, finishEdit and the color setters read
 * later. parseHtml does the reverse: it parses the editor's HTML as XML, walks it with parseNode,
 * applyStyle and parseColor, and replaces the text model's paragraph styles, character styles,
 * images and paragraphs in one step.
 */
package j.h.c.h.svg;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.ValueCallback;

import doc.editor.page.PageView;
import com.melnoro.edbean.view.EDWebView;
import com.melnoro.edbean.view.edview2.EDCanvasView;
import app.mindmap.layout.ColorUtils;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.DomNode;
import app.mindmap.layout.LayoutConstants;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Shape;
import app.mindmap.layout.SvgIds;
import app.edit.command.ActionManager;
import app.edit.command.ChildSelectCommand;
import app.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the fields below hold the state of a single edit session shared by
 * all callers.
 */
public class TextEditUtil {

    /**
     * Label id of the shape whose text is being edited; openEditor sets it, and the WebView branch
     * of finishEdit shows that node again and then empties this field.
     */
    public static String editingText = "";
    /**
     * Fallback used by setForeColor when its color argument is blank; openEditor overwrites it
     * with the edited shape's default text color.
     */
    public static String defaultTextColor = "rbga(48,48,48,1)";
    /**
     * Fallback used by setBackColor when its color argument is blank; openEditor overwrites it
     * with the default character format's background color.
     */
    public static String defaultBackgroundColor = "rgba(0,0,0,0)";
    /**
     * Color argument of the last openEditor call, stored before the null checks, so it is kept
     * even when no editor opens.
     */
    public static String backgroundColorHint;
    public static float fontSize;
    /**
     * Id of the edited text holder's host, set by openEditor and used by updatePosition to find
     * the shape again.
     */
    public static int selectionIndex;
    /**
     * Width and height of the text holder when openEditor ran, truncated to int.
     */
    public static int textWidth;
    public static int textHeight;
    public static float defaultFontSize;
    /** Page scale of the document when the inline editor was opened. */
    public static float editScale;
    /**
     * updatePosition returns at once unless this is true.
     */
    public static boolean editing;
    /**
     * parseHtml sets this to false on entry.
     */
    public static boolean parsing;
    public static PointF textOrigin;
    public static String pendingText = "";
    /**
     * Holds the text rectangle last written to the editor root: openEditor sets all four sides and
     * updatePosition moves it, so a call with an unchanged position can return early. The field is
     * final; only the values of this one instance change.
     */
    public static final RectF textBounds = new RectF();

    /**
     * Gives the line the index key of its character style. A style similar to the model's default
     * char format reuses the default's index and adds nothing to the map. indexRef[0] is the next
     * free style number for the whole parseHtml call and is read, then incremented, whenever a
     * style is stored.
     */
    public static void resolveStyleIndex(TextModel style3, SparseArray<CharStyle> mCharStyleMap, int[] indexRef, CharStyle charStyle, Paragraph.Line line) {
        if (style3.getDefaultStyle().getCharFormat().similarTo(charStyle)) {
            line.setIndexKey(style3.getDefaultStyle().getCharFormat().getIndex());
        } else if (mCharStyleMap.size() == 0) {
            // The first non-default style takes the current number, which starts at 1 in
            // parseHtml, and becomes the map's first entry.
            charStyle.setIndex(indexRef[0]++);
            line.setIndexKey(charStyle.getIndex());
            mCharStyleMap.put(charStyle.getIndex(), charStyle);
        } else {
            for (int i = 0; i < mCharStyleMap.size(); i++) {
                if (mCharStyleMap.valueAt(i).similarTo(charStyle)) {
                    line.setIndexKey(mCharStyleMap.valueAt(i).getIndex());
                } else if (i == mCharStyleMap.size() - 1) {
                    charStyle.setIndex(indexRef[0]++);
                    line.setIndexKey(charStyle.getIndex());
                    mCharStyleMap.put(charStyle.getIndex(), charStyle);
                }
            }
        }
    }

    /**
     * Turns an img element into a marked line of the given paragraph. The width and height
     * attributes are kept in the FontSpec fields indent and spacing and src in filePath;
     * openEditor reads these same fields back when it writes the img tag.
     */
    public static void parseImage(Node node, Paragraph paragraph, SparseArray<FontSpec> fontResources, int[] indexRef) {
        Element element = (Element) node;
        Paragraph.Line line = paragraph.addItem();
        FontSpec fontSpec = new FontSpec();
        fontSpec.indent = TextUtil.parseFloatSafe(element.getAttribute("width"));
        fontSpec.spacing = TextUtil.parseFloatSafe(element.getAttribute("height"));
        fontSpec.filePath = element.getAttribute("src");
        // The line is marked whether or not the file exists; only an existing file gets a resource
        // id, a marker and an entry in fontResources.
        line.setMarked(true);
        BackgroundController doc = PageManager.getCurrentPage();
        if (doc != null) {
            File imageFile = new File(fontSpec.filePath);
            if (imageFile.exists()) {
                // The page registers the file by its name and returns the id that ties together
                // the line's marker, the FontSpec and the images map; indexRef[1] keeps the latest
                // image id.
                int id = doc.addResource(imageFile.getName());
                line.setMarker(id);
                fontSpec.weight = id;
                // For example, id 3 gives the fallback name "rId3".
                fontSpec.fallbackName = "rId" + id;
                fontResources.put(id, fontSpec);
                indexRef[1] = id;
            }
        }
    }

    /**
     * Raises the selected shape's default font size with incrementSize and then gives every
     * collected character style that same size, so mixed sizes in the text become one size. A size
     * of 72 or more returns before any undo command is pushed or any flag is set.
     */
    public static void increaseFontSize(PageView pageView) {
        // 1. 获取当前正在编辑文本的 Shape
        BackgroundController currentPage = PageManager.getCurrentPage();
        // Both the current page and its editor's diagram page are needed, because the diagram page
        // owns the undo manager used below.
        if (currentPage == null || currentPage.getEditor().getCurrentPage() == null) return;

        DiagramPage diagramPage = currentPage.getEditor().getCurrentPage();
        DiagramShape selectedShape = currentPage.getEditor().getSelectedShape();

        if (selectedShape == null || selectedShape.ensureTextHolder() == null) return;

        // 2. 获取当前的格式
        TextRenderer holder = selectedShape.ensureTextHolder();
        TextModel textModel = holder.getTextModel();
        CharStyle charFormat = textModel.getDefaultStyle().getCharFormat();

        if (charFormat.getSize() >= 72) {
            return;
        }
        Vector<DiagramShape> edges = new Vector<>();
        edges.add(selectedShape);
        // The command holds a one-element list with the selected shape and code 16, the same value
        // added to the text style's flags next; decreaseFontSize builds the identical command.
        ChildSelectCommand command = new ChildSelectCommand(edges, 16, ActionManager.getActionName(44));
        diagramPage.getUndoManager().push(command);
        holder.getTextStyle().addFlags(16);

        if (charFormat.getSize() >= 72) {
            return;
        }
        // 3. 应用新字号
        charFormat.incrementSize();
        // The loop walks positions with valueAt rather than keys, so every stored style is reached
        // whatever index numbers it has.
        for (int i = 0; i < textModel.getCharStyles().size(); i++) {
            CharStyle style = textModel.getCharStyles().valueAt(i);
            style.setSize(charFormat.getSize());
        }

        // 4. 触发重绘
        currentPage.getEditor().refreshView();
    }

    /**
     * The color string is used only by the WebView branch, where it goes into a single-quoted
     * script argument; the native controller receives only flag. A blank color (empty, null or a
     * single zero-width space) is first replaced by defaultBackgroundColor.
     */
    public static void setBackColor(PageView pageView, String colorHex, int flag) {
        if (isBlank(colorHex)) {
            colorHex = defaultBackgroundColor;
        }
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().setBackgroundColor(flag);
        } else {
            // The script's return value is not used.
            pageView.evaluateJavascript("javascript:bgColorText('" + colorHex + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Toggles bold through the native controller when one exists, otherwise through the editor
     * script's boldText.
     */
    public static void applyBold(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().toggleBold();
        } else {
            pageView.evaluateJavascript("javascript:boldText()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {}
            });
        }
    }

    /**
     * There is no native branch here: the call always goes to evaluateJavascript, even when a
     * native controller exists.
     */
    public static void cancelBlur(PageView pageView) {
        pageView.evaluateJavascript("javascript:cancelBlur()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * With a native controller, loads the selected shape into it and, when a page listener exists,
     * refreshes the listener and picks the follow-up from the shape's links. Without a native
     * controller, the script's changeEdit runs instead.
     */
    public static void refreshEditState(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {

            // Native 模式：读取 Shape 属性并回调
            pageView.getEDShapeEditController().editShape(pageView.getDocAider().getSelectedShape());
            if (pageView.getPageListener() != null) {
                pageView.getPageListener().onRefresh();
                // The selection is read again after onRefresh; when nothing is selected, the
                // listener gets only onRefresh.
                DiagramShape selectedShape = pageView.getDocAider().getSelectedShape();
                if (selectedShape != null) {
                    // Edit mode is left before the listener hears the selection kind or is asked
                    // to edit.
                    pageView.getDocAider().exitEditMode();
                    if (selectedShape.asListener() != null && selectedShape.ensureTextHolder().getLinks().hasLinks()
                    ) {
                        int main = selectedShape.ensureTextHolder().getLinks().getSourceLinks().size();
                        int body = selectedShape.ensureTextHolder().getLinks().getTargetLinks().size();
                        // Kind 1 when there is any source link, 2 when there are only target
                        // links, and 0 when hasLinks is true but both lists are empty; for
                        // example, 0 source and 3 target links give 2.
                        pageView.getPageListener().onSelectionKind(main > 0 ? 1 : (body > 0 ? 2 : 0));
                    } else {
                        // Reached when the shape has no listener or its text holder reports no
                        // links.
                        pageView.getPageListener().edit();
                    }
                }
            }
        } else {
            pageView.evaluateJavascript("javascript:changeEdit()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
    }

    /**
     * Reapplies formatting through the native controller when it exists, otherwise through the
     * script's revertFormat.
     */
    public static void revertFormat(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().reapplyFormatting();
        } else {
            pageView.evaluateJavascript("javascript:revertFormat()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {}
            });
        }
    }

    // 去掉所有 HTML 标签，只保留文本
    public static String removeHtmlTags(String html) {
        // Null and empty input both give an empty string rather than null.
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // The lazy pattern ends each match at the first '>', so "<b>x</b>" gives two matches
        // instead of one that spans the text; a '<' with no later '>' stays in the result.
        Matcher matcher = Pattern.compile("<.*?>").matcher(html);
        StringBuilder builder = new StringBuilder(html);
        int removed = 0;
        while (matcher.find()) {
            // Match positions refer to the original string while the builder shrinks, so each is
            // shifted by the length already removed. For "a<b>c</b>", "<b>" at 1–4 is deleted and
            // removed becomes 3; "</b>" at 5–9 is then deleted at 2–6, leaving "ac".
            builder.delete(matcher.start() - removed, matcher.end() - removed);
            removed += matcher.end() - matcher.start();
        }
        return builder.toString();
    }

    /**
     * Works like setBackColor for the text color: blank input falls back to defaultTextColor, the
     * native controller receives only flag, and the color string reaches only the foreColorText
     * script.
     */
    public static void setForeColor(PageView pageView, String colorHex, int flag) {
        if (isBlank(colorHex)) {
            colorHex = defaultTextColor;
        }
        // 1. 优先使用 Native 层
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().setTextColor(flag);
            return;
        }

        // 2. 降级使用 WebView
        pageView.evaluateJavascript("javascript:foreColorText('" + colorHex + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    public static void finishEdit(PageView pageView) {
        // As saveEdit, a native edit controller goes first: its page view ends the edit, commits
        // it and reports onEditEnd, where the host runs what it deferred.
        if (pageView.getEDShapeEditController() != null) {
            pageView.finishEditing();
            return;
        }
        // Shows the shape's rendered label again, using the id openEditor saved, then hides the
        // editor root; editingText is emptied only after being passed to showNode.
        DomNode.showNode(pageView, TextEditUtil.editingText );
        DomNode.hideNode(pageView, "edit_text_root");
        editingText = "";
    }

    /**
     * 输入文本处理
     */
    public static void inputText(PageView pageView, CharSequence text, boolean isComposing) {
        // Native 优先
        if (pageView.getEDShapeEditController() != null) {
            // The native controller receives the raw text; isComposing is not passed on in this
            // branch.
            pageView.getEDShapeEditController().insertText(text);
            return;
        }

        // 降级使用 WebView，文本需转义后才能放进 JS 字符串
        String escaped = String.valueOf(text)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n");

        // The escaping above doubles backslashes first, so the backslashes it adds before quotes
        // and line breaks are not doubled again. isComposing is written as the literal true or
        // false; the text it's gives javascript:inputText('it\'s', false).
        pageView.evaluateJavascript(String.format("javascript:inputText('%s', %s)", escaped, isComposing), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Null or empty content is ignored; otherwise DomNode.insertText receives the HTML and the
     * appendEmpty flag as given.
     */
    public static void insertHtml(PageView pageView, String content, boolean appendEmpty) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        DomNode.insertText(pageView,content,appendEmpty);
    }

    /**
     * Null, the empty string and a string that is exactly one zero-width space count as blank; a
     * longer string containing that character does not. Parsing and the color fallbacks use this
     * test.
     */
    public static boolean isBlank(String text) {
        return TextUtils.isEmpty(text) || "\u200B".equals(text);
    }

    /**
     * Toggles italic through the native controller when one exists, otherwise through the script's
     * italicText.
     */
    public static void setItalic(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().toggleItalic();
        } else {
            pageView.evaluateJavascript("javascript:italicText()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {}
            });
        }
    }

    /**
     * Recursively turns one DOM node into lines of the last paragraph. inheritedStyle is cloned,
     * so changes for this element reach only its own subtree. style2 is the theme's text format;
     * it serves only as the reference when a flag is added to the model's default TextFormat for a
     * value that differs from it. mCharStyleMap, fontResources and indexRef build up across the
     * whole parseHtml call.
     */
    public static void parseNode(TextModel style3,
                                 Vector<Paragraph> paragraphs,
                                 SparseArray<CharStyle> mCharStyleMap,
                                 SparseArray<FontSpec> fontResources,
                                 int[] indexRef,
                                 Node node,
                                 CharStyle inheritedStyle, TextFormat style2) {
        if (node == null) {
            return;
        }
        // parseHtml adds a paragraph before each top-level call, so with that caller the last
        // element is the paragraph being filled, including one added by an earlier newline split.
        Paragraph paragraph = paragraphs.size() > 0 ? paragraphs.lastElement() : new Paragraph();

        CharStyle currentStyle = inheritedStyle.clone();
        String nodeName = node.getNodeName();
        TextFormat style = style3.getDefaultStyle();
        switch (nodeName) {
            // A br element ends its branch without adding a line; line breaks inside text are
            // handled by the newline split below.
            case "br":
                return;
            // Inline tags first take any style attribute through applyStyle and then force their
            // own property. The flag is added only when the theme format lacks that property, so a
            // b tag under a theme that is already bold adds no 64.
            case "b":
                applyStyle(style, node, currentStyle, style2);
                currentStyle.setBold(true);
                if (!style2.getCharFormat().isBold()) {
                    style.addFlags(64);
                }
                break;
            case "i":
                applyStyle(style, node, currentStyle, style2);
                currentStyle.setItalic(true);
                if (!style2.getCharFormat().isItalic()) {
                    style.addFlags(128);
                }
                break;
            case "u":
                applyStyle(style, node, currentStyle, style2);
                currentStyle.setUnderline(true);
                if (!style2.getCharFormat().isUnderline()) {
                    style.addFlags(256);
                }
                break;
            case "strike":
                applyStyle(style, node, currentStyle, style2);
                currentStyle.setStrikeOut(true);
                if (!style2.getCharFormat().isStrikeOut()) {
                    style.addFlags(512);
                }
                break;
            // The font tag's color attribute goes through parseColor with key "color", so both
            // rgb(...) and #-values are accepted; a blank result leaves the inherited color.
            case "font":
                applyStyle(style, node, currentStyle, style2);
                String src = ((Element) node).getAttribute("color");
                src = parseColor("color", src);
                if (!isBlank(src)) {
                    currentStyle.setColor(src);
                    if (!TextUtils.isEmpty(currentStyle.getColor()) && !style2.getCharFormat().getColor().equals(src)) {
                        style.addFlags(1024);
                    }
                }
                break;
            // A span carries only its style attribute; tags not listed in this switch, such as
            // div, continue with the inherited style unchanged.
            case "span":
                applyStyle(style, node, currentStyle, style2);
                break;
            // An image adds its own marked line, and its children are not walked.
            case "img":
                parseImage(node, paragraph,fontResources, indexRef);
                return;
        }


        // Handles a text node passed in directly as node; text children are handled in the loop
        // below without recursion.
        if (node instanceof Text) {
            String value = ((Text) node).getWholeText();
            if (!isBlank(value)) {
                Paragraph.Line line = paragraph.addItem();
                line.setTextUtf8(value);
                resolveStyleIndex(style3, mCharStyleMap, indexRef, currentStyle, line);

            }
        }
        NodeList children = node.getChildNodes();
        if (children == null) {
            return;
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Text) {
                String textContent = ((Text) child).getWholeText();
                if (!isBlank(textContent)) {
                    //粘贴 需查找换行

                    if (textContent.contains("\n")) {
                        // The limit -1 keeps trailing empty pieces: "a\nb\n" gives "a", "b" and
                        // "", which makes three lines in three paragraphs. Each piece except the
                        // last is followed by a new paragraph built with copyFrom(paragraph,
                        // false), which then receives the next piece and any later siblings.
                        String[] textlines = textContent.split("\n",-1);
                        int textIndex =0;
                        for(String line : textlines){
                            Paragraph.Line mLine = paragraph.addItem();
                            mLine.setTextUtf8(line);
                            resolveStyleIndex(style3, mCharStyleMap, indexRef, currentStyle, mLine);
                            if (textIndex < textlines.length - 1){
                                Paragraph newP = new Paragraph();
                                newP.copyFrom(paragraph,false);
                                paragraphs.add(newP);
                                paragraph =newP;
                            }
                            textIndex++;

                        }
                    } else {
                        Paragraph.Line line = paragraph.addItem();
                        line.setTextUtf8(textContent);
                        resolveStyleIndex(style3, mCharStyleMap, indexRef, currentStyle, line);
                    }
                }
            } else if (child instanceof EntityReference) {
                // Only the nbsp entity reference becomes a line holding one space; other entity
                // references add nothing.
                if ("nbsp".equals(((EntityReference) child).getNodeName())) {
                    Paragraph.Line line = paragraph.addItem();
                    line.setTextUtf8(" ");
                    resolveStyleIndex(style3, mCharStyleMap, indexRef, currentStyle, line);
                }
            } else {
                // Elements and other nodes recurse with another clone, so a child's style changes
                // stay inside that child.
                parseNode(style3, paragraphs, mCharStyleMap,fontResources, indexRef, child, currentStyle.clone(), style2);
            }
        }
    }

    /**
     * Reads a node's inline style attribute into style and returns it. Declarations are split on
     * ';' after every space is removed, then on ':', and names not handled here are skipped. Each
     * value that differs from style2's char format adds a flag to style3: 16 size, 1024 color,
     * 2048 background, 64 bold, 128 italic, 256 underline, 512 strike-out. A node without
     * attributes, such as a text node, gets a new CharStyle and the passed style is left
     * untouched.
     */
    public static CharStyle applyStyle(TextFormat style3, Node node, CharStyle style, TextFormat style2) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null) {
            return new CharStyle();
        }
        Node styleAttr = attrs.getNamedItem("style");

        if (style == null) {
            style = new CharStyle();
        }
        if (styleAttr == null) {
            return style;
        }
        String value = styleAttr.getNodeValue();
        if (isBlank(value)) {
            return style;
        }
        // Removing spaces first turns "rgb(1, 2, 3)" into "rgb(1,2,3)", and also joins words in
        // values, so a family "Arial Black" is stored as "ArialBlack".
        String[] items = value.replaceAll(" ", "").split("[;]");
        if (items.length <= 0) {
            return style;
        }
        CharStyle textStyle = style2.getCharFormat();
        for (String item : items) {
            String[] itemStyle = item.split("[:]");
            if (itemStyle.length > 1) {
                String name = itemStyle[0];
                String nodeItemValue = itemStyle[1];
                switch (name) {
                    case "font-size":
                        // "14px" becomes 14; a size that does not parse above 0 leaves the
                        // inherited size.
                        nodeItemValue = nodeItemValue.replace("px", "");
                        float sizeF = TextUtil.parseFloatSafe(nodeItemValue);
                        if (sizeF > 0) {
                            if (textStyle.getSize() != sizeF)
                                style3.addFlags(16);
                            style.setSize(sizeF);
                        }
                        break;
                    case "font-family":
                        if (!isBlank(nodeItemValue)) {
                            style.setFamily(nodeItemValue);
                        }
                        break;
                    case "background":
                    // All three names go through parseColor with their own name, which decides
                    // whether an alpha of 0 gives an empty result.
                    case "color":
                    case "background-color":
                        String colorValue = parseColor(name, nodeItemValue);
                        if (!isBlank(colorValue)) {
                            if ("color".equals(name)) {
                                String cssStyleColor = textStyle.getColor();
                                // Text colors are compared in 7-character form: a 9-character
                                // value keeps '#' and drops the next two characters, so
                                // "#FF102030" becomes "#102030", and the shortened value is also
                                // what is stored.
                                if (cssStyleColor.length() == 9) {
                                    cssStyleColor = "#" + cssStyleColor.substring(3);
                                }
                                if (colorValue.length() == 9) {
                                    colorValue = "#" + colorValue.substring(3);
                                }
                                if (!cssStyleColor.equals(colorValue)) {
                                    style3.addFlags(1024);
                                }
                                style.setColor(colorValue);
                            } else {
                                String cssStyleColor = textStyle.getBkColor();
                                // Background colors are compared in 9-character form: a
                                // 7-character value gets "FF" after '#', so "#102030" becomes
                                // "#FF102030". An empty theme background never adds flag 2048.
                                if (cssStyleColor.length() == 7) {
                                    cssStyleColor = "#FF" + cssStyleColor.substring(1);
                                }
                                if (colorValue.length() == 7) {
                                    colorValue = "#FF" + colorValue.substring(1);
                                }
                                if (!TextUtils.isEmpty(cssStyleColor)
                                        && !cssStyleColor.equals(colorValue)) {
                                    style3.addFlags(2048);
                                }
                                style.setBkColor(colorValue);
                            }
                        }
                        break;
                    case "font-weight":
                        // Bold applies when the value is "bold" or a number of at least 700, such
                        // as 700 or 900. "normal" clears bold, and other values such as 400 leave
                        // the inherited setting.
                        if ("bold".equals(nodeItemValue) || TextUtil.parseIntSafe(nodeItemValue) >= 700) {
                            if ((!textStyle.isBold())) {
                                style3.addFlags(64);
                            }
                            style.setBold(true);
                        } else if ("normal".equals(nodeItemValue)) {
                            style.setBold(false);
                        }
                        break;
                    case "font-style":
                        // Only "italic" is acted on; "normal" does not clear an inherited italic.
                        if ("italic".equals(nodeItemValue)) {
                            if (!textStyle.isItalic()) style3.addFlags(128);
                            style.setItalic(true);
                        }
                        break;
                    case "text-decoration-line":
                    case "text-decoration":
                        // One value can set both properties; after space removal "underline
                        // line-through" is "underlineline-through", which contains both keywords.
                        if (!isBlank(nodeItemValue) && nodeItemValue.contains("underline")) {
                            if (!textStyle.isUnderline())
                                style3.addFlags(256);
                            style.setUnderline(true);
                        }
                        if (!isBlank(nodeItemValue) && nodeItemValue.contains("line-through")) {
                            if (!textStyle.isStrikeOut())
                                style3.addFlags(512);
                            style.setStrikeOut(true);
                        }
                        break;
                }
            }
        }
        return style;
    }

    /**
     * 解析颜色字符串
     *
     * @param key   颜色键（如 "color", "background"）
     * @param value 颜色值（可能是 rgb(), rgba(), #RRGGBB 等格式）
     * @return 解析后的颜色字符串，如果无法解析则返回空字符串
     */
    public static String parseColor(String key, String value) {
        // Blank input gives "", the same value returned for anything that cannot be parsed.
        if (isBlank(value)) {
            return "";
        }
        
        // 移除所有空格
        String cleanValue = value.replaceAll(" ", "");
        
        // 如果已经是 # 格式，直接返回
        if (cleanValue.contains("#")) {
            // Any value containing '#' is returned as it is, minus spaces, e.g. "# 1a2b3c" gives
            // "#1a2b3c".
            return cleanValue;
        }
        
        // 查找括号位置
        int open = cleanValue.indexOf("(");
        int close = cleanValue.lastIndexOf(")");
        
        // 检查括号是否有效
        if (open >= close || open <= 0) {
            // A function name must come before '(' and ')' must follow it, so "(1,2,3)" and
            // "rgb(1,2,3" both give "".
            return "";
        }
        
        // 提取括号内的内容
        String content = cleanValue.substring(open + 1, close);
        if (isBlank(content)) {
            return "";
        }
        
        // 分割颜色分量
        String[] components = content.split("[,]");
        if (components.length < 3) {
            return "";
        }
        
        // 解析 RGB 分量
        String r = components[0];
        String g = components[1];
        String b = components[2];
        // With three parts, alpha is taken as "1"; with five or more, only the first three count
        // and alpha is also "1".
        String alpha = components.length == 4 ? components[3] : "1";
        
        // 转换为颜色整数
        int rgb = Color.rgb(
            TextUtil.parseIntSafe(r),
            TextUtil.parseIntSafe(g),
            TextUtil.parseIntSafe(b)
        );
        
        // 根据 key 返回不同格式
        if ("color".equals(key)) {
            // For "color", alpha is never consulted, so rgba(0,0,0,0) still gives a color.
            return ColorUtils.colorToHexOrWhite(rgb);
        } else if ("background".equals(key) || "background-color".equals(key)) {
            // For the background keys an alpha that parses to 0 means transparent and falls
            // through to "", which callers treat as blank and skip; any other key, such as
            // "border", also returns "".
            if (TextUtil.parseFloatSafe(alpha) != 0) {
                return ColorUtils.colorToHexOrWhite(rgb);
            }
            // alpha 为 0 时返回空字符串（表示透明）
        }
        
        return "";
    }

    // 核心方法 1: 解析 HTML
    public static void parseHtml(int id, TextRenderer holder, String html) {
        // The text model is replaced only at the end, after every block is parsed; any early
        // return or caught exception leaves it as it was.
        parsing = false;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // These replacements let the editor's HTML parse as XML: &nbsp; becomes a plain space,
            // the exact form <br> becomes the self-closed <br/>, and &#65279; references are
            // removed.
            final String source = new String(html.getBytes(StandardCharsets.UTF_8))
                    .replaceAll("&nbsp;", " ")
                    .replaceAll("<br>", "<br/>")
                    .replaceAll("&#65279;","")
                    ;

            // Text ahead of the first tag would not be well-formed XML before the root element;
            // normalizeHtml moves it into the last span when the HTML has one.
            String strHtml = normalizeHtml(source);

            DocumentBuilder builder = factory.newDocumentBuilder();//从factory中获取DocumentBuilder
            // Parser and I/O failures are caught at the end and only printed.
            Document doc = builder.parse(new ByteArrayInputStream(strHtml.getBytes()));

            // Size and style are read from the model's default before parsing and set on every
            // block's starting style below.
            float fontSize = holder.getTextModel().getDefaultStyle().getCharFormat().getSize();
            int style = holder.getTextModel().getDefaultStyle().getCharFormat().getStyle();

            Element rootEle = doc.getDocumentElement();//获取xml文件的根Element
            BackgroundController currentPage = PageManager.getCurrentPage();
            // Nothing is changed when there is no root or no current page, nor when the id matches
            // no shape or the shape has no asEdge view.
            if (rootEle == null || currentPage == null)
                return;

            DiagramPage docDocument = currentPage.getEditor().getCurrentPage();
            Shape shape = docDocument.getShapeById(id);
            if (shape == null || shape.asEdge() == null)
                return;
            MindShape topic = shape.asEdge();

            SparseArray<ParagraphFormat> mParaStyleMap = new SparseArray<>();
            SparseArray<CharStyle> mCharStyleMap = new SparseArray<>();
            SparseArray<FontSpec> fontResources = new SparseArray<>();
            Vector<Paragraph> paragraphs = new Vector<>();
            // indexRef[0] is the next character-style number and indexRef[1] receives the latest
            // image id; both start at 1, as does paraIndex.
            int[] indexRef = {1, 1};
            NodeList nodeList = rootEle.getChildNodes();//获取父节点中的所有子节点
            if (nodeList == null)
                return;
            // 段落格式的编号单独计数
            int paraIndex = 1;
            int count = nodeList.getLength();
            // Each child of the root becomes one paragraph, or more when its text contains
            // newlines. The children are cast to Element, so every child of the root must be an
            // element.
            for (int i = 0; i < count; i++) {
                //创建段落
                Element node = (Element) nodeList.item(i);
                if (node == null)
                    continue;
                Paragraph paragraph = new Paragraph();
                paragraphs.add(paragraph);
                ParagraphFormat topicFormat = new ParagraphFormat();
                // Only text-align is read from a block's style: center gives 132, right 2, justify
                // 8, and any other value 1, while a block without text-align keeps the new
                // format's own alignment. Spaces are not removed here, so "text-align: center" has
                // the value " center" and gets 1.
                String align = node.getAttribute("style");
                if (!isBlank(align)) {
                    String[] items = align.split("[;]");
                    for (String item : items) {
                        String[] itemStyle = item.split("[:]");
                        if (itemStyle.length > 1) {
                            String name = itemStyle[0];
                            String nodeItemValue = itemStyle[1];
                            if ("text-align".equals(name)) {
                                if ("center".equals(nodeItemValue)) {
                                    topicFormat.setAlignment(132);
                                } else if ("right".equals(nodeItemValue)) {
                                    topicFormat.setAlignment(2);
                                }else if ("justify".equals(nodeItemValue)) {
                                    topicFormat.setAlignment(8);
                                } else {
                                    topicFormat.setAlignment(1);
                                }
                            }
                        }
                    }
                }
                ParagraphFormat defaultParagraphStyle = holder.getTextModel().getDefaultStyle().getParagraphFormat();
                // Numbered like character styles in resolveStyleIndex: a block equal to the
                // default paragraph format uses the default's index, and the first differing
                // format is stored under paraIndex, starting at 1.
                if (defaultParagraphStyle.isSameFormat(topicFormat)) {
                    paragraph.setAlign(defaultParagraphStyle.getIndex());
                } else if (mParaStyleMap.size() == 0) {
                    topicFormat.setIndex(paraIndex++);
                    paragraph.setAlign(topicFormat.getIndex());
                    mParaStyleMap.put(topicFormat.getIndex(), topicFormat);
                } else {
                    for (int j = 0; j < mParaStyleMap.size(); j++) {
                        if (mParaStyleMap.valueAt(j).isSameFormat(topicFormat)) {
                            paragraph.setAlign(mParaStyleMap.valueAt(j).getIndex());
                        } else if (j == mParaStyleMap.size() - 1) {
                            topicFormat.setIndex(paraIndex++);
                            paragraph.setAlign(topicFormat.getIndex());
                            mParaStyleMap.put(topicFormat.getIndex(), topicFormat);
                        }
                    }
                }
                // Each block starts from a fresh clone of the holder's text style, with the
                // default size and style taken before parsing, so one block's formatting does not
                // carry into the next.
                CharStyle textStyle = holder.getTextStyle().getCharFormat().clone();
                textStyle.setSize(fontSize);
                textStyle.setStyle(style);
                TextFormat textFormat = new TextFormat();

                // textFormat receives the theme style for this topic's shape type, depth and
                // layout index; parseNode compares against it to decide which flags to add.
                docDocument.getColorTheme().applyShapeStyle(currentPage.getThemeStore(), textFormat, topic.getShapeType(), topic.getDepthLevel(), topic.getLayoutIndex(docDocument.getColorTheme().getRainbow()),true);
                parseNode(holder.getTextModel(), paragraphs, mCharStyleMap, fontResources, indexRef, node, textStyle, textFormat);
            }
            // All four collections replace the model's contents together, after the last block.
            holder.getTextModel().setParaStyles(mParaStyleMap);
            holder.getTextModel().setCharStyles(mCharStyleMap);
            holder.getTextModel().setImages(fontResources);
            holder.getTextModel().setParagraphs(paragraphs);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
    }

    // 核心方法 2: 提交保存
    public static void saveEdit(PageView pageView) {
        // 1. 如果存在 Native 编辑控制器
        if (pageView.getEDShapeEditController() != null) {
            // With a native controller and a page listener, saving is left to the listener's
            // onSave. Only without a listener is the controller told to finish, with false.
            // Without a native controller, the script's saveEditText runs.
            if (pageView.getPageListener() != null) {
                pageView.getPageListener().onSave();
                return;
            }
            pageView.getEDShapeEditController().finishEditing(false);
            return;
        }

        // 2. 降级使用 WebView
        pageView.evaluateJavascript("javascript:saveEditText()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Always runs the script's selectAllEditContent; there is no native branch.
     */
    public static void selectAll(PageView pageView) {
        pageView.evaluateJavascript("javascript:selectAllEditContent()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }


    /**
     * Opens the WebView text editor over a shape. It hides the shape's rendered label and builds
     * nested divs: edit_text_root placed at the text, paddingNode reaching 40px beyond it on each
     * side, the contenteditable edit_text_node, and edit_content_text_node holding one div per
     * paragraph. The result is handed to updateEditInnerHtml. On the way it records
     * selectionIndex, editingText, the default colors, the text size and textBounds for later
     * calls.
     */
    public static void openEditor(PageView pageView, DiagramShape shape, String colorHex) {
        backgroundColorHint = colorHex;
        if (shape == null) {
            return;
        }
        TextRenderer holder = shape.ensureTextHolder();
        if (holder == null) {
            return;
        }
        DomNode.hideNode(pageView, holder.getLabelId());

        DomNode edRootNode = DomNode.newNodeWithTagAndCollections("div");
        edRootNode.setIdAttribute("id", "edit_text_root");
        DomNode.showNode(pageView, "edit_text_root");

        // Shapes whose listener passes isFishVerticalMode for its layout type also get their text
        // background hidden.
        if (shape.asListener() != null && LayoutConstants.isFishVerticalMode(shape.asListener().getLayoutType())) {
            DomNode.hideTextBackground(pageView, String.valueOf(shape.getIdValue()));
        }
        // updatePosition and finishEdit later use these two ids to find the shape and its label
        // again.
        selectionIndex = holder.host.getIdValue();
        editingText = holder.getLabelId();

        // Replaces the fallback colors with this shape's defaults, so a later blank color in
        // setForeColor or setBackColor goes back to the shape's own colors.
        defaultTextColor = holder.getTextModel().getDefaultStyle().getCharFormat().colorRgba();
        defaultBackgroundColor = holder.getTextModel().getDefaultStyle().getCharFormat().bkColorRgba();
        textWidth = (int) holder.getWidth();
        textHeight = (int) holder.getHeight();
        StringBuilder containerStyle = new StringBuilder();

        DomNode paddingNode = DomNode.newNodeWithTagAndCollections("div");
        edRootNode.addChild(paddingNode);
        paddingNode.setIdAttribute("id", "paddingNode");
        StringBuilder paddingNodeStyle = new StringBuilder();

        //step 1:add
        DomNode rootNode = DomNode.newNodeWithTagAndCollections("div");
        paddingNode.addChild(rootNode);
        rootNode.setIdAttribute("id", "edit_text_node");
        rootNode.setAttribute("contenteditable", "true");

        StringBuilder rootStyle = new StringBuilder();
        // pre-wrap keeps typed spaces and line breaks, and break-word wraps long words within the
        // width limits set next.
        rootStyle.append("white-space:pre-wrap; outline:none; display:block; word-break:break-word; border-radius:2px; padding:2px;");
        rootStyle.append("max-width:");
        // max-width uses holder.getEffectiveHeight(), the same value that openEditor's container
        // and updatePosition use; min-width is the text width plus 4px, equal to the 2px padding
        // on both sides.
        rootStyle.append(holder.getEffectiveHeight());
        rootStyle.append("px;");

        rootStyle.append("min-width:");
        rootStyle.append(holder.getWidth() + 4.0F);
        rootStyle.append("px;");

        rootStyle.append("max-height:");
        rootStyle.append("500px;");

        rootStyle.append("min-height:");
        rootStyle.append(holder.getHeight());
        rootStyle.append("px;");
        CharStyle line0 = holder.getTextModel().getDefaultStyle().getCharFormat();
        rootStyle.append("font-family:" + line0.getFamily() + ";");
        boolean bold = line0.isBold();
        boolean italic = line0.isItalic();
        // Exactly one of four font rules is written; the plain case sets only font-weight and
        // leaves font-style at its CSS default.
        if (bold && italic) {
            rootStyle.append("font-style:italic;font-weight:bold;");
        } else if (italic) {
            rootStyle.append("font-style:italic;");
        } else if (bold) {
            rootStyle.append("font-weight:bold;");
        } else {
            rootStyle.append("font-weight:normal;");
        }

        rootStyle.append("left:");
        // The node sits 38px inside a padding node that extends 40px beyond edit_text_root, whose
        // left is position.x − 2. The node therefore starts at position.x − 4, position.y − 2, and
        // with its 2px padding the text begins at position.x − 2, position.y.
        int textLeft = 38;
        rootStyle.append(textLeft);
        rootStyle.append("px;");
        rootStyle.append("top:");
        int top = 38;
        rootStyle.append(top);
        rootStyle.append("px;");
        rootStyle.append("font-size:");
        rootStyle.append(holder.getTextModel().getDefaultStyle().getCharFormat().getSize());
        rootStyle.append("px;");
        rootStyle.append("color:");
        rootStyle.append(holder.getTextModel().getDefaultStyle().getCharFormat().colorRgba());
        rootStyle.append(";");

        // A background is written only when the holder has an element with a fill style: its first
        // color as rgba, else the colorHex argument, else white when that is empty.
        if (holder.getElement() != null && holder.getElement().getFillStyle() != null) {
            String strokeEleColor = holder.getElement().getFillStyle().getFirstColor() != null ?
                    holder.getElement().getFillStyle().getFirstColor().toRgbaString() : colorHex;
            if (TextUtils.isEmpty(strokeEleColor)) {
                strokeEleColor = "rgb(255,255,255)";
            }
            rootStyle.append("background-color:");
            rootStyle.append(strokeEleColor);
            rootStyle.append(";");
        }

        // 段落内容放在单独的节点中
        DomNode contentNode = DomNode.newNodeWithTagAndCollections("div");
        rootNode.addChild(contentNode);
        contentNode.setIdAttribute("id", "edit_content_text_node");

        PointF position = holder.getPosition();
        // textBounds takes the holder's rectangle; updatePosition later compares its left and top
        // with the holder's position.
        textBounds.set(position.x, position.y, position.x + holder.getWidth(), position.y + holder.getHeight());
        containerStyle.append("left:").append(position.x - 2.0F).append("px;");
        containerStyle.append("top:").append(position.y).append("px;");

        // Negative insets make the padding node 40px larger than edit_text_root on every side.
        int padding = 40;
        paddingNodeStyle.append("position:absolute;");
        paddingNodeStyle.append("left:-").append(padding).append("px;");
        paddingNodeStyle.append("top:-").append(padding).append("px;");
        paddingNodeStyle.append("right:-").append(padding).append("px;");
        paddingNodeStyle.append("bottom:-").append(padding).append("px;");
        paddingNode.setAttribute("style", paddingNodeStyle.toString());

        rootStyle.append("position:absolute;");
        rootNode.setAttribute("style", rootStyle.toString());

        containerStyle.append("max-width:");
        containerStyle.append(holder.getEffectiveHeight());
        containerStyle.append("px;");

        containerStyle.append("min-width:");
        containerStyle.append(holder.getEffectiveHeight());
        containerStyle.append("px;");

        containerStyle.append("position:absolute;");
        edRootNode.setAttribute("style", containerStyle.toString());

        boolean computerFlag = false;
        // Empty text, or text equal to the &#65279; reference, gets one div holding a br and
        // aligned by the paragraph style stored under key 0, so the editable area still holds one
        // line.
        if (isBlank(holder.getTextModel().concatText()) || "&#65279;".equals(holder.getTextModel().concatText())) {
            DomNode textSpan = DomNode.newNodeWithTagAndCollections("div");
            contentNode.addChild(textSpan);
            String idVal = String.valueOf(SvgIds.divIdCounter++);
            textSpan.setAttribute("id", idVal);

            ParagraphFormat mParagraphFormat = holder.layoutInfo.getParaStyles().get(0);
            String divStyle = SvgIds.textAlignCss(mParagraphFormat);
            textSpan.setAttribute("style", divStyle);

            textSpan.addChild(DomNode.newNodeWithTagAndCollections("br"));
        } else {
            for (Paragraph paragraph : holder.layoutInfo.getParagraphs()) {
                // A paragraph's align value is a key into the paragraph styles, as parseHtml
                // assigns them; a key not present falls back to the holder's own paragraph format.
                ParagraphFormat mParagraphFormat = holder.layoutInfo.getParaStyles().indexOfKey(paragraph.getAlign()) >= 0 ? holder.layoutInfo.getParaStyles().get(paragraph.getAlign()).clone() : null;
                if (mParagraphFormat == null) {
                    mParagraphFormat = holder.getTextStyle().getParagraphFormat();
                }
                DomNode divSpan = DomNode.newNodeWithTagAndCollections("div");
                contentNode.addChild(divSpan);
                divSpan.setAttribute("id", String.valueOf(SvgIds.divIdCounter++));
                String divStyle = SvgIds.textAlignCss(mParagraphFormat);
                divSpan.setAttribute("style", divStyle);
                // A paragraph with no items or with blank text becomes a div holding only a br.
                if (paragraph.getItems().size() > 0 && !isBlank(paragraph.getText())) {

                    for (Paragraph.Line line : paragraph.getItems()) {
                        // The line's index key selects its stored character style; a key not
                        // present falls back to the holder's char format.
                        CharStyle textStyle = holder.layoutInfo.getCharStyles().indexOfKey(line.getIndexKey()) >= 0 ? holder.layoutInfo.getCharStyles().get(line.getIndexKey()).clone() : null;
                        if (textStyle == null) {
                            textStyle = holder.getTextStyle().getCharFormat();
                        }
                        // Marked lines are images; a marker missing from the images map writes
                        // nothing. When the host is flagged, the img gets an opacity attribute of
                        // 0.3.
                        if (line.isMarked()) {
                            FontSpec mImageGroup = holder.layoutInfo.getImages().indexOfKey(line.getMarker()) >= 0 ?
                                    holder.layoutInfo.getImages().get(line.getMarker()) : null;
                            if (mImageGroup != null) {
                                DomNode imgSpan = DomNode.newNodeWithTag("img");
                                if (holder.host.isFlagged()) {
                                    imgSpan.setAttribute("opacity", "0.3");
                                }
                                // Every div, span and img made here takes the current value of a
                                // counter in SvgIds and increments it; img ids also get
                                // textImageIdSuffix appended.
                                imgSpan.setAttribute("id", String.valueOf(SvgIds.imgIdCounter++) + SvgIds.textImageIdSuffix);
                                imgSpan.setAttribute("width", String.valueOf(mImageGroup.indent));
                                imgSpan.setAttribute("height", String.valueOf(mImageGroup.spacing));
                                imgSpan.setAttribute("src", mImageGroup.resolvePath(shape.getDocument().getDocumentModel()));
                                divSpan.addChild(imgSpan);
                            }
                        } else {
                            DomNode spanTag = DomNode.newNodeWithTag("span");
                            spanTag.setAttribute("id", String.valueOf(SvgIds.spanIdCounter++));
                            divSpan.addChild(spanTag);
                            // Text goes in through setEscapedText, and a style attribute is added
                            // only when textStyleCss returns a non-empty string.
                            spanTag.setEscapedText(line.getTextValue());

                            String spanStyleCss = SvgIds.textStyleCss(textStyle);
                            if (!spanStyleCss.isEmpty())
                                spanTag.setAttribute("style", spanStyleCss);
                        }
                    }
                } else {
                    divSpan.addChild(DomNode.newNodeWithTagAndCollections("br"));
                }
            }
        }
        // The false from the declaration is always replaced here: the flag is true only when the
        // text is non-empty and equals the shape's type name.
        computerFlag = !TextUtils.isEmpty(holder.getTextModel().concatText())
                && holder.getTextModel().concatText().equals(shape.getTypeName());

        String textStr = contentNode.toHtml();
        edRootNode.updateEditInnerHtml(pageView, computerFlag, holder.host.getIdValue(), textStr);
        // The page view is marked as editing only after the HTML has been handed over.
        pageView.setEditStates(true);
    }

    /**
     * Keeps the open text editor on its shape after the page was rendered again: when the edited
     * text moved, the edit root gets the position and widths that openEditor gives it.
     */
    public static void updatePosition(PageView pageView) {
        // Runs only while editing is set and the page view has a document; the shape is looked up
        // by the id openEditor stored.
        if (!editing || pageView.getDocument() == null) {
            return;
        }
        DiagramShape shape = pageView.getDocument().getShapeById(selectionIndex);
        if (shape == null || shape.getTextHolder() == null) {
            return;
        }
        TextRenderer holder = shape.getTextHolder();
        PointF position = holder.getPosition();
        // Only the top-left corner is compared, so a change of size alone leaves the editor where
        // it is.
        if (position.x == textBounds.left && position.y == textBounds.top) {
            return;
        }
        // offsetTo moves the rectangle and keeps its width and height.
        textBounds.offsetTo(position.x, position.y);
        DomNode edRootNode = DomNode.newNodeWithTagAndCollections("div");
        edRootNode.setIdAttribute("id", "edit_text_root");
        java.util.Map<String, String> style = new java.util.HashMap<>();
        // The style repeats openEditor's container style; for example, position (100, 50) gives
        // left:98.0px;top:50.0px followed by the effective-height widths.
        style.put("style", "left:" + (position.x - 2.0F) + "px;top:" + position.y + "px;max-width:"
                + holder.getEffectiveHeight() + "px;min-width:" + holder.getEffectiveHeight() + "px;position:absolute;");
        edRootNode.resetNodeAttributes(pageView, style);
    }

    /**
     * Toggles strike-through through the native controller when one exists, otherwise through the
     * script's strikeThroughText.
     */
    public static void setStrikeThrough(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().toggleStrikethrough();
        } else {
            pageView.evaluateJavascript("javascript:strikeThroughText()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {}
            });
        }
    }

    /**
     * Works like increaseFontSize in the other direction: a size of 6 or less returns before
     * anything is pushed. Otherwise the same undo command is pushed, flag 16 is set, the default
     * size is decremented and every character style gets that size.
     */
    public static void decreaseFontSize(PageView pageView) {
        // 1. 获取当前正在编辑文本的 Shape
        BackgroundController currentPage = PageManager.getCurrentPage();
        if (currentPage == null || currentPage.getEditor().getCurrentPage() == null) return;

        DiagramPage diagramPage = currentPage.getEditor().getCurrentPage();
        DiagramShape selectedShape = currentPage.getEditor().getSelectedShape();

        if (selectedShape == null || selectedShape.ensureTextHolder() == null) return;

        // 2. 获取当前的格式
        TextRenderer holder = selectedShape.ensureTextHolder();
        TextModel textModel = holder.getTextModel();
        CharStyle charFormat = textModel.getDefaultStyle().getCharFormat();

        if (charFormat.getSize() <= 6) {
            return;
        }
        Vector<DiagramShape> edges = new Vector<>();
        edges.add(selectedShape);
        ChildSelectCommand command = new ChildSelectCommand(edges, 16, ActionManager.getActionName(44));
        diagramPage.getUndoManager().push(command);
        holder.getTextStyle().addFlags(16);

        // 3. 应用新字号
        charFormat.decrementSize();
        // As in increaseFontSize, per-run sizes are replaced by the single new default size.
        for (int i = 0; i < textModel.getCharStyles().size(); i++) {
            CharStyle style = textModel.getCharStyles().valueAt(i);
            style.setSize(charFormat.getSize());
        }

        // 4. 触发重绘
        currentPage.getEditor().refreshView();
    }

    // 开头不是标签时，把第一个标签之前的文本移到最后一个 <span ...> 标签之后
    public static String normalizeHtml(String html) {
        // Empty input, or input that starts with '<', is returned unchanged, as is input with no
        // tag or with no span tag that has attributes. For "ab<span id=1>c</span>", the leading
        // text is "ab" and the last span opening tag ends at 13. Inserting there gives "ab<span
        // id=1>abc</span>", and deleting the first two characters leaves "<span id=1>abc</span>".
        if (html.isEmpty() || html.charAt(0) == '<') {
            return html;
        }
        Matcher matcher = Pattern.compile("<.*?>").matcher(html);
        if (matcher.find()) {
            StringBuilder builder = new StringBuilder(html);
            String leadingText = builder.substring(0, matcher.start());
            // The pattern needs a space after "span", so a bare <span> never counts, and after the
            // loop insertAt marks the end of the last matching tag.
            Matcher spanMatcher = Pattern.compile("<span .*?>").matcher(html);
            int insertAt = -1;
            while (spanMatcher.find()) {
                insertAt = spanMatcher.end();
            }
            if (insertAt > -1) {
                // Insertion comes first because insertAt was measured on the unchanged string; the
                // inserted text lies after the leading text, so deleting from 0 afterwards removes
                // only the leading text.
                builder.insert(insertAt, leadingText);
                builder.delete(0, leadingText.length());
                html = builder.toString();
            }
        }
        return html;
    }

    /**
     * Format painter: the selected shape is the sample, and the page view applies its style to
     * the shape tapped next (scope 5, manual selection, of EDWebView.applyFormatTo).
     */
    public static void applyFormatPainter(PageView pageView) {
        // A page view that is neither EDWebView nor EDCanvasView is left unchanged.
        if (pageView instanceof EDWebView) {
            ((EDWebView) pageView).applyFormatTo(5);
        } else if (pageView instanceof EDCanvasView) {
            ((EDCanvasView) pageView).startFormatPainter();
        }
    }

    /**
     * Toggles underline through the native controller when one exists, otherwise through the
     * script's underlineText.
     */
    public static void setUnderline(PageView pageView) {
        if (pageView.getEDShapeEditController() != null) {
            pageView.getEDShapeEditController().toggleUnderline();
        } else {
            pageView.evaluateJavascript("javascript:underlineText()", new ValueCallback<String>() {
                @Override public void onReceiveValue(String value) {}
            });
        }
    }

}
