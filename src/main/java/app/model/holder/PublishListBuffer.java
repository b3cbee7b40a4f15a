/*
 * Holds a publish list for a result whose protected constructor sets both BaseState values to
 * false. The publishes field starts null.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

public class PublishListBuffer extends BaseState {
    public List<EDPublish> publishes;

    public List<EDPublish> getPublishes() {
        return publishes;
    }

    protected PublishListBuffer() {
        super(false, false);
    }
}
