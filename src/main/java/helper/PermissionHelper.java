package helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * True when the permission is already granted. Otherwise it is requested, the answer comes back
     * in the activity's onRequestPermissionsResult with requestCode, and false is returned.
     */
    public static boolean checkPermission(Activity activity, String permission, String name, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
