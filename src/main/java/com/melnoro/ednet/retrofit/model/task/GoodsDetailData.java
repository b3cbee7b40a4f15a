/*
 * Describes an exchangeable item: id, name, image url, extra text, the points needed, a cooldown
 * in seconds and a can_exchange flag.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class GoodsDetailData implements Serializable {

    /**
     * Cooldown held as whole seconds in an int.
     */
    public int cold_second;

    public String extra;

    public String img_url;

    public int id;

    public int need_point;

    public String name;

    /**
     * Read as given; this class never compares need_point with any balance itself.
     */
    public boolean can_exchange;

    public int getCold_second() {
        return cold_second;
    }

    public String getExtra() {
        return extra;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getId() {
        return id;
    }

    public int getNeed_point() {
        return need_point;
    }

    public String getName() {
        return name;
    }

    public boolean isCan_exchange() {
        return can_exchange;
    }
}
