/*
 * Models one comment in a threaded list: author, text, likes, medal and timestamp, plus tree links
 * (parent, children, depth) and paging state (pageNo, total, loaded, expanded) used while loading
 * replies. Most members are plain field access. The logic sits in toggleLike, which keeps
 * likeCount in step with likeState, in resolveChildCount, which decides whether the children can
 * be reported, and in the medal helpers, which read only the first medal item.
 */
package app.mindmap.model;

import com.melnoro.edbean.data.EDMedal;

import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class Comment2 {

    public int sortIndex;
    public int depth;
    public int likeCount;
    public String author;
    public int replyCount;
    public int pageNo;
    /**
     * Starts empty, and setChildren stores the caller's list itself. setParent does not add this
     * comment to the parent's children, so both links must be set separately.
     */
    public List<Comment2> children = new ArrayList<>();
    public boolean expanded;
    public int total;
    public Comment2 parent;
    public int rank;
    public String content;
    public EDMedal medal;
    public String text;
    public long timestamp;
    public String likeState;
    public boolean loaded;
    public boolean hidden;

    public Comment2(){
    }

    public void onReset(String nick){
    }

    public void setSortIndex(int index){
        sortIndex = index;
    }

    public void setHidden(boolean hidden){
        this.hidden = hidden;
    }

    public void setDepth(int depth){
        this.depth = depth;
    }

    public void setLikeCount(int count){
        likeCount = count;
    }

    public void setMedal(EDMedal medal){
        this.medal = medal;
    }

    public void setAuthor(String author){
        this.author = author;
    }

    public void setReplyCount(int count){
        replyCount = count;
    }

    public void setPageNo(int pageNo){
        this.pageNo = pageNo;
    }

    public void setChildren(List<Comment2> children){
        this.children = children;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public void setParent(Comment2 parent){
        this.parent = parent;
    }

    public void setRank(int rank){
        this.rank = rank;
    }

    public String getContent(){
        return content;
    }

    public int resolveChildCount(int limit){
        // If loaded, this returns 0 when there are fewer than limit children and the child count
        // otherwise. If not loaded, it returns the count only when the count exceeds limit and is
        // a whole multiple of it, else -1. With limit 10: loaded with 4 gives 0, loaded with 15
        // gives 15, unloaded with 20 gives 20, and unloaded with 10 or 15 gives -1. limit must be
        // nonzero when not loaded and there are children, since it is then a divisor.
        return loaded || (children.size() > limit && children.size() % limit == 0) ?
                children.size() < limit ? 0 : children.size() : -1;
    }

    public String getText(){
        return text;
    }

    public String getTimeText(){
        return TextUtil.formatDate(timestamp);
    }

    public int getSortIndex(){
        return sortIndex;
    }

    public int getDepth(){
        return depth;
    }

    public int getLikeCount(){
        return likeCount;
    }

    public String getAuthor(){
        return author;
    }

    public String getMedalName(){
        // Returns the first medal item's name, or an empty string when there is no medal or it has
        // no items, the same test hasMedal makes.
        return medal == null || medal.getItems().size() == 0 ? "" : medal.getItems().get(0).getName();
    }

    public int getReplyCount(){
        return replyCount;
    }

    public int getPageNo(){
        return pageNo;
    }

    public List<Comment2> getChildren(){
        return children;
    }

    public int getTotal(){
        return total;
    }

    public Comment2 getParent(){
        return parent;
    }

    public int getRank(){
        return rank;
    }

    public boolean hasMedal(){
        return medal != null && medal.getItems().size() > 0;
    }

    public boolean isLoaded(){
        return loaded;
    }

    public boolean isHidden(){
        return hidden;
    }

    public boolean isLiked(){
        return "LIKE".equals(likeState);
    }

    public boolean isExpanded(){
        return expanded;
    }

    public int toggleLike(){
        // Any likeState other than "LIKE", including null, counts as not liked. Each call moves
        // likeCount by exactly one and returns the new value, so two calls bring the count back.
        if("LIKE".equals(likeState)){
            --likeCount;
            likeState = null;
        }else{
            ++likeCount;
            likeState = "LIKE";
        }
        return likeCount;
    }

    public void setLikeState(String likeState){
        this.likeState = likeState;
    }

    public void setContent(String content){
        this.content = content;
    }

    public void setText(String text){
        this.text = text;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setLoaded(boolean loaded){
        this.loaded = loaded;
    }

}
