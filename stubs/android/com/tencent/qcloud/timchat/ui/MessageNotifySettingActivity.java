/* Stand-in for the chat UI module (com.tencent.qcloud) that the app embeds, which can't be had here: only the members the app calls. */
package com.tencent.qcloud.timchat.ui;

import android.app.Activity;

/**
 * A plain screen in place of the chat module's own.
 */
public class MessageNotifySettingActivity extends Activity {
}
