package app.account2;

import app.model.holder.DefaultState;
import app.model.holder.EntryListHolder;
import app.model.holder.ErrorState;
import app.model.holder.GroupListHolder;
import app.model.holder.IntArrayHolder;
import app.model.holder.IntResult;
import app.model.holder.MarkerState;
import app.model.holder.MessageHolder;
import app.model.holder.OrderedTextPairResult;
import app.model.holder.TaskConfigResult;

/**
 * Ten result callbacks, one per holder type: group lists, int arrays, int values, error states,
 * task configuration, marker states, default states, ordered text pairs, entry lists and messages.
 * An implementation must supply all ten.
 */
public interface ResultCallback2 {
    void onGroupList(GroupListHolder result);
    void onIntArray(IntArrayHolder result);
    void onIntResult(IntResult result);
    void onErrorState(ErrorState result);
    void onTaskConfig(final TaskConfigResult result);
    void onMarkerState(MarkerState result);
    void onDefaultState(DefaultState result);
    void onOrderedTextPair(OrderedTextPairResult result);
    void onEntryList(EntryListHolder result);
    void onMessage(MessageHolder result);
}
