/*
 * Returns the bytes of the calling app's first signing certificate, only when pkg names the
 * calling app; otherwise, or on a failed lookup, null.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureReader {

	public static byte[] getSignatureBytes(Context context, String pkg) {
        final PackageManager pm = context.getPackageManager();
        // This test ignores case but the later one does not, so a pkg differing only in case still
        // gets null.
        if (!context.getPackageName().equalsIgnoreCase(pkg)) {
            return null;
        }

        PackageInfo packageInfo = null;

        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (packageInfo.packageName.equals(pkg)) {
            return packageInfo.signatures[0].toByteArray();
        }

        return null;
    }
}
