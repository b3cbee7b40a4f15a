/*
 * Declares the calls a work screen supports: showing messages, lists, titles, tags and covers,
 * saving work info and details, setting status, and publishing a work. Over half of the methods
 * take an int ordinal as their first argument.
 */
package app.account2;

import java.util.List;

import app.http.TransferListener;

public interface WorkView {

    void showWorkMessage(String msg);

    void showWorkList(List<Integer> list);

    void showWorkTag(int ordinal, String title);

    void showWorkEmpty();

    void showWorkTitle(int ordinal, String title);

    void saveWorkInfo(int ordinal, String title, String message,
                      String createTime, int status);

    void saveWorkDetail(int ordinal, String status, String image,
                        String packageUrl);

    void setWorkStatus(int ordinal, int status, int bytes);

    void showWork(int ordinal);

    void showWorkLike(int ordinal, int duration);

    void showWorkGroup(List<Integer> list);

    void showWorkError();

    void hideWork();

    void showWorkItem(int ordinal, int parent, String title, int bytes);

    void clearWork();

    void getWorkInfo(int ordinal);

    /**
     * publishWork is the only method here that takes a TransferListener, passed along with the
     * title, images and content JSON.
     */
    void publishWork(String title, int duration, String message,
                     String image, String packageUrl,
                     List<String> images, String contentJson,
                     TransferListener listener);

    void showWorkUser(String title, String status);

    void showWorkShare(int ordinal, int width, int height,
                       String title);

    /**
     * Takes the range both as a rect string and as four separate int edges.
     */
    void showWorkRange(String rect, int top, int left,
                       int bottom, int right);

    void showWorkNote(int ordinal, String status, int width);

    void setWorkTags(int ordinal, List<Integer> list);

    void showWorkCover(int ordinal, String title);

    void showWorkIds(int ordinal, List<Integer> list);
}
