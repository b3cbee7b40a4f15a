/*
 * Holds one link entry: text, url, title, index, level and a numeric linkId. setText strips inline
 * link markup from the given text and pulls a numeric link id out of it, and the on... methods
 * have empty bodies.
 */
package app.mindmap.model;

import app.util.TextUtil;

public class LinkInfo {

    public String text;
    public int index;
    public int linkId;
    public String title;
    public int level;
    public String url;

    public LinkInfo(){
    }

    public void onLoad(String tip){
    }

    public void onError(String error){
    }

    public void onDismiss(String type){
    }

    public void onScroll(int distanceX){
    }

    public void onSelect(int linkId){
    }

    public void onPreview(String tip){
    }

    public void onHover(int state){
    }

    public String getText(){
        return text;
    }

    public String getUrl(){
        return url;
    }

    public int getIndex(){
        return index;
    }

    public int getLevel(){
        return level;
    }

    public String getTitle(){
        return title;
    }

    public int getLinkId(){
        return linkId;
    }

    public void setText(String text){
        // The raw text is stored first, so every early return below leaves it as given. linkId
        // keeps its previous value unless a numeric target is found.
        this.text = text;
        int start = text.lastIndexOf("【");
        int end = text.lastIndexOf("】");
        // Bracket form: inside the last 【...】 pair, a [label](target) is replaced by its label and
        // both brackets are kept. Example: "see【[Guide](42)】" becomes "see【Guide】" with linkId 42.
        // A non-numeric target still rewrites the text, and the anchor form is then not tried.
        if(start > -1 && start < end){
            String prefix = text.substring(0, start + 1);
            String suffix = text.substring(end);
            String inner = text.substring(start + 1, end);
            start = inner.indexOf("[");
            int flag = inner.indexOf("](");
            end = inner.indexOf(")");
            if(start > -1 && start < flag && flag < end){
                String linkText = inner.substring(start + 1, flag);
                String linkUrl = inner.substring(flag + 2, end);
                if(TextUtil.isInt(linkUrl)){
                    linkId = TextUtil.parseIntSafe(linkUrl);
                }
                this.text = prefix + linkText + suffix;
                return;
            }
        }
        start = text.lastIndexOf("<a");
        end = text.lastIndexOf("</a>");
        // Anchor form: the part between "<a" and the first ">" is taken as the attributes, and the
        // text from there up to the last "<" is taken as the label. The last "/"-separated piece
        // of the attributes, with quotes removed, becomes the id. Example: "Go " plus an anchor
        // whose href ends in /42 and whose label is "here", then "!", becomes "Go here!" with
        // linkId 42.
        if(start >= 0 && end >= 0 && start < end){
            String prefix = text.substring(0, start);
            String suffix = text.substring(end + "</a>".length());
            text = text.substring(start);
            end = text.indexOf(">");
            if(end < 2) return;
            String linkUrl = text.substring(2, end);
            start = text.lastIndexOf("<");
            if(end >= start) return;
            this.text = prefix + text.substring(end + 1, start) + suffix;
            String[] items = linkUrl.split("/");
            if(items.length <= 0) return;
            linkUrl = items[items.length - 1].replaceAll("\"", "");
            if(TextUtil.isInt(linkUrl)){
                linkId = TextUtil.parseIntSafe(linkUrl);
            }
        }
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public void setLevel(int level){
        this.level = level;
    }

    public void setTitle(String title){
        this.title = title;
    }

}
