// Stand-in for the OpenIM SDK's asynchronous result callback (not served).
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... results);

    void onError(int code, String description);

    void onProgress(int progress);
}
