/*
 * Base class for a cloud sync task that validates its key and map file, then hands the file to a
 * subclass's execute on an RxJava io thread. start resets the step, runs checkPrecondition, and
 * then loads any stored DownloadRecord for the file into taskMap before calling execute. Every
 * step change goes to the callback as onRetry, and failures go to it as onFail. Subclasses must
 * assign fileDao before start, because restoreTask reads it. destroy disposes the subscription
 * kept in disposables.
 */
package app.cloud.sync;

import android.content.Context;

import com.melnoro.eddata2.entity.CloudMapFileVO;

import app.download.DownloadRecord;
import app.file2.FileStore;
import app.file2.MapFileDao;
import app.http.HttpRequester;
import app.util.AppLogger;
import app.util.TextUtil;
import app.view.base.ResultCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BaseTaskExecutor extends HttpRequester implements SyncLifecycle {

    public MapFileDao taskDao;
    public FileStore fileDao;
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The default logger sends every message to AppLogger.logError with the given tag.
     * checkMapFile reports its rejections through it.
     */
    public ResultCallback logger = new ResultCallback() {
        @Override
        public void onResult(String tag, String s) {
            AppLogger.logError(tag, s);
        }
    };
    public Context context;
    public TaskManager.TaskKey taskKey;
    /**
     * Keyed by fileId. ConcurrentHashMap does not accept null values, so callers must check a
     * record for null before putting it, as restoreTask does.
     */
    public final Map<Integer, DownloadRecord> taskMap = new ConcurrentHashMap<>();
    public final TaskCallback callback;
    /**
     * Codes rise in pipeline order from 0 to 7 and are compared numerically, for example step.code
     * > 0 in checkPrecondition and comparisons against E_STEP_SIGN in subclasses.
     */
    public enum Step {
        E_STEP_IDLE(0, "初始化"),
        E_STEP_PRE(1, "预处理"),
        E_STEP_INFO(2, "获取云文件最新数据"),
        E_STEP_CMP(3, "数据比对"),
        E_STEP_CR(4, "解决文件冲突"),
        E_STEP_SIGN(5, "获取上传或下载的sign"),
        E_STEP_OSS(6, "上传到oss或从oss下载"),
        E_STEP_FIN(7, "流程结束"),
        ;
        public final String label;
        public final int code;
        Step(int c, String l) {
            code = c;
            label = l;
        }
    }
    public Step step = Step.E_STEP_IDLE;

    public BaseTaskExecutor(Context c, TaskManager.TaskKey k, TaskCallback cbx) {
        context = c;
        taskKey = k;
        callback = cbx;
    }

    /**
     * Returns true in every case. Being final, it cannot be overridden to change the permission
     * branch of checkPrecondition.
     */
    public final boolean hasPermission() {
        final boolean r = true;

        return r;
    }

    @Override
    public boolean start() {
        // Step is reset to 0 and reported through onRetry before any check runs, so a start on a
        // running task restarts it rather than failing it (TaskManager.onFail would release it).
        setStep(Step.E_STEP_IDLE);
        if(!checkPrecondition(taskKey)) {
            return false;
        }
        setStep(Step.E_STEP_PRE);
        CloudMapFileVO mapFile = taskKey.mapFile;
        // just emits the map file once, and observeOn moves restoreTask and execute onto an io
        // thread. Any exception thrown there reaches the error consumer and is reported as code
        // -1. A null message becomes the text "null" through String.valueOf.
        disposables.add(
            io.reactivex.rxjava3.core.Observable
                .just(mapFile)
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(cloudMapFileVO -> restoreTask(mapFile, cloudMapFileVO),
                    throwable -> callback.onFail(taskKey, -1, String.valueOf(throwable.getMessage())))
        );
        // True only means the work was queued. The real outcome arrives later through callback.
        return true;
    }

    /**
     * The checks run in order and the first failure reports onFail with code -1 and stops. The
     * null check tests the field taskKey, not the argument k.
     */
    public boolean checkPrecondition(TaskManager.TaskKey k) {
        if(!hasPermission()) {
            callback.onFail(k, -1, "权限检查失败！");
            return false;
        }
        if(null == taskKey) {
            callback.onFail(k, -1, "任务初始化失败");
            return false;
        }
        if(0 < step.code) {
            callback.onFail(taskKey, -1, "任务已开始");
            return false;
        }

        if(!checkMapFile(k.mapFile)) {
            callback.onFail(k, -1, "文件检查失败");
            return false;
        }
        return true;
    }

    /**
     * A file passes only if it is non-null, its cloud path is not blank and its fileId is
     * positive. For example, fileId 0 fails with a log line.
     */
    public boolean checkMapFile(CloudMapFileVO mapFile) {
        if(null == mapFile) {
            logger.onResult("OssBaseTaskExecutor", "mapFile is null");
            return false;
        }
        if(TextUtil.isBlank(mapFile.getFileCloudPath())) {
            logger.onResult("OssBaseTaskExecutor", "mapFile check fileCloudPath fail " + mapFile);
            return false;
        }
        if(0 >= mapFile.getFileId()) {
            logger.onResult("OssBaseTaskExecutor", "mapFile check fileId fail " + mapFile);
            return false;
        }
        return true;
    }

    public abstract void execute(CloudMapFileVO fileVO);

    /**
     * Both arguments are the same object, because start emits mapFile itself. Pre-seeding taskMap
     * with the stored record lets the subclass tell a first download from a repeated one. The
     * method declares throws Throwable so it fits an RxJava Consumer.
     */
    private void restoreTask(CloudMapFileVO originalMapFile, CloudMapFileVO cloudMapFile) throws Throwable {
        DownloadRecord tinyFile = fileDao.getFile(originalMapFile.fileId);
        if(null != tinyFile) {
            taskMap.put(originalMapFile.fileId, tinyFile);
        }
        execute(originalMapFile);
    }

    @Override
    public void destroy() {
        disposables.dispose();
    }

    /**
     * The step is stored before it is reported. A listener that reads step during onRetry
     * therefore already sees the new value.
     */
    public void setStep(Step step) {
        this.step=step;
        callback.onRetry(taskKey, step.code, step.label);
    }
}
