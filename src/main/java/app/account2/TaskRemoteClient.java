/*
 * Client for the points-and-tasks service. Each method sends one GoodsApi request and turns the
 * JSON reply into a holder passed to the shared ResultCallback2. Every method except clearTasks
 * sends nothing for user id 0. All methods but clearTasks and checkIn also skip the request, with
 * no callback, when DeviceState's isMindMasterGFlag() is true. A reply succeeds only with HTTP
 * 200, a non-empty body that fastjson parses to an object, and a status equal to "success".
 * Anything else gives a failed holder, except in clearTasks, which then stays silent. Most methods
 * pass true as the holder's second argument only from onFailure, which separates transport errors
 * from rejected replies.
 */
package app.account2;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.util.OpenSSlUtil;

import app.mindmap.model.Paging;
import app.mindmap.model.Section;
import app.model.holder.DefaultState;
import app.model.holder.EntryListHolder;
import app.model.holder.MarkerState;
import app.model.holder.MessageHolder;
import app.model.holder.TaskConfigResult;
import app.model.holder.ErrorState;
import app.model.holder.GroupListHolder;
import app.model.holder.OrderedTextPairResult;
import app.model.holder.IntArrayHolder;
import app.model.holder.IntResult;
import app.net.ResponseCallback;
import app.net.api.GoodsApi;
import app.util.AppLogger;
import app.util.DeviceState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskRemoteClient implements ParamApi {

  /**
   * Set in the constructor from TaskRemoteClient.class, so subclass instances still log under this
   * class's name.
   */
  public final String tag;

  /**
   * The only receiver of results. It is public and non-final, and each reply reads it when it
   * arrives, so reassigning it redirects replies of requests still in flight.
   */
  public ResultCallback2 callback;
  /**
   * Request layer shared by all methods, created per instance in the constructor.
   */
  public GoodsApi httpClient;

  /**
   * Keys read from the task config in requestTaskStates. Array positions follow this order, so everyday
   * gets CLOCKIN at 0, WRITE at 1, VIEW5 at 2 and SHARE1 at 3. These are not final, so reassigning
   * one changes which key is read.
   */
  public static String clockInTask = "CLOCKIN";
  public static String writeTask = "WRITE";
  public static String view5Task = "VIEW5";
  public static String share1Task = "SHARE1";

  /**
   * Keys of the newuser group, read into positions 0 to 3 in this order.
   */
  public static String newUserTask = "NEW1";
  public static String like1Task = "LIKE1";
  public static String use1Task = "USE1";
  public static String loginPcTask = "LOGINPC";

  /**
   * Keys of the advance group: SHAREONCE goes to position 0 and PUBLISH to position 1.
   */
  public static String shareOnceTask = "SHAREONCE";
  public static String publishTask = "PUBLISH";

  /**
   * Each fission group (fission1, fission2, fission3) must carry its single key, which is read
   * into position 0 of its own array.
   */
  public static String regist1Task = "REGIST1";
  public static String inviteBuy1MTask = "INVITEBUY1M";
  public static String inviteBuy1ATask = "INVITEBUY1A";

  public TaskRemoteClient(ResultCallback2 callback) {
    this.tag = TaskRemoteClient.class.getName();
    this.callback = callback;
    this.httpClient = new GoodsApi();
  }

  @Override
  public void requestPoints(int userId, String accessToken) {
    if (userId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      httpClient.getGoodsDetail(userId, accessToken, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // Transport failure: second flag true, with points 0.
            callback.onIntResult(new IntResult(false, true, 0));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            // body.string() reads the whole body in one go.
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                // Malformed JSON is printed and leaves object null, which fails the instanceof
                // check below and ends in the failed result.
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace();}

              if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject)object;

                // String.valueOf turns a missing status into the text "null", so a reply with no
                // status counts as failed.
                boolean isSuccess = "success".equals(String.valueOf(jsonObject.get("status")));
                if (isSuccess) {
                  JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                  // point must be present and non-null. For example,
                  // {"status":"success","data":{"point":120}} gives IntResult(true, false, 120),
                  // while a missing point falls to the failed result with 0.
                  if (jsonObject2 != null && jsonObject2.getInteger("point") != null) {
                    int points = jsonObject2.getInteger("point");
                      callback.onIntResult(new IntResult(true, false, points));
                      return;
                  }
                }
              }
            }
          }
            // Reached for non-200 codes, empty or unparseable bodies, non-object JSON, non-success
            // status, or a missing data or point.
            callback.onIntResult(new IntResult(false, false, 0));
        }
      });
    }
  }

  @Override
  public void reportTask(int userId, String accessToken) {
    if (userId != 0 && !DeviceState.getInstance().isMindMasterGFlag()) {
      //秒级时间戳与token拼接，公钥加密后Base64编码
      String content = String.valueOf(System.currentTimeMillis() / 1000) + "|" + accessToken;
      String encryptText = "";
      // If key loading or encryption throws, the exception is printed and the request still goes
      // out with encryptText left at its initial value.
      try {
        byte[] encryptBytes = OpenSSlUtil.encryptRsa(content.getBytes(), OpenSSlUtil.loadPublicKey(OpenSSlUtil.pubTaskKey()));
        byte[] base64Bytes = Base64.encode(encryptBytes, Base64.DEFAULT);
        encryptText = new String(base64Bytes);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Only the user id and the encrypted text are sent. The token travels inside the ciphertext.
      httpClient.getGoodsEncrypted(userId, encryptText, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // Every result of this call echoes back the access token that was passed in.
            callback.onMessage(new MessageHolder(false, true, accessToken));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }
              if (object instanceof JSONObject) {
                JSONObject reply = (JSONObject)object;
                boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
                if (isSuccess) {
                    callback.onMessage(new MessageHolder(true, false, accessToken));
                    return;
                }
              }
            }
          }
            callback.onMessage(new MessageHolder(false, false, accessToken));
        }
      });
      return;
    }
    // Reached only when no request was sent, meaning a zero id or the flag set.
    AppLogger.logError(tag, "userId equal 0");
  }

  @Override
  public void exchangeGoods(int userId, int executeType) {
    if (userId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      // Only the status decides the outcome. The reply's data is not read, and MarkerState carries
      // just the two flags.
      httpClient.getGoodsPlatform(userId, executeType, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            callback.onMarkerState(new MarkerState(false, true));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (object instanceof JSONObject) {
                JSONObject reply = (JSONObject)object;
                boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
                if (isSuccess) {
                    callback.onMarkerState(new MarkerState(true, false));
                    return;
                }
              }
            }
          }
          callback.onMarkerState(new MarkerState(false, false));
        }
      });
    }
  }

  @Override
  public void requestExchangeList(int accountId, String authToken) {
    if (accountId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      //积分任务-可兑换列表
      httpClient.getGoodsStock(accountId, authToken, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            // Here a transport failure reports false for both flags, the same values as a rejected
            // reply.
            callback.onEntryList(new EntryListHolder(false, false, null));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (object instanceof JSONObject) {
                JSONObject reply = (JSONObject)object;
                boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
                if (isSuccess) {
                  // A success reply without a data array falls through to the failed result. An
                  // empty array reports success with an empty list.
                  JSONArray jsonArray = reply.getJSONArray("data");
                  if (jsonArray != null) {
                    List<Section> sectionList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                      // Each entry maps onto a Section: id to sort index, can_exchange to enabled,
                      // cold_second to onSizeChanged, extra to label, img_url to onTitleEdited,
                      // name to hint, and need_point to count.
                      JSONObject job = (JSONObject)jsonArray.get(i);
                      Section section = new Section();
                      section.setSortIndex(job.getInteger("id"));
                      section.setEnabled(job.getBoolean("can_exchange"));
                      section.onSizeChanged(job.getInteger("cold_second"));
                      // String.valueOf turns an absent extra, img_url or name into the text "null"
                      // rather than a null reference.
                      section.setLabel(String.valueOf(job.get("extra")));
                      section.onTitleEdited(String.valueOf(job.get("img_url")));
                      section.setHint(String.valueOf(job.get("name")));
                      section.setCount(job.getInteger("need_point"));
                      sectionList.add(section);
                    }

                      callback.onEntryList(new EntryListHolder(true, false, sectionList));
                      return;
                  }
                }
              }
            }
          }

          callback.onEntryList(new EntryListHolder(false, false, null));
        }
      });
    }
  }

  @Override
  public void receivePoints(int userId, String token, int option) {
    if (userId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      // option is passed to getGoodsRange unchanged. Only the reply's status is checked.
      httpClient.getGoodsRange(userId, token, option,new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            callback.onErrorState(new ErrorState(false, true));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (response.code() == 200) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object parsed = null;
              try {
                parsed = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (parsed instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject)parsed;
                boolean isSuccess = "success".equals(String.valueOf(jsonObj.get("status")));
                if (isSuccess) {
                    callback.onErrorState(new ErrorState(true, false));
                    return;
                }
              }
            }
          }
          callback.onErrorState(new ErrorState(false, false));
        }
      });
    }
  }

  @Override
  public void requestCheckInWeek(int userId, String token) {
    if (userId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      httpClient.getGoodsPrice(userId, token, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            callback.onIntArray(new IntArrayHolder(false, true, null));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (object instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) object;
                boolean isSuccess = "success".equals(String.valueOf(jsonObject.get("status")));
                // Both a success status and a data array are required. If either is missing, the
                // code falls to the failed result.
                if (isSuccess && jsonObject.getJSONArray("data") != null) {
                  // The array is always seven slots. A shorter data array leaves trailing zeros,
                  // and a longer one is cut off, so [1,0,1] becomes [1,0,1,0,0,0,0].
                  int[] intArray = new int[7];
                  JSONArray jsonArray = jsonObject.getJSONArray("data");
                  for (int i = 0; i < jsonArray.size() && i < intArray.length; ++i) {
                    intArray[i] = jsonArray.getInteger(i);
                  }
                    callback.onIntArray(new IntArrayHolder(true, false, intArray));
                    return;
                }
              }
            }
          }
          callback.onIntArray(new IntArrayHolder(false, false, null));
        }
      });
    }
  }

  @Override
  public void requestTaskGroups(int userId, String token) {
    if (userId == 0) {
      return;
    }

    if (!DeviceState.getInstance().isMindMasterGFlag()) {
      //我的任务
      httpClient.getGoodsSummary(userId, token, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            callback.onGroupList(new GroupListHolder(false, true, null));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (object instanceof JSONObject) {
                JSONObject reply = (JSONObject)object;
                boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
                // A non-success status is reported at once. A success reply without a data array
                // falls to the failed result at the end.
                if (!isSuccess) {
                    callback.onGroupList(new GroupListHolder(false, false, null));
                    return;
                }
                List<Paging> pagingList = new ArrayList<>();
                JSONArray jsonArray = reply.getJSONArray("data");
                if (jsonArray != null) {
                  for(int i=0; i<jsonArray.size(); ++i) {
                    // Each entry becomes a Paging with has_taken stored as limit and task_type as
                    // offset. An empty array still reports success with an empty list.
                    JSONObject job = jsonArray.getJSONObject(i);
                    Paging paging = new Paging();
                    paging.setLimit(job.getInteger("has_taken"));
                    paging.setOffset(job.getInteger("task_type"));
                    pagingList.add(paging);
                  }
                    callback.onGroupList(new GroupListHolder(true, false, pagingList));
                    return;
                }
              }
            }
          }
            callback.onGroupList(new GroupListHolder(false, false, null));
        }
      });
    }
  }

  @Override
  public void requestTaskStates(int userId, String token, String attrId) {
    // attrId is not sent. It is handed back unchanged in the successful TaskConfigResult.
    if (userId != 0 && !DeviceState.getInstance().isMindMasterGFlag()) {
      // 获取任务配置
      httpClient.getGoodsTags(userId, token, new ResponseCallback() {
        @Override
        public void onFailure(okhttp3.Call call, IOException e) {
            callback.onTaskConfig(new TaskConfigResult(false, true));
        }

        @Override
        public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
          if (200 == response.code()) {
            String jsonStr = body.string();
            if (!TextUtils.isEmpty(jsonStr)) {
              Object object = null;
              try {
                object = JSON.parse(jsonStr);
              } catch (Exception e) { e.printStackTrace(); }

              if (object instanceof JSONObject) {
                JSONObject reply = (JSONObject)object;
                boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
                if (isSuccess) {
                  JSONObject jsonObject = reply.getJSONObject("data");
                  // A missing or empty data object counts as failure.
                  if (jsonObject != null && jsonObject.size() > 0) {

                    JSONObject everyday = jsonObject.getJSONObject("everyday");
                    JSONObject newuser = jsonObject.getJSONObject("newuser");
                    JSONObject advance = jsonObject.getJSONObject("advance");
                    JSONObject fission1 = jsonObject.getJSONObject("fission1");
                    JSONObject fission2 = jsonObject.getJSONObject("fission2");
                    JSONObject fission3 = jsonObject.getJSONObject("fission3");

                    // All six groups must exist, with every listed key holding an integer. If any
                    // check fails, nothing is read and the failed result is sent.
                    if (hasTaskKeys(everyday, clockInTask, writeTask, view5Task, share1Task)
                        && hasTaskKeys(newuser, newUserTask, like1Task, use1Task, loginPcTask)
                        && hasTaskKeys(advance, shareOnceTask, publishTask)
                        && hasTaskKeys(fission1, regist1Task)
                        && hasTaskKeys(fission2, inviteBuy1MTask)
                        && hasTaskKeys(fission3, inviteBuy1ATask)) {
                    // Arrays are sized by each group's key count, not by the number of keys read,
                    // so extra keys leave trailing zeros. For example, an everyday of {CLOCKIN:10,
                    // WRITE:5, VIEW5:3, SHARE1:2, X:1} gives [10,5,3,2,0]. While the static keys
                    // stay distinct, the check above leaves at least as many slots as writes.
                    int[] everydays = new int[everyday.size()];
                    int[] newusers = new int[newuser.size()];
                    int[] advances = new int[advance.size()];
                    int[] fission1s = new int[fission1.size()];
                    int[] fission2s = new int[fission2.size()];
                    int[] fission3s = new int[fission3.size()];

                    everydays[0] = everyday.getInteger(clockInTask);
                    everydays[1] = everyday.getInteger(writeTask);
                    everydays[2] = everyday.getInteger(view5Task);
                    everydays[3] = everyday.getInteger(share1Task);

                    newusers[0] = newuser.getInteger(newUserTask);
                    newusers[1] = newuser.getInteger(like1Task);
                    newusers[2] = newuser.getInteger(use1Task);
                    newusers[3] = newuser.getInteger(loginPcTask);

                    advances[0] = advance.getInteger(shareOnceTask);
                    advances[1] = advance.getInteger(publishTask);

                    fission1s[0] = fission1.getInteger(regist1Task);
                    fission2s[0] = fission2.getInteger(inviteBuy1MTask);
                    fission3s[0] = fission3.getInteger(inviteBuy1ATask);

                      // The arrays are handed over in group order: everyday, newuser, advance,
                      // fission1, fission2, fission3, followed by attrId.
                      callback.onTaskConfig(new TaskConfigResult(true, false, everydays, newusers, advances, fission1s, fission2s, fission3s, attrId));
                      return;
                    }
                  }
                }
              }
            }
          }
            // Reached for non-200 codes, bad JSON, non-success status, empty data or any missing
            // group or key.
            callback.onTaskConfig(new TaskConfigResult(false, false));
        }
      });
      return;
    }
    AppLogger.logError(tag, "userId value is 0");
  }

  /**
   * Returns true only when group is non-null and getInteger yields a value for every key, so a
   * missing key and a JSON null both fail. With no keys, any non-null group passes.
   */
  private static boolean hasTaskKeys(JSONObject group, String... keys) {
    if (group == null) {
      return false;
    }
    for (String key : keys) {
      if (group.getInteger(key) == null) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void clearTasks(int userId) {
    // Builds the full request URL directly, appending the raw user id as the user_id query value.
    String cgAddress = "http://203.0.113.10:19000/test/deletask?user_id=" + userId;
    httpClient.getNoCache(cgAddress, new ResponseCallback() {
      @Override
      public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
        if (200 == response.code()) {
          String jsonStr = body.string();
          if (!TextUtils.isEmpty(jsonStr)) {
            Object object = null;
            try {
              object = JSON.parse(jsonStr);
            } catch (Exception e) { e.printStackTrace(); }

            if (object instanceof JSONObject) {
              JSONObject jsonObject = (JSONObject)object;
              boolean isSuccess = "success".equals(String.valueOf(jsonObject.get("status")));

              // Only a success status reports back. Every other outcome, including onFailure
              // below, produces no callback.
              if (isSuccess) {
                callback.onDefaultState(new DefaultState(true, false));
              }
            }
          }
        }
      }

      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
      }
    });
  }

  @Override
  public void checkIn(int userId) {
    if (userId == 0) {
      return;
    }

    httpClient.getGoodsList(userId, new ResponseCallback() {
      @Override
      public void handleBody(okhttp3.Call call, okhttp3.Response response, okhttp3.ResponseBody body) throws IOException {
        if (200 == response.code()) {
          String jsonStr = body.string();
          if (!TextUtils.isEmpty(jsonStr)) {
            Object object = null;
            try {
              object = JSON.parse(jsonStr);
            } catch (Exception e) { e.printStackTrace(); }

            if (object instanceof JSONObject) {
              JSONObject reply = (JSONObject)object;
              boolean isSuccess = "success".equals(String.valueOf(reply.get("status")));
              if (isSuccess) {
                // If data is absent, both texts are null. If data is present but lacks a key,
                // String.valueOf gives the text "null" for that key.
                JSONObject jsonData = (JSONObject)reply.get("data");
                String success_message = jsonData == null ? null : String.valueOf(jsonData.get("success_message"));
                String message_title = jsonData == null ? null : String.valueOf(jsonData.get("message_title"));
                // The title is passed before the message.
                callback.onOrderedTextPair(new OrderedTextPairResult(true, false, message_title, success_message));
                return;
              } else {
                String msg = String.valueOf(reply.get("msg"));
                // Only the exact msg "already check in" gets its own result carrying that text.
                // Any other rejection falls to the null result below.
                if ("already check in".equals(msg)) {
                  callback.onOrderedTextPair(new OrderedTextPairResult(false, false, msg));
                  return;
                }
              }
            }
          }
        }
        callback.onOrderedTextPair(new OrderedTextPairResult(false, false, null));
      }

      @Override
      public void onFailure(okhttp3.Call call, IOException e) {
        callback.onOrderedTextPair(new OrderedTextPairResult(false, true, null));
      }
    });
  }
}
