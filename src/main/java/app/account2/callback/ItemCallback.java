/*
 * Gives each of the five WorkDetailView results an empty body, so a subclass overrides only what
 * it handles. PublishListener implements WorkDetailView directly and does not build on this class.
 */
package app.account2.callback;

import app.account2.WorkDetailView;
import app.model.holder.CodedTextResult;
import app.model.holder.EmptyResult;
import app.model.holder.NamedTextResult;
import app.model.holder.PublishPathResult;
import app.model.holder.UpdatePublishEvent;

/**
 * WorkDetailView whose methods do nothing, so a caller overrides only the results it handles.
 */
public class ItemCallback implements WorkDetailView {
    @Override
    public void onUserList(PublishPathResult holder) {
    }

    @Override
    public void onFollowList(CodedTextResult holder) {
    }

    @Override
    public void onCount(UpdatePublishEvent holder) {
    }

    @Override
    public void onMedalList(EmptyResult result) {
    }

    @Override
    public void onWorkPage(NamedTextResult holder) {
    }
}
