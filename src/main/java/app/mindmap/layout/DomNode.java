/*
 * Models an SVG-style element tree made of a tag, an attribute map, text, and parent and child
 * links. It sends the tree to two outputs: XML written through an XmlSerializer, and HTML strings
 * embedded in JavaScript calls run on a PageView's web view. Text set through setText is
 * entity-escaped once, attribute values are escaped when toHtml builds markup, and escapeJs
 * escapes every string placed inside a single-quoted script argument. Script results are ignored
 * except in updateInnerHtmlTimed, which passes them to a ResultCallback and records each script in
 * the shared pendingScripts list. addChild, addChildren and insertChild keep the child links and
 * also set each child's parent.
 */
package app.mindmap.layout;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

import j.h.c.h.svg.TextEditUtil;
import app.util.AppLogger;
import doc.editor.page.PageView;

public class DomNode implements Cloneable {
    public String nodeId;
    public String tagName;
    public Map<String, String> attributes;
    public String text;
    public DomNode parent;
    public int depth;
    public List<DomNode> children = new ArrayList<>();

    /**
     * Shared by all nodes: each script sent by updateInnerHtmlTimed is appended here, including
     * the ones that createNode and createNodeAndRefresh trigger.
     */
    public static List<String> pendingScripts = new ArrayList<>();

