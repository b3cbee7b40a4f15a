package app.community.home;

import android.view.View;

/**
 * 一个item触发不同事件
 */
public interface ItemActionListener {

    /**
     * 点击
     */
    void onItemClick(View view, int position);

    /**
     * 移除当前项
     */
    void onItemDelete(int position);

    /**
     * 取消
     */
    void onCancel();
}
