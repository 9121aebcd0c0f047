/*
 * Dialog whose window is centered and set to 90% of the screen width when constructed.
 */
package com.brarilor.friend91.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brarilor.friend91.utils.interactive.DPIUtil;

public class MultiChoiceDialog extends Dialog {

    public MultiChoiceDialog(Context context) {
        super(context);
        initCtrls();
    }

    private void initCtrls() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);


        // The width is truncated to int; for example, 1080 px gives 972.
        lp.width = (int) (DPIUtil.getWidth() * 0.9);

        // The edited attributes are written back so the window applies the new width and gravity.
        dialogWindow.setAttributes(lp);
    }
}
