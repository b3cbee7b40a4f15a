/*
 * Fetches home configuration through HomeApi, stores three URLs from its "data" object in app
 * preferences and then notifies the ResultListener. Only a fully successful response produces a
 * callback. Transport failures, error codes, and malformed or non-success bodies leave the
 * listener uncalled and the stored values unchanged.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.analytics3.AppController;
import app.model.holder.TrackState;
import app.net.ResponseCallback;
import app.net.api.HomeApi;
import app.util.PrefsUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MasterUrlLoader implements UrlLoader {
    public HomeApi        api;
    public ResultListener listener;

    public MasterUrlLoader(ResultListener listener) {
        this.api = new HomeApi();
        this.listener = listener;
    }

    @Override
    public void load() {
        api.getHomeData(
                new ResponseCallback() {
                    // Transport failures are swallowed: there is no log and no listener call, so
                    // callers get no signal.
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void handleBody(Call call, Response response, ResponseBody body) throws IOException {
                        String res = body.string();
                        // Requires a non-empty 200 body; otherwise handleBody returns without any
                        // report.
                        if (!TextUtils.isEmpty(res) && 200 == response.code()) {
                            Object parsed = null;
                            try {
                                parsed = JSON.parse(res);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            if (parsed instanceof JSONObject) {
                                JSONObject jso = (JSONObject) parsed;
                                String status = String.valueOf(jso.get("status"));
                                if ("success".equals(status)) {
                                    JSONObject data = jso.getJSONObject("data");
                                    if (data != null) {
                                        // getString leaves missing keys as null, and those nulls
                                        // are passed to PrefsUtils as they are.
                                        String master_pc     = data.getString("master_pc");
                                        String master_online = data.getString("master_online");
                                        String max           = data.getString("max");
                                        // Preferences are written before the listener runs, so its
                                        // handler can read the new url_master_pc,
                                        // url_master_online and url_max values.
                                        PrefsUtils.putOtherValue(AppController.getApplication(), "url_master_pc", master_pc);
                                        PrefsUtils.putOtherValue(AppController.getApplication(), "url_master_online", master_online);
                                        PrefsUtils.putOtherValue(AppController.getApplication(), "url_max", max);
                                        // The only listener call, made with success true and the
                                        // second flag false.
                                        listener.onResult(new TrackState(true, false));
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
