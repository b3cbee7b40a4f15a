/*
 * Holds a list of EDPublish entries; the constructor sets both BaseState flags false.
 */
package app.model.holder;

import com.melnoro.edbean.data.EDPublish;

import java.util.List;

public class PublishListHolder2 extends BaseState {
    /**
     * The constructor leaves this null until it is assigned.
     */
    public List<EDPublish> publishes;

    public List<EDPublish> getPublishes() {
        return publishes;
    }

    protected PublishListHolder2() {
        super(false, false);
    }
}
