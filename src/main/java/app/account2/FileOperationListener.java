package app.account2;

/**
 * The comment requests of a work, as CommentRepository runs them; each result goes to its
 * FileListView.
 */
public interface FileOperationListener {

    void onPermissionChanged(int sortIndex, int parentId, String content, int projectId, int workId);

    void onSortChanged(int sortIndex, int level, int projectId, int workId);

    void onSelectionChanged(int sortIndex, int parentId, boolean like, int projectId, int workId);

    void onRenameResult(int groupId, int projectId, String content);

    void onViewChanged(int sortIndex, int parentId, int projectId, int workId, int count, int page, String content);

    void onCopyResult(int pageNo, int rank, String content, int replyCount);

    void onTagChanged(int pageNo, int rank, int pageSize, int order, int type, String topic);
}
