/*
 * The static helpers write to the Android log at DEBUG or INFO level and return the byte count
 * from Log.println.
 */
package org.fenmevex.moml.core.framework;

import android.util.Log;

/**
 * デバッグ用のロガー。
 *
 */
public final class MomlLog {

    /**
     * The static log methods do not check this flag, so they log whatever its value.
     */
    private boolean enabled;

    /**
     * 引数で指定した情報をデバッグログとして出力する。
     *
     * @param message 出力メッセージ
     * @param tag このログ出力メソッドをコールしたモジュール名
     */
    public static int logDebug(String tag, String message) {
        return Log.println(Log.DEBUG, tag, message);
    }

    public static int logInfo(String tag, String message) {
        return Log.println(Log.INFO, tag, message);
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
