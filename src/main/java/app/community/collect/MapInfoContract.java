package app.community.collect;

import android.content.Context;
import android.content.Intent;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;

import i.a.q.f.a_2;

public class MapInfoContract extends a_2<EDPublish, EDPublish> {

    @Override
    public Intent a(Context context, EDPublish input) {
        Intent intent = new Intent(context, MapInfoActivity.class);
        // The result is read back from the same "edPublish" key.
        intent.putExtra("edPublish", input);
        return intent;
    }

    @Override
    public EDPublish c(int resultCode, Intent intent) {
        // With no result intent, an empty EDPublish is returned instead of null. The result code
        // is not read.
        if (intent == null) {
            return new EDPublish();
        }
        return intent.getParcelableExtra("edPublish");
    }
}
