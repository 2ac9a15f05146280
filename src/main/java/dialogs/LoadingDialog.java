/*
 * A dialog whose whole content is a ProgressBar. show builds, configures and displays it in one
 * step, then returns it so the caller can dismiss it when its work ends.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * A progress spinner shown while work runs.
 */
public class LoadingDialog extends Dialog {

    /**
     * The constructor is private, so instances come only from show.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, String message, boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setContentView(new ProgressBar(context));
        // The message is shown as the dialog's title.
        dialog.setTitle(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
