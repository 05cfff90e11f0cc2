/*
 * Static helpers around Android packages and downloads: launching an installed app, reading the
 * package name from an APK file, starting an install for a file URI, turning a finished
 * DownloadManager entry into a local File, and checking or removing names in a shared static list.
 * The methods do not call one another, and pendingNames is the only state, shared by every caller
 * in the process.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
    /**
     * Process-wide list that is not synchronized; contains and remove compare names with equals.
     */
    private static List<String> pendingNames = new ArrayList();

    public AppUtils() {
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null intent means the package is not installed or has no launchable activity, and then
        // the call does nothing.
        if(null != intent) {
            context.startActivity(intent);
        }

    }

    public static String getApkPackageName(Context context, String apkPath) {
        String packageName = null;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            // The archive info is null when the file cannot be parsed as a package, so null is
            // returned, as it is after any caught exception.
            if(info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                packageName = appInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageName;
    }

    public static void installApk(Context context, Uri uri) {
        Intent install = new Intent(StringDecoder.decode(""));
        // NEW_TASK lets the install screen start from a non-Activity context such as the
        // application context.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setDataAndType(uri, StringDecoder.decode(""));
        context.startActivity(install);
    }

    public static File getDownloadedFile(Context context, long downloadId) {
        File file = null;
        // -1 means there is no download, so null is returned without a query.
        if(downloadId != -1L) {
            DownloadManager dm = (DownloadManager)context.getSystemService(StringDecoder.decode(""));
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            // Because only successful entries match, a pending, paused or failed download gives an
            // empty cursor and a null result.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor c = dm.query(query);
            if(c != null) {
                if(c.moveToFirst()) {
                    String filename = c.getString(c.getColumnIndex(StringDecoder.decode("")));
                    if(!TextUtils.isEmpty(filename)) {
                        file = new File(Uri.parse(filename).getPath());
                    }
                }

                c.close();
            }
        }

        return file;
    }

    public static void removePendingName(String packageName) {
        // remove drops only the first match, so a name added twice stays listed once.
        if(pendingNames.contains(packageName)) {
            pendingNames.remove(packageName);
        }

    }

    public static boolean containsPendingName(String packageName) {
        return pendingNames.contains(packageName);
    }
}
