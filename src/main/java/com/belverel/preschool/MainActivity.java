/*
 * Hosts MySelfFragment and turns update-check messages into dialogs and toasts. The fragment is
 * given handler; a START_UPDATE message from it starts a CheckVersion task with the same handler,
 * which answers with SHOW_UPDATE, MUST_UPDATE, NO_UPDATE or UPDATE_ERR. Every onResume also starts
 * a CheckNewContent task that reports to a separate handler, and onCreate starts WUService.
 */
package com.belverel.preschool;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.belverel.preschool.activity.MySelfFragment;
import com.belverel.preschool.user.CheckNewContent;
import com.belverel.preschool.user.CheckVersion;
import com.belverel.preschool.user.UserLoginActivity;

/**
 * 登录后的主界面：显示“我”页面，检查新版本和新内容
 */
public class MainActivity extends FragmentActivity {

    public boolean isConflict = false;

    /**
     * Created while the activity is constructed on the main thread, so messages posted by the
     * check threads are handled there, where dialogs and toasts may be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstSet.START_UPDATE:
                    new CheckVersion(MainActivity.this, handler).getCheckVersionTast().start();
                    break;
                case ConstSet.SHOW_UPDATE:
                    // msg.obj must be the CheckVersion.versionInfo the check task sent; the
                    // boolean picks an optional or a required update.
                    showUpdateDialog((CheckVersion.versionInfo) msg.obj, false);
                    break;
                case ConstSet.MUST_UPDATE:
                    showUpdateDialog((CheckVersion.versionInfo) msg.obj, true);
                    break;
                case ConstSet.NO_UPDATE:
                    Toast.makeText(MainActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case ConstSet.UPDATE_ERR:
                    Toast.makeText(MainActivity.this, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 新内容检查只报告有新内容，失败时不当作检查更新失败
    private Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ConstSet.NEW_UNREAD) {
                Toast.makeText(MainActivity.this, "有新的内容，请查看", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager already holds the fragment, so a new one is
        // added only when none is found; the handler is set either way because it belongs to this
        // activity instance.
        MySelfFragment fragment = (MySelfFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = new MySelfFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        fragment.setHandler(handler);
        startService(new Intent(this, WUService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, not only on first creation.
        new CheckNewContent(this, contentHandler).getCheckNewTast().start();
    }

    private void showUpdateDialog(CheckVersion.versionInfo info, boolean must) {
        final String url = info.getUrl();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage(info.getDescription())
                .setPositiveButton("立即下载", null)
                .setCancelable(!must);
        if (!must) {
            builder.setNegativeButton("以后再说", null);
        }
        // getButton only finds the button after show(); setting its listener directly bypasses the
        // dialog's own click handling, which is what would dismiss it.
        AlertDialog dialog = builder.show();
        // 下载按钮打开下载地址；必须更新时对话框不关闭
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public void logout() {
        startActivity(new Intent(this, UserLoginActivity.class));
        finish();
    }
}
