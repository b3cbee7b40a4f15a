package app.ui.decor.cropview.callback;

/**
 * Result of CropImageView.load(...).execute(...), on the main thread.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
