/*
 * Builds a mind-map tree in which each node holds styled text, a depth, a NodeType and a child
 * list supplied by the caller. toJson serializes a node and its whole subtree recursively.
 */
package app.mindmap.model;

import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class MindMapNode {

    public final ArrayList<MindMapNode> children;
    public SpannableStringBuilder text;
    public int depth;
    public NodeType type = NodeType.None;
    public enum NodeType{None, MainIdea, MainTopic, SubTopic, Floating, SummaryTopic, Callout, Note}
    public enum NodeRole{BRANCH, LEAF}

    public MindMapNode(ArrayList<MindMapNode> children){
        NodeRole role = NodeRole.BRANCH;
        this.children = children;
        text = new SpannableStringBuilder();
    }

    public void onChange(String text){
    }

    public void onRoleChanged(NodeRole role){
    }

    public void addChild(MindMapNode node){
        // The child's depth is copied from this node at insertion time, so changing this node's
        // depth later does not update children already added.
        this.children.add(node);
        node.setDepth(depth + 1);
    }

    public ArrayList<MindMapNode> getChildren(){
        return children;
    }

    public void setText(SpannableStringBuilder text){
        this.text = text;
    }

    public void setDepth(int depth){
        this.depth = depth;
    }

    public void setType(NodeType type){
        this.type = type;
    }

    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        object.put("text", text.toString());
        // The type is stored as its enum ordinal, so reordering NodeType changes the numbers
        // written.
        object.put("type", type.ordinal());
        // The "child" key is written only for nodes with children, so leaves carry just text and
        // type.
        if(children.size() > 0){
            JSONArray array = new JSONArray();
            for(int i=0; i<children.size(); i++){
                array.add(children.get(i).toJson());
            }
            object.put("child", array);
        }
        return object;
    }

}
