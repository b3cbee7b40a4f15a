/*
 * Receives point-change events and completed-task content events.
 */
package app.account2;

import app.model.holder.ContentHolder;
import app.model.holder.PointsChangeEvent;

public interface RewardListener {
  void onPointsChanged(PointsChangeEvent event);
  void onTaskCompleted(ContentHolder event);
}
