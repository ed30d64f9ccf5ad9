/*
 * Shows an error message to the user as a long-duration Android toast.
 */
package com.lorviLor.custom.toast;

import android.content.Context;
import android.widget.Toast;

public class T {
    /**
     * 错误提示
     */
    public static void showAnimErrorToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
