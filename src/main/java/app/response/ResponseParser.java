/*
 * Reads a JSON response string as a BaseResponse wrapping BaseData and returns the data's info
 * text, but only when the status or message equals "fail"; in every other case it returns an empty
 * string.
 */
package app.response;

import com.melnoro.ednet.retrofit.model.BaseData;
import com.melnoro.ednet.retrofit.model.BaseResponse;

import app.view.GsonUtils;

public class ResponseParser {

    public static String getFailInfo(String responseString) {

        String info = "";
        // A parse error or a missing data object throws inside this block and is swallowed, so the
        // caller gets the empty string.
        try {
            BaseResponse<BaseData> response = GsonUtils.fromJsonGeneric(responseString, BaseResponse.class, BaseData.class);

            if (response != null &&
                    ("fail".equals(response.status) || "fail".equals(response.getMsg()))) {
                info = response.data.info;
            }

        } catch (Exception e) {
        }

        return info;
    }
}
