/*
 * Declares five callbacks for a work-detail screen, each taking one result or event object and
 * returning nothing.
 */
package app.account2;

import app.model.holder.CodedTextResult;
import app.model.holder.EmptyResult;
import app.model.holder.NamedTextResult;
import app.model.holder.PublishPathResult;
import app.model.holder.UpdatePublishEvent;

public interface WorkDetailView {

    void onUserList(PublishPathResult holder);

    void onFollowList(CodedTextResult holder);

    void onCount(UpdatePublishEvent holder);

    void onMedalList(EmptyResult result);

    void onWorkPage(NamedTextResult holder);
}
