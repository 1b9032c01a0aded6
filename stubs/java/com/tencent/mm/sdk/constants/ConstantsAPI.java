// Stand-in for the WeChat SDK's ConstantsAPI (not served): the pay command's type.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;
}
