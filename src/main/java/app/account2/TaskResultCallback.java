/*
 * Receives task results as holder events: user info, task status, task list, points result and
 * check-in result.
 */
package app.account2;

import app.model.holder.LevelTextHolder;
import app.model.holder.OffState;
import app.model.holder.TaggedState;
import app.model.holder.TextState;
import app.model.holder.TokenHolder;

public interface TaskResultCallback {

  void onUserInfo(TokenHolder event);

  void onTaskStatus(TaggedState event);

  void onTaskList(LevelTextHolder event);

  void onPointsResult(TextState event);

  void onCheckInResult(OffState event);
}
