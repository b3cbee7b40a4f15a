/*
 * Declares point, task, check-in and exchange operations keyed by userId. Six also take a token;
 * reportTask, exchangeGoods, clearTasks and checkIn do not.
 */
package app.account2;

/**
 * Task and points requests (TaskRemoteClient); each answers through one ResultCallback2 method.
 */
public interface ParamApi {
    void requestPoints(int userId, String token);
    void reportTask(int userId, String taskType);
    void exchangeGoods(int userId, int goodsId);
    void requestExchangeList(int userId, String token);
    void receivePoints(int userId, String token, int taskType);
    void requestCheckInWeek(int userId, String token);
    void requestTaskGroups(int userId, String token);
    void requestTaskStates(int userId, String token, String taskType);

    void clearTasks(int userId);
    void checkIn(int userId);

}
