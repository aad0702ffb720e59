/*
 * Stand-in for AppDialog of the maker's shared library gmin.app.lib.modcsappcommon, which no
 * registry serves: a plain android.app.Dialog with the given theme.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Dialog;
import android.content.Context;

public class AppDialog extends Dialog {

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
