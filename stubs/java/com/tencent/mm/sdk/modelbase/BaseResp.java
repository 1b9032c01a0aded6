// Stand-in for the WeChat SDK's response base type (not served): the result code of a command
// and which command it answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 done, -2 cancelled by the user, anything else failed. */
    public int errCode;

    public abstract int getType();
}
