/*
 * Opens MapInfoActivity with the publish in the "edPublish" extra and reads the result back from
 * the same extra. The result code is ignored.
 */
package app.community.collect;

import android.content.Context;
import android.content.Intent;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;

import androidx.activity.result.contract.ActivityResultContract;

public class MapInfoContract extends ActivityResultContract<EDPublish, EDPublish> {

    @Override
    public Intent createIntent(Context context, EDPublish input) {
        Intent intent = new Intent(context, MapInfoActivity.class);
        intent.putExtra("edPublish", input);
        return intent;
    }

    @Override
    public EDPublish parseResult(int resultCode, Intent intent) {
        // A missing result intent yields a new empty EDPublish rather than null.
        if (intent == null) {
            return new EDPublish();
        }
        return intent.getParcelableExtra("edPublish");
    }
}
