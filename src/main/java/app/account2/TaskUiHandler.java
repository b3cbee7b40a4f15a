/*
 * Display hooks for task screens: points, task prompts, progress, messages, share content and
 * error tips.
 */
package app.account2;

public interface TaskUiHandler {

    void showPoints(int points);

    void showTaskPrompt(int taskType, String title, String subtitle, int currentProgress);

    void showProgress(String prompt, int total, int maximum, int current, int leveled, int order);

    void showMessage(int status, String message);

    void showShare(int title, String description, String url);

    void showError(int status, String tipMsg);
}
