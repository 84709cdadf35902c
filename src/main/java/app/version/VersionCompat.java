/*
 * Reads package version codes across API levels. From API 28 (P) onward it uses the long version
 * code; before that it uses the int versionCode field. VersionApi groups calls that exist only
 * from API 28, including signing-certificate queries, so callers must check the SDK level before
 * using them.
 */
package app.version;

import android.annotation.TargetApi;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public abstract class VersionCompat {

    /**
     * Make use of {@link PackageInfo#getLongVersionCode} if the API is available,
     * otherwise use the deprecated one.
     */
    public static long getVersionCode(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The long form carries versionCodeMajor in its upper 32 bits. The int field used
            // below holds only the lower part.
            return VersionApi.readLongVersionCode(info);

        } else {
            return info.versionCode;
        }
    }

    /**
     * Calls introduced in API 28.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public abstract static class VersionApi {

        /**
         * Make use of {@link PackageInfo#getLongVersionCode} introduced in API 28.
         */
        public static long readLongVersionCode(@NonNull PackageInfo packageInfo) {
            return packageInfo.getLongVersionCode();
        }

        public static Signature[] getSigningHistory(SigningInfo signingInfo) {
            return signingInfo.getSigningCertificateHistory();
        }

        public static Signature[] getSigners(SigningInfo signingInfo) {
            return signingInfo.getApkContentsSigners();
        }

        public static boolean hasMultipleSigningCerts(SigningInfo signingInfo) {
            return signingInfo.hasMultipleSigners();
        }

        public static boolean hasSigningCert(PackageManager packageManager, String pkg,
                                             byte[] cert, int type) {
            // type is passed through to PackageManager.hasSigningCertificate, which expects one of
            // its CERT_INPUT constants describing what cert holds.
            return packageManager.hasSigningCertificate(pkg, cert, type);
        }
    }

}
