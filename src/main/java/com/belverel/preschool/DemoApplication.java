/*
 * Keeps the running Application in a static field and installs a process-wide handler for uncaught
 * exceptions. The handler prints the stack trace into a string, passes it as the EXCEPTION extra
 * to UncaughtExDisplayActivity started in a fresh task, then kills the current process.
 */
package com.belverel.preschool;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.belverel.preschool.activity.UncaughtExDisplayActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用程序：全局实例，未捕获的异常显示在 UncaughtExDisplayActivity 上
 */
public class DemoApplication extends Application {

    /**
     * Set in onCreate; until then getInstance returns null and getContext throws.
     */
    private static DemoApplication instance;

    public static DemoApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(DemoApplication.this, UncaughtExDisplayActivity.class);
                intent.putExtra("EXCEPTION", trace.toString());
                // NEW_TASK is needed to start an activity from the Application context; CLEAR_TASK
                // drops the screens of the failing task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // 结束出错的进程，异常页面在新进程中显示
                Process.killProcess(Process.myPid());
            }
        });
    }
}
