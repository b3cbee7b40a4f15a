/*
 * Holds one notification: its id, type, content, action, creation time, sender, receiver, target
 * and read flag, each as a public field with a getter and a setter. Ids and the read flag are ints
 * while times and kinds are text, so the read state is a number, not a boolean. Accessors only
 * read or overwrite the matching field and check nothing. The creation-time accessors use a
 * different spelling from the field they reach.
 */
package com.melnoro.ednet.retrofit.model.notify;

import java.io.Serializable;

public class NotifyItemData implements Serializable {

    public int id;
    public String type;
    public String content;
    public String action;
    /**
     * The accessors for this field are named getCreate_at and setCreate_at, so searching for the
     * field name will not find them; any name-based JSON mapping uses created_at.
     */
    public String created_at;
    public String admin;
    /**
     * Stored as an int, so callers compare numbers rather than test a boolean; an absent value
     * reads as 0.
     */
    public int is_read;
    /**
     * Sender, receiver and target ids are ints that read 0 when absent, so 0 can't tell a missing
     * id from a real zero.
     */
    public int sender_id;
    public String sender_type;
    public int receiver_id;
    public int target_id;
    public String target_type;

    public String getAction() {
        return action;
    }

    public String getAdmin() {
        return admin;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns created_at despite the shorter accessor name.
     */
    public String getCreate_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getSender_type() {
        return sender_type;
    }

    public int getTarget_id() {
        return target_id;
    }

    public String getTarget_type() {
        return target_type;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes created_at; the accessor pair keeps the same spelling as getCreate_at.
     */
    public void setCreate_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_type(String sender_type) {
        this.sender_type = sender_type;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public void setTarget_type(String target_type) {
        this.target_type = target_type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
