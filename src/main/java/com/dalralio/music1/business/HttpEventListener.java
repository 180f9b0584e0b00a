/*
 * Receives a request's result or error, tagged with its request id, or a cancel.
 */
package com.dalralio.music1.business;

public interface HttpEventListener {
    //成功
    void onComplete(String result, int requestId);

    //失败
    void onError(Exception e, int requestId);

    //取消
    void onCancel();
}
