// Stand-in for the Baidu face SDK's init callback (not served).
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errorCode, String msg);
}
