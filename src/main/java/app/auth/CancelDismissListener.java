/*
 * Closes the dialog whose button was pressed; the fragment argument is not kept.
 */
package app.auth;

import android.content.DialogInterface;

public class CancelDismissListener implements DialogInterface.OnClickListener {
    public CancelDismissListener(FavHistoryFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