    public DomNode() {
        attributes = new HashMap<>();
        text = "";
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Writes nothing for a node with no attributes, children or text, and the same rule applies to
     * each child, so empty elements drop out of the XML. Otherwise it writes the start tag, every
     * attribute, the text, the children in list order and then the end tag.
     */
    public void writeXml(XmlSerializer serializer) throws IOException {
        if(attributes.keySet().size() <= 0 && children.size() <= 0 && TextUtils.isEmpty(text)){
            return;
        }
        String key;
        serializer.startTag(null, tagName);
        // The key is read in the loop body and its attribute is written in the update clause, so
        // each key is written once, right after it is fetched.
        for (final Iterator i = attributes.keySet().iterator(); i.hasNext(); serializer.attribute(null, key, attributes.get(key))) {
            key = (String) i.next();
        }
        if (!TextUtils.isEmpty(text)) {
            // Text of a style element goes out as a CDATA section, so the serializer does not
            // entity-escape the CSS characters.
            if (tagName.equals("style")) {
                serializer.cdsect(text);
            } else {
                serializer.text(new String(text.getBytes(), StandardCharsets.UTF_8));
            }
        }
        for (DomNode child : children) {
            child.writeXml(serializer);
        }
        serializer.endTag(null, tagName);
    }

    public void setNodeId(String id) {
        nodeId = id;
    }

    public void setTagName(String tn) {
        tagName = tn;
    }

    public void setEscapedText(String text) {
        setText(text, false);
    }

    public void setText(String text, boolean raw) {
        // Null becomes empty text, as do the literal sequences made of a backslash followed by r
        // or n, so setText never stores null.
        if (text == null || "\\r".equals(text) || "\\r\\n".equals(text)|| "\\n".equals(text)) {
            text = "";
        }
        this.text = text;
        // With raw true the text is stored as given, and toHtml later appends it to markup without
        // further escaping.
        if (!raw) {
            // Example: "a <b>" becomes "a&nbsp;&lt;b&gt;". The inserted entities hold no
            // backslash, so doubling backslashes afterwards leaves them intact.
            this.text = this.text.replaceAll("<", "&lt;");
            this.text = this.text.replaceAll(">", "&gt;");
            this.text = this.text.replaceAll("'", "&prime;");
            this.text = this.text.replaceAll(" ", "&nbsp;");
            this.text = this.text.replace("\\","\\\\");
            this.text = this.text.replaceAll("\n","");
            this.text = this.text.replaceAll("\r","");
        }
    }

    public static DomNode newNode() {
        return new DomNode();
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal. Quotes and
     * backslashes get a backslash, line breaks become escape sequences, and U+2028 and U+2029 are
     * escaped because JavaScript treats them as line terminators. Null gives the four letters
     * null, so the script receives the string 'null'.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static DomNode newNodeWithTag(String tagName) {
        DomNode node = DomNode.newNode();
        node.setTagName(tagName);
        return node;
    }

    public static DomNode newNodeWithTagAndCollections(String tagName) {
        DomNode node = DomNode.newNode();
        node.setTagName(tagName);
        // The constructor already creates both collections; these lines replace them with new
        // empty ones.
        node.attributes = new HashMap<>();
        node.children = new ArrayList<>();
        return node;
    }



    /**
     * Sends the page script the children's markup, the attribute map as JSON, the wrap flag as the
     * text true or false, the width as an unquoted number, and the index. Locale.US keeps the
     * digits of %d in ASCII under every device locale.
     */
    public void updateEditInnerHtml(final PageView webView, boolean wrapBeforeAppend, int initWidth, String index){

        String innerHtml = getInnerHtml();
        String cmd = String.format(Locale.US,"javascript:updateEditInnerHtml('%s','%s','%s',%d,'%s')",
                escapeJs(innerHtml),escapeJs(JSON.toJSONString(attributes)),wrapBeforeAppend?"true":"false", initWidth, escapeJs(index));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Does nothing for a null or empty map. Otherwise it sends the given map, not this node's
     * attributes, as JSON for the element whose id is nodeId.
     */
    public void resetNodeAttributes(final PageView webView, Map<String,String> attributes){
        if (attributes != null && attributes.size() > 0){
            String cmd = String.format("javascript:resetNodeAttr('%s','%s')", escapeJs(nodeId),escapeJs(JSON.toJSONString(attributes)));
            webView.evaluateJavascript(cmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }

    }

    /**
     * Takes the same null and empty checks as resetNodeAttributes, but asks the page to remove the
     * listed attributes.
     */
    public void removeNodeAttributes(final PageView webView, Map<String,String> attributes){
        if (attributes != null && attributes.size() > 0){
            String cmd = String.format("javascript:removeNodeAttr('%s','%s')", escapeJs(nodeId),escapeJs(JSON.toJSONString(attributes)));
            webView.evaluateJavascript(cmd, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        }

    }

    /**
     * Skips a node with nothing in it and a node whose only content is an id attribute. Otherwise
     * it replaces the content of element nodeId in layer svgLayerId with this node's children as
     * rendered by toHtml.
     */
    public void updateInnerHtml(final PageView webView, String svgLayerId) {
        if(attributes.keySet().size() <= 0 && children.size() <= 0 && TextUtils.isEmpty(text)){
            return;
        }
        if ((attributes.size() == 1 && children.size() <= 0 && TextUtils.isEmpty(text) && attributes.containsKey("id"))){
            return;
        }

        String innerHtml = getInnerHtml();
        String cmd = String.format("javascript:updateInnerHtml('%s','%s','%s','%s','%s')", escapeJs(svgLayerId),
                escapeJs(nodeId),escapeJs(tagName),escapeJs(JSON.toJSONString(attributes)), escapeJs(innerHtml));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * Makes the same update as updateInnerHtml, but always targets the layer object1 and reports
     * the script's result. startTime is a System.nanoTime reading, and a value of zero or less
     * turns off the timing log.
     */
    public void updateInnerHtmlTimed(final PageView webView, final ResultCallback callback, final long startTime) {
        if(attributes.keySet().size() <= 0 && children.size() <= 0
                && TextUtils.isEmpty(text)){
            return;
        }
        if(attributes.keySet().size() <= 0 && children.size() <= 0 && TextUtils.isEmpty(text)){
            return;
        }
        if ((attributes.size() == 1 && children.size() <= 0 && TextUtils.isEmpty(text)
                && attributes.containsKey("id"))){
            return;
        }

        String webSvgId = "object1";

        String innerHtml = getInnerHtml();
        String cmd = String.format("javascript:updateInnerHtml('%s','%s','%s','%s','%s')", escapeJs(webSvgId),
                escapeJs(nodeId),escapeJs(tagName),escapeJs(JSON.toJSONString(attributes)), escapeJs(innerHtml));
        pendingScripts.add(cmd);
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback != null) {
                    if(!TextUtils.isEmpty(s)){
                        // evaluateJavascript returns the result JSON-encoded, so a string result
                        // arrives in double quotes, and every double-quote character is removed
                        // here; for example, "g12" gives g12.
                        String replace = s.replaceAll("[\"]", "");
                        callback.onResult(replace);
                    } else {
                        callback.onResult(s);
                    }
                    if (startTime > 0){
                        // Elapsed nanoseconds divided by 1,000,000 give milliseconds, so
                        // 12,500,000 ns logs 12.5ms. The log is written only when a callback was
                        // given.
                        long estimateTime = System.nanoTime() - startTime;
                        AppLogger.logInfo("DOKIT",String.format("------ EDView draw end, 耗时： %.1fms",estimateTime/1000000.0));
                    }
                }
            }
        });
    }

    /**
     * Asks the page to create an element in layer object1 with this node's attributes, then fills
     * it through updateInnerHtmlTimed with startTime 0, so no timing is logged. The callback
     * receives the second script's result.
     */
    public void createNode(PageView webView, ResultCallback callback){

        if(attributes.keySet().size() <= 0 && children.size() <= 0
                && TextUtils.isEmpty(text)){
            return;
        }

        String webSvgId = "object1";
        // The JSON is escaped to fit inside the single-quoted script argument.
        String cmd = String.format("javascript:createNode('%s','svg','%s')", escapeJs(webSvgId),escapeJs(JSON.toJSONString(attributes)));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
        updateInnerHtmlTimed(webView,callback, 0);

    }

    public void createNodeAndRefresh(PageView webView, ResultCallback callback){

        if(attributes.keySet().size() <= 0 && children.size() <= 0
                && TextUtils.isEmpty(text)){
            return;
        }

        String webSvgId = "object1";
        String cmd = String.format("javascript:createNode('%s','svg','%s')", escapeJs(webSvgId), escapeJs(JSON.toJSONString(attributes)));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // Unlike createNode, the creation result here triggers TextEditUtil.cancelBlur on
                // the same view.
                TextEditUtil.cancelBlur(webView);
            }
        });
        updateInnerHtmlTimed(webView,callback, 0);

    }

    public static void insertText(PageView webView, String imgWidth,boolean append){
        // append goes through %s inside quotes as the text true or false, so the script receives a
        // string, not a boolean.
        String cmd = String.format("javascript:insertText('%s','%s')", escapeJs(imgWidth),append);
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Null or empty maps are ignored, and keys already present are overwritten by the values in
     * attrs.
     */
    public void addAttributes(Map<String, String> attrs) {
        if (attrs != null  && attrs.size() != 0) {
            attributes.putAll(attrs);
        }


    }

    /**
     * Moves a child that is already present to the end instead of adding it twice. DomNode does
     * not override equals, so presence means the same instance. The child is not removed from any
     * earlier parent's list.
     */
    public void addChild(DomNode child) {
        child.parent = this;
        if(children.indexOf(child) >= 0){
            children.remove(child);
        }
        children.add(child);
    }

    /**
     * Applies the addChild rule to each element in order, so an instance listed twice ends up
     * once, in its last position.
     */
    public void addChildren(List<DomNode> children) {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).parent = this;
            if (this.children.contains(children.get(i))){
                this.children.remove(children.get(i));
            }
            this.children.add(children.get(i));
        }
    }

    /**
     * Unlike addChild, no duplicate check is made, and i must be between 0 and the child count or
     * ArrayList throws.
     */
    public void insertChild(int i, DomNode child) {
        children.add(i, child);
        child.parent = this;
    }

    /**
     * An id value is prefixed with the tag name and also becomes nodeId, so tag g with value 12
     * stores g12. Other keys are stored as given, and the method returns this for chaining.
     */
    public DomNode setAttribute(String key, String value) {
        if("id".equals(key)){
            attributes.put(key, tagName + value);
            setNodeId(tagName + value);
        }
        else {
            attributes.put(key, value);
        }
        return this;
    }

    /**
     * Unlike setAttribute, the value is used without the tag prefix, and nodeId is set whatever
     * the key is.
     */
    public void setIdAttribute(String key, String value) {
        setNodeId(value);
        attributes.put(key, value);
    }

    public String getNodeId() {
        return nodeId;
    }



    /**
     * Sets the depth one level below the parent's current depth. Descendants are not updated, and
     * a node without a parent keeps its depth.
     */
    public void updateDepth() {
        if (parent != null) {
            depth = parent.depth + 1;
        }
    }

    /**
     * A missing key gives an empty string rather than null.
     */
    public String getAttribute(String key) {
        if (attributes.containsKey(key)) {
            return attributes.get(key);
        }
        return "";
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public List<DomNode> getChildren() {
        return children;
    }

    /**
     * Keeps only the id attribute, resets every child recursively and then empties the children
     * list; text and nodeId stay as they are.
     */
    public void reset() {
        if (attributes.containsKey("id")) {
            String value = attributes.get("id");
            attributes.clear();
            attributes.put("id",value);
        } else{
            attributes.clear();
        }

        for (DomNode child : getChildren()) {
            child.reset();
        }
        children.clear();
        depth = 0;
    }

    /**
     * Sends a removal script for each child except defs, style and select_tool elements, using the
     * document id as the parent id. The local children list is left unchanged.
     */
    public void removeChildNodes(final PageView webView) {
        for (int i = 0; i < getChildren().size(); i++) {
            if (!"defs".equals(children.get(i).tagName) && !"style".equals(children.get(i).tagName)
            && !"select_tool".equals(children.get(i).tagName)){
                removeNodeFromParent(webView, String.valueOf(webView.getDocument().getId()),children.get(i).nodeId);
            }
        }
    }

    /**
     * Removes this node's element, found by nodeId, from the page element parentNodeId;
     * removeNodeFromParent does the same for any given id.
     */
    public void removeNode(PageView webView, String parentNodeId){
        String cmd = String.format("javascript:removeNode('%s','%s')",escapeJs(parentNodeId), escapeJs(nodeId));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void removeNodeFromParent(PageView webView, String parentNodeId, String id){
        String cmd = String.format("javascript:removeNode('%s','%s')",escapeJs(parentNodeId), escapeJs(id));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    public void removeChild(DomNode child) {
        children.remove(child);
    }

    public static void clearInnerHtml(PageView webView) {
        // The target is the default page layer, and the second script argument is always empty.
        String webSvgId = DiagramPage.defaultPageName;
        String cmd = String.format("javascript:clearInnerHtml('%s','%s')",webSvgId,"");
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * A null or empty id sends no script, and the same holds for hideNode and hideTextBackground.
     */
    public static void showNode(PageView webView, String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        String cmd = String.format("javascript:showNode('%s')",escapeJs(id));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public static void hideNode(PageView webView,String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        String cmd = String.format("javascript:hideNode('%s')",escapeJs(id));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    public static void hideTextBackground(PageView webView, String id){
        if(TextUtils.isEmpty(id)){
            return;
        }
        String cmd = String.format("javascript:hideTextBackground('%s')",escapeJs(id));
        webView.evaluateJavascript(cmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    /**
     * 克隆dom树
     */
    @Override
    public DomNode clone() {
        // Children are cloned recursively, giving a deep copy of the subtree, and the attribute
        // map is a new map with the same entries.
        DomNode ret = DomNode.newNode();
        ret.tagName = tagName;
        ret.text = text;
        // The copy shares the source's parent. Each cloned child gets this copy as its parent.
        // depth is not copied and starts at 0.
        ret.parent = parent;
        ret.nodeId = nodeId;

        for (int i = 0; i < children.size(); i++) {
            DomNode childClone = children.get(i).clone();
            childClone.parent = ret;
            ret.children.add(childClone);
        }
        ret.attributes.putAll(attributes);

        return ret;
    }

    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Looks only at direct children and returns the first one whose tag matches, or null if none
     * does.
     */
    public DomNode findChildByTag(String tag){
        for (int i = 0; i < children.size(); i++) {
            if(children.get(i).tagName.equals(tag)){
                return children.get(i);
            }
        }
        return null;
    }

    /**
     * Searches depth-first in child order and returns the first match. A node with an empty nodeId
     * returns null at once, so its descendants are not searched.
     */
    public DomNode findById(String nodeId){
        if(TextUtils.isEmpty(nodeId) || TextUtils.isEmpty(this.nodeId)){
            return null;
        }
        if(this.nodeId.equals(nodeId)){
            return this;
        }
        DomNode domNode;
        for (int i = 0; i < children.size(); i++) {
            domNode = children.get(i).findById(nodeId);
            if(domNode != null){
                return domNode;
            }
        }
        return null;
    }

    /**
     * Searches direct children only, and children without a nodeId are skipped.
     */
    public List<DomNode> findChildrenByIdPrefix(String prefix){
        List<DomNode> events = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            if(children.get(i).getNodeId() != null && children.get(i).getNodeId().startsWith(prefix)){
                events.add(children.get(i));
            }
        }
        return events;
    }

    /**
     * A br element gives just <br>, without its children. Every other tag gets a space after its
     * name, so a g with no attributes gives <g >. Attribute order follows the HashMap, not
     * insertion order.
     */
    public String toHtml(){
        if("br".equals(tagName)){
            return "<br>";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tagName).append(" ");

        String key;
        String value;
        Set<String> strings = attributes.keySet();
        int size = strings.size();
        if (size > 0) {
            for (final Iterator i = strings.iterator(); i.hasNext(); ) {
                key = (String) i.next();
                value = attributes.get(key);
                if (value == null) {
                    value = "";
                }
                // The ampersand is replaced first so the entities added after it are not escaped
                // again; for example, a<"b becomes a&lt;&quot;b.
                value = value.replace("&", "&amp;");
                value = value.replace("<", "&lt;");
                value = value.replace(">", "&gt;");
                value = value.replace("'", "&apos;");
                value = value.replace("\"", "&quot;");
                sb.append(key).append("=").append("\"").append(value).append("\"");
                if (i.hasNext()) {
                    sb.append(" ");
                }
            }
        }
        sb.append(">");

        // Text is appended as stored, so this step relies on setText having escaped it.
        if (!TextUtils.isEmpty(text)) {
            sb.append(text);
        }
        for (int i = 0; i < children.size(); i++) {
            sb.append(children.get(i).toHtml());
        }
        sb.append("</").append(tagName).append(">");

        return sb.toString();
    }

    /**
     * Renders only the children, leaving out this node's own tag and text.
     */
    public final String getInnerHtml() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < children.size(); i++) {
            sb.append(children.get(i).toHtml());
        }

        return sb.toString();
    }


    /** Sets the attribute only when the node has none of that name yet. */
    public void setAttributeIfAbsent(String key, String value) {
        if (!attributes.containsKey(key)) {
            setAttribute(key, value);
        }
    }
}
