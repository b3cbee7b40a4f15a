/*
 * Builds an ACTION_SEND intent from a text and an optional image, then opens the system chooser on
 * the UI thread.
 */
package app.compose.kit.android.sheet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melnoro.mindmasterg.R;

/**
 * The system share sheet for a text, with an optional image attached as a stream.
 */
public class ShareSheet {
    private final Activity activity;
    private String text;
    private Uri image;

    public ShareSheet(Activity activity) {
        this.activity = activity;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public void show() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, image);
            shareIntent.setType("image/*");
            // Lets the chosen app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            shareIntent.setType("text/plain");
        }
        // Posted to the UI thread so show can be called from any thread.
        activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(shareIntent,
                activity.getString(R.string.tip_share_to))));
    }
}
