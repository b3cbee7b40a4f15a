/*
 * Describes a link from one end to another, each end given by an id, a page id and a file id,
 * together with the link's own id, type, user and start and end positions. parseList builds a list
 * of these from a JSON response, and LinkSet keeps them in source and target lists, copying them
 * with clone.
 */
package j.h.c.h.svg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class Relation implements Cloneable{
    public String id;

    /**
     * 1 when the JSON class is C1, and 2 for any other class, as set by parseList.
     */
    public int type;

    /**
     * Source end, filled from from_id, from_page_id and from_file_id.
     */
    public int fromId;
    public int fromPageId;
    public int fromFileId;

    /**
     * Target end, filled from to_id, to_page_id and to_file_id.
     */
    public int toId;
    public int toPageId;
    public int toFileId;

    public int userId;

    public int startPos;
    public int endPos;


    /**
     * parse list
     * @param json data
     * @return result
     */
    public static List<Relation> parseList(JSONObject json){
        // Always returns a list, never null; a null object, a status other than success, or a
        // missing or empty data array each give an empty list.
        List<Relation> list = new ArrayList<>(0);

        // error data
        if (json == null){
            return list;
        }

        // check data
        String status = json.getString("status");
        if (!"success".equals(status)){
            return list;
        }

        // get list
        JSONArray links = json.getJSONArray("data");
        if (links == null || links.size() == 0){
            return list;
        }

        // parse
        for (int i = 0 ; i < links.size() ; i++){
            // get json
            JSONObject object = links.getJSONObject(i);
            // create obj
            Relation relation = new Relation();
            relation.setId(object.getString("id"));
            // Each numeric field arrives as a string and is converted with parseIntSafe, while the
            // id stays a string.
            relation.setUserId(TextUtil.parseIntSafe(object.getString("user_id")));
            // Any class other than C1, including a missing class, maps to type 2.
            relation.setType( (("C1".equals(object.getString("class")) ? 1 : 2)) );
            relation.setFromId(TextUtil.parseIntSafe(object.getString("from_id")));
            relation.setFromPageId(TextUtil.parseIntSafe(object.getString("from_page_id")));
            relation.setFromFileId(TextUtil.parseIntSafe(object.getString("from_file_id")));
            relation.setToId(TextUtil.parseIntSafe(object.getString("to_id")));
            relation.setToPageId(TextUtil.parseIntSafe(object.getString("to_page_id")));
            relation.setToFileId(TextUtil.parseIntSafe(object.getString("to_file_id")));
            relation.setStartPos(TextUtil.parseIntSafe(object.getString("start_pos")));
            relation.setEndPos(TextUtil.parseIntSafe(object.getString("end_pos")));

            // add to list
            list.add(relation);
        }

        return list;
    }

    /**
     * copy a new object
     * @return Relation
     */
    @Override
    public Relation clone(){
        // Copies all eleven fields into a new Relation, sharing the id String reference;
        // LinkSet.copyFrom uses this to fill its lists.
        Relation relation = new Relation();
        relation.id = this.id;
        relation.userId = this.userId;
        relation.type = this.type;
        relation.fromId = this.fromId;
        relation.fromFileId = this.fromFileId;
        relation.fromPageId = this.fromPageId;
        relation.toId = this.toId;
        relation.toFileId = this.toFileId;
        relation.toPageId = this.toPageId;
        relation.startPos = this.startPos;
        relation.endPos = this.endPos;
        return relation;
    }

    /**
     * get from id;
     * @return fromId
     */
    public int getFromId(){
        return this.fromId;
    }

    /**
     * get relation id
     * @return relationId
     */
    public String getId(){
        return this.id;
    }

    /**
     * get to id
     * @return toId
     */
    public int getToId(){
        return this.toId;
    }


    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setFromFileId(int fromFileId) {
        this.fromFileId = fromFileId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setFromPageId(int fromPageId) {
        this.fromPageId = fromPageId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setToFileId(int toFileId) {
        this.toFileId = toFileId;
    }

    public void setToId(int toId){
        this.toId = toId;
    }

    public void setToPageId(int toPageId) {
        this.toPageId = toPageId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
