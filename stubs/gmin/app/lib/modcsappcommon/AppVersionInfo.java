/*
 * Stand-in for AppVersionInfo of the maker's shared library gmin.app.lib.modcsappcommon, which no
 * registry serves: shows the installed version that the package manager reports.
 */
package gmin.app.lib.modcsappcommon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

public class AppVersionInfo {

    public void showVersion(Context c, TextView tv) {
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            tv.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            tv.setText("");
        }
    }
}
