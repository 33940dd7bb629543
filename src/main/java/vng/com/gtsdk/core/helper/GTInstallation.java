/*
 * Gives each install of the app an identifier kept as text in a file in the app's private files
 * directory. If the file is missing, the first call to id writes the package's first-install time
 * there, as decimal milliseconds. It then reads the file back and keeps the text in a static field
 * for the life of the process. Exceptions are caught, so callers get the text "unknown" instead of
 * an error.
 */
package vng.com.gtsdk.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class GTInstallation {
    private static final String INSTALLATION = "M6_FIRST_INSTALLTIME";
    private static String sID = null;

    /**
     * Synchronized, so concurrent first calls cannot both create or read the file while sID is
     * still null. After the first value is stored, calls return it without touching the disk.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists())
                    writeInstallationFile(installation, context);
                // readInstallationFile returns "unknown" on its own failures, and that text is
                // then cached here for the rest of the process.
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Returned without setting sID, so the next call tries the file again.
                return "unknown";
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) {
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            // The whole file goes into one buffer sized from its length, which is cast to int.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            // Decoded with the platform default charset, the same one getBytes uses when the file
            // is written.
            return new String(bytes);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * All failures are swallowed here. A failed lookup or write removes the file, so the next
     * start writes it again.
     */
    private static void writeInstallationFile(File installation, Context context) {
        // Opening the stream creates or truncates the file before the lookup runs. If
        // installTimeFromPackageManager returns null, getBytes throws, and the catch below deletes
        // the empty file.
        try (FileOutputStream out = new FileOutputStream(installation)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                String installTime = installTimeFromPackageManager(pi);
                out.write(installTime.getBytes());
            } catch (Exception e) {
                installation.delete();
            }
        } catch (Exception e) {
        }
    }

    private static String apkUpdateTime(PackageManager pm, String packageName) {
        String result = null;

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            File apk = new File(ai.sourceDir);
            result = Long.toString(apk.lastModified());
            if (!apk.exists())
                result = null;
        } catch (Exception e) {
        }
        return result;
    }

    private static String installTimeFromPackageManager(PackageInfo pi) {
        String installTime;

        try {
            installTime = Long.toString(pi.firstInstallTime);
        } catch (Exception e) {
            installTime = null;
        }

        return (installTime);
    }
}
