// Stand-in for the OpenIM SDK's advice pointcut (not served). Here it is also the registry: the
// app registers its chat page customisation class once, and the chat page creates it with a
// Pointcut, as the advice's constructor expects.
package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.aop.custom.IMChattingPageUI;

public class Pointcut {

    private static Class<? extends IMChattingPageUI> chattingPageUIClass;

    private Pointcut() {
    }

    public static void registerChattingPageUI(Class<? extends IMChattingPageUI> uiClass) {
        chattingPageUIClass = uiClass;
    }

    /** A new instance of the registered chat page customisation, or null when none is registered. */
    public static IMChattingPageUI createChattingPageUI() {
        if (chattingPageUIClass == null) {
            return null;
        }
        try {
            return chattingPageUIClass.getConstructor(Pointcut.class).newInstance(new Pointcut());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
