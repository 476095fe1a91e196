/*
 * Keeps a Context and shows each given text as an Android toast of long duration.
 */
package com.belveza.pledge.Toaster;

import android.content.Context;
import android.widget.Toast;

public class ToastPoP {

    private Context context;

    public ToastPoP(Context context) {
        this.context = context;
    }

    public void showLongToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
