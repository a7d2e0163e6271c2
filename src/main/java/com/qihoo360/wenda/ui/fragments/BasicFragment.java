/*
 * Base fragment that tracks its own HTTP requests by tag. addTask hands a request to
 * GlobalContext.handleEvent and keeps it only if that call reports it handled. Result callbacks
 * for that tag then go to onTaskSuccess or onTaskFailure, which subclasses override, and the entry
 * is dropped. Callbacks for tags not on record are ignored.
 */
package com.qihoo360.wenda.ui.fragments;

import android.support.v4.app.Fragment;

import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.RequestResultListener;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有Fragment的基类
 * 
 */
public class BasicFragment extends Fragment implements RequestResultListener {

    /**
     * Created on the first accepted request; a second request with the same tag replaces the
     * first.
     */
    private Map<String, HttpRequest> tasks;

    public static void reset() {}

    /**
     * @param task
     *            添加请求任务
     * @return 是否添加，true添加成功，false未添加
     */
    public final boolean addTask(HttpRequest task) {
        boolean handled = GlobalContext.handleEvent(task, this);
        if (handled) {
            if (tasks == null) {
                tasks = new HashMap<>();
            }
            tasks.put(task.tag, task);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param requestTag
     *            任务对应的<code>tag</code>
     * @return 判断<code>task</code>是否存在
     */
    private boolean hasTask(String requestTag) {
        return tasks != null && tasks.containsKey(requestTag);
    }

    /**
     * @param requestTag
     *            任务对应的<code>tag</code>
     * @return 根据<code>tag</code>获取<code>task</code>
     */
    public final HttpRequest getTask(String requestTag) {
        return !hasTask(requestTag) ? null : tasks.get(requestTag);
    }

    @Override
    public final void onSuccess(String requestTag, String result) {
        if (hasTask(requestTag)) {
            // The callback runs before the entry is removed, so subclasses can still look the
            // request up with getTask.
            onTaskSuccess(requestTag, result);
            tasks.remove(requestTag);
        }
    }

    @Override
    public final void onError(String requestTag, ErrorCode error) {
        // Unknown tags, including ones already completed, fall through without calling the
        // subclass.
        if (hasTask(requestTag)) {
            onTaskFailure(error);
            tasks.remove(requestTag);
        }
    }

    /**
     * @param requestTag
     *            任务对应的<code>tag</code>
     * @param response
     *            服务端响应字符串
     */
    public void onTaskSuccess(String requestTag, String response) {}

    /**
     * @param error
     *            错误描述
     */
    public void onTaskFailure(ErrorCode error) {}
}
