/*
 * Holds app-wide constants and shared state: integer codes used as Handler message values, the
 * name of the app's folder on external storage, process-wide status flags, and three static
 * helpers. MarkMyAppDir and MarkDir build a path under external storage and create it on demand.
 * checkConnectivity asks the system connectivity service whether Wi‑Fi or mobile data is up. Every
 * member is static, so nothing here needs an instance.
 */
package com.belverel.preschool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belverel.preschool.utils.LogHepler;

import java.io.File;

public class ConstSet {
    // 自定义消息类型码
    public static final int RECEIVE_LOCATION = 0;   // 接收到定位的消息
    public static final int FOUND_HOTSPOT = 1;      // 发现新的挂在该域名下的hotspot
    public static final int UPDATE_RADIO = 2;       // 收音机广播
    public static final int DL_FINISH = 3;          // 资源文件下载完成
    public static final int UNZIP_FINISH = 4;       // 资源文件解压完成
    public static final int NEW_UNREAD = 5;         // 有新的未读信息
    public static final int UPDATE_UNREAD = 6;      // 未读信息目录已经更新
    public static final int START_UPDATE = 7;       // 开始检查更新
    public static final int NO_UPDATE = 8;          // 检查没有发现新版本
    public static final int MUST_UPDATE = 9;        // 检查有版本更新，而且必须
    public static final int SHOW_UPDATE = 10;       // 弹窗显示版本更新
    public static final int SHOW_NEW_USER = 11;     // 新注册用户成功，跳转到主界面
    public static final int SHOW_NEW_NICK = 12;     // 新的用户或者孩子，增加了
    public static final int SHOW_NICK_ERR = 13;     // 用户或者孩子已存在
    public static final int SHOW_NICK_AGAIN = 14;   // 第二次显示菜单
    public static final int DEBUG_IT = 15;          // debug
    public static final int LOGIN_IT = 16;          // 登录成功
    public static final int UPDATE_ERR = 17;        // 下载出错
    public static final int DL_BROKEN_PLUS = 18;    // 补充下载
    public static final int SHOW_DOWNLOADING = 19;  // 显示下载
    /**
     * Codes 0 to 19 run in sequence, then jump to 20, 30 and the screen codes 100, 200 and 300.
     * Each value must stay distinct because a Handler tells messages apart only by this integer,
     * which sendEmptyMessage sets, as MySelfFragment does with START_UPDATE.
     */
    public static final int MAP_NORMAL = 20;        // 地图正常
    public static final int MAP_LOCATING = 30;      // 地图定位

    public static final int SHOW_LIST = 100;        // listview
    public static final int SHOW_DETAIL = 200;      // detail activity
    public static final int USER_REG = 300;         // use reg.

    public static final String MY_APP_DIR = "bbt";       // 根目录名称

    /**
     * These static flags are shared by the whole process and start false. Since they are public
     * fields, they change only by direct assignment from other code.
     */
    public static boolean isUpdating = false;  // 检查升级过程中
    public static boolean isFinishing = false; // 应用程序正在退出
    public static boolean isLogin = false;     // 用户已经成功登录
    public static boolean isPaied = false;     // 已经购买

    /**
     * Starts as null, so any reader must allow for null until some code assigns the version name.
     */
    public static String verName = null;        // 应用程序版本号，供全局使用
    public static String urlCheckVer = "http://203.0.113.10/api/version/last";

    /**
     * 新建App路径
     */
    public static String MarkMyAppDir() {
        // Passing null makes MarkDir stop at the app folder itself, giving <external storage>/bbt.
        return MarkDir(null);
    }

    /**
     * 新建指定路径
     */
    public static String MarkDir(String dirPath) {
        String DIR_SPLIT = "/";
        // Concatenating with an empty string turns the File returned for external storage into its
        // path text.
        String SDCard = "" + Environment.getExternalStorageDirectory();
        String pathName = SDCard + DIR_SPLIT + MY_APP_DIR;
        if (dirPath != null) {
            // For example, dirPath "wu_log" gives <external storage>/bbt/wu_log, and mkdirs below
            // also creates any missing parent folders.
            pathName = pathName + DIR_SPLIT + dirPath;
        }

        LogHepler.d("tata", "MarkDir: " + pathName);
        File myDir = new File(pathName);
        // An existing path is returned as is. The result is null only when mkdirs fails, so
        // callers must check for null before using it.
        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                LogHepler.d("tata", "MarkDir failed: " + pathName);
                pathName = null;
            }
        }

        return pathName;
    }

    /**
     * Checks if the device has any active internet connection.
     * @return true device with internet connection, otherwise false.
     */
    public static boolean checkConnectivity(Context context)
    {
        // 获得网络连接服务
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取GPRS状态（无此网络类型的设备返回null）
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo yields null on devices without that network type. Mapping that to a null
        // state makes the comparisons below simply false instead of throwing.
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

        // 获取WIFI状态
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

        // Wi‑Fi is tested before mobile, and CONNECTING counts as connected, so a link still being
        // set up returns true. If both states are null or any other value, the result is false.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
        {
            LogHepler.d("tata", "CONNECT!");
            return true;
        }
        else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
        {
            LogHepler.d("tata", "CONNECT!");
            return true;
        }
        else
        {
            LogHepler.d("tata", "no network!");
            return false;
        }
    }
}
