package app.account2;

import app.model.holder.TrackState;

/**
 * Single callback through which MasterUrlLoader reports that the home URLs were saved.
 */
public interface ResultListener {
    void onResult(TrackState result);
}
