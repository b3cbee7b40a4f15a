package j.h.c.h.svg;

import java.util.ArrayList;
import java.util.List;

/**
 * Obj Links
 */

public class LinkSet {
    /**
     * Both lists are created lazily. The getters never return null, and hasLinks never allocates a
     * list.
     */
    public List<Relation> sourceLinks;
    public List<Relation> targetLinks;

    /**
     * add a Source Link to obj
     * @param relation
     */
    public void addSourceLink(Relation relation){
        if (sourceLinks == null){
            sourceLinks = new ArrayList<>(1);
        }

        this.sourceLinks.add(relation);
    }

    /**
     * add a target link to obj
     * @param relation
     */

    public void addTargetLink(Relation relation){
        if (targetLinks == null){
            targetLinks = new ArrayList<>(1);
        }

        this.targetLinks.add(relation);
    }

    /**
     * copy src set to
     * @param src source
     */
    public void copyFrom(LinkSet src){
        // source link
        if (sourceLinks == null){
            sourceLinks = new ArrayList<>();
        }else{
            sourceLinks.clear();
        }

        // target link
        if (targetLinks == null){
            targetLinks = new ArrayList<>();
        }else{
            targetLinks.clear();
        }

        // source add
        for ( int i = 0 ; i < src.getSourceLinks().size() ; i++){
            // Both lists were emptied above, so this replaces rather than appends. Each relation
            // is cloned, so later edits to src's relations do not reach this set.
            sourceLinks.add(src.getSourceLinks().get(i).clone());
        }

        // target add
        for (int i = 0 ; i < src.getTargetLinks().size() ; i++){
            targetLinks.add(src.getTargetLinks().get(i).clone());
        }
    }

    /**
     * clear obj relations
     */
    public void clear(){
        // Keeps the list objects, so lists already handed out by the getters stay attached and now
        // read as empty.
        if (sourceLinks != null){
            sourceLinks.clear();
        }

        if (targetLinks != null){
            targetLinks.clear();
        }
    }

    /**
     * get source links
     * @return list
     */
    public List<Relation> getSourceLinks(){
        // Returns the live list, so a caller's changes change this set.
        if (sourceLinks == null){
            sourceLinks = new ArrayList<>(0);
        }

        return sourceLinks;
    }

    /**
     * get target links
     * @return links
     */
    public List<Relation> getTargetLinks(){
        if (targetLinks == null){
            targetLinks = new ArrayList<>(0);
        }

        return targetLinks;
    }

    /**
     * has links
     * @return hasLinks
     */
    public boolean hasLinks(){
        if (sourceLinks != null && sourceLinks.size() > 0){
            return true;
        }

        if (targetLinks != null && targetLinks.size() > 0){
            return true;
        }

        return false;
    }
}
