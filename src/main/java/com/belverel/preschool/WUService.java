/*
 * Runs a background service that holds a partial wake lock for its whole life. Every 30 seconds it
 * writes a "Wake up!" line to a dated log file under the app folder, then releases and re-acquires
 * the lock. onCreate acquires the lock and starts the timer, EnterTask does the periodic work, and
 * onDestroy stops the timer before letting the lock go. Binding returns a SimpleBinder, through
 * which a client can reach the service instance.
 */
package com.belverel.preschool;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;

import com.belverel.preschool.utils.LogHepler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WUService extends Service {
    /**
     * logit checks this on every call; false stops all file output from this class.
     */
    private static Boolean LOG_SWITCH = true;      // 日志文件总开关
    /**
     * Both formatters are static and are used only inside writeLogtoFile, which is synchronized,
     * so only one thread uses them at a time.
     */
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    // 日志的输出格式
    private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");       // 日志文件格式
    private static String MYLOG_PATH_SDCARD_DIR = "wu_log";      // 日志文件在sdcard中的路径

    private static String MYLOGFILEName = "wake_up.txt"; // 本类输出的日志文件名称

    private Timer timerTask;// every 30 seconds to wake up
    private PowerManager.WakeLock mWakeLock;

    public SimpleBinder sBinder;
    public WUService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sBinder = new SimpleBinder();
        // 创建唤醒锁
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.belverel.preschool");
        // 请求持有persist设备
        mWakeLock.acquire();
        timerTask = new Timer();
        // A delay of 0 runs the first EnterTask at once, then every 30000 ms on the timer's own
        // thread.
        timerTask.schedule(new EnterTask(), 0, 30 * 1000);  // 每30秒重新获取一次唤醒锁
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer first stops further scheduled runs from acquiring the lock again
        // after it is released here.
        timerTask.cancel();
        // 释放persist设备
        if (mWakeLock.isHeld())
            mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }

    public class SimpleBinder extends Binder {
        public int add(int a, int b) {
            return a + b;
        }

        public WUService getService() {
            return WUService.this;
        }
    }

    public class EnterTask extends TimerTask {
        @Override
        public void run() {
            logit("tata", "Wake up!", 'd');
            // 释放persist设备
            mWakeLock.release();
            // 请求持有persist设备
            mWakeLock.acquire();
        }
    }

    /**
     * 写log文件
     */
    private static void logit(String tag, String msg, char type) {
        // The type arrives as a char and becomes a one-letter column in the line; for example, 'd'
        // is written as "d".
        if (LOG_SWITCH)
            writeLogtoFile(String.valueOf(type), tag, msg);
    }

    /**
     * Log文件定位文件夹
     */
    private static String MarkFileDir(String dirPath) {
        // Follows the same path rule as ConstSet.MarkDir, without logging the path. Returns null
        // only when the folder is missing and cannot be created.
        String DIR_SPLIT = "/";
        String SDCard = "" + Environment.getExternalStorageDirectory();
        String pathName = SDCard + DIR_SPLIT + ConstSet.MY_APP_DIR;
        if (dirPath != null) {
            pathName = pathName + DIR_SPLIT + dirPath;
        }

        File myDir = new File(pathName);
        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                LogHepler.d("tata", "MarkDir failed: " + pathName);
                pathName = null;
            }
        }

        return pathName;
    }

    /**
     * 将日志写入文件
     */
    private static synchronized void writeLogtoFile(String mylogtype, String tag, String text) {// 新建或打开日志文件
        Date nowtime = new Date();
        String needWriteFiel = logfile.format(nowtime);
        // Each line has four parts: the time in the yyyy-MM-dd HH:mm:ss pattern, then the type,
        // the tag and the text. For example, the timer writes "<date time>\t  d    tata\t  Wake
        // up!".
        String needWriteMessage = myLogSdf.format(nowtime) + "\t  " + mylogtype + "    " + tag + "\t  " + text;
        String fileDir = MarkFileDir(MYLOG_PATH_SDCARD_DIR);
        // The file name starts with the day, so each day gets its own file, such as
        // <yyyy-MM-dd>@wake_up.txt. FileWriter in append mode adds to that day's file, or creates
        // it.
        File file = new File(fileDir, needWriteFiel + "@" + MYLOGFILEName);
        try (FileWriter filerWriter = new FileWriter(file, true);
             BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
            bufWriter.write(needWriteMessage);
            bufWriter.newLine();
            // Leaving the block closes both writers, on success or error; closing flushes the line to disk.
        } catch (IOException e) {
            // A failed write only prints the stack trace, and the calling timer task goes on to
            // cycle the wake lock.
            e.printStackTrace();
        }
    }
}
