/*
 * Holds one static object reference, which a static getter reads.
 */
package com.valtario.lightdebug;

/**
 * 轻量调试：持有正在调试的界面对象，BUGMSGUI 用反射列出它的变量。
 */
public class LightDebug {
    private static Object deActivity;

    public static Object getDeActivity() {
        return deActivity;
    }
}
