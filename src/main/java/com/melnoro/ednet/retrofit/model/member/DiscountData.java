/*
 * Carries one discount record with mostly public fields, getters for every field and setters for
 * most. The numeric fields start at 0 so an absent key reads as zero. The type, info and
 * product_type fields have getters but no setters, so they change only through deserialization or
 * direct field writes. None of the accessors validate or transform anything.
 */
package com.melnoro.ednet.retrofit.model.member;

import java.io.Serializable;
import java.util.List;

public class DiscountData implements Serializable {

    public String code;
    public String created_at;
    /**
     * These explicit zero initializers equal Java's defaults; they make the zero reading of a
     * missing value visible rather than changing it.
     */
    public int day = 0;
    public String end;
    /**
     * This field is a long, unlike the other numeric fields, so it can hold values past the int
     * range without overflow.
     */
    public long exp = 0;
    public int id = 0;
    public String order_id;
    public String product;
    public int satisfy = 0;
    public String start;
    /**
     * This field has no initializer and no setter, so it stays 0 until deserialization or a direct
     * field write sets it.
     */
    public int type;
    public int used = 0;
    public int user_id = 0;

    public int value = 0;

    /**
     * The list is kept by reference and stays null when absent from the input; getInfo returns
     * that same reference.
     */
    public List<String> info;
    public String product_type;

    public String getCode() {
        return code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getDay() {
        return day;
    }

    public String getEnd() {
        return end;
    }

    public long getExp() {
        return exp;
    }

    public int getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getProduct() {
        return product;
    }

    public int getSatisfy() {
        return satisfy;
    }

    public String getStart() {
        return start;
    }

    public int getType() {
        return type;
    }

    public int getUsed() {
        return used;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getValue() {
        return value;
    }

    public List<String> getInfo() {
        return info;
    }

    public String getProduct_type() {
        return product_type;
    }

    /**
     * Each setter simply overwrites its public field, so setting through the setter and assigning
     * the field directly have the same effect.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSatisfy(int satisfy) {
        this.satisfy = satisfy;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
