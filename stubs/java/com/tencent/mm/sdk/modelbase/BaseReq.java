// Stand-in for the WeChat SDK's request base type (not served): what WeChat hands to an
// IWXAPIEventHandler's onReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
