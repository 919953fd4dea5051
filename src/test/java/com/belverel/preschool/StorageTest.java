/*
 * Robolectric tests for the app's local storage and device checks. The comment database must keep
 * one row per uid. The user store must round-trip the profile, phone pair and install mark. The
 * wake-up service must write its daily log line and keep going when the log folder can't be made.
 * MarkDir must build folders under the app root, and the connectivity check must follow wifi and
 * then mobile. Each test builds its objects on the Robolectric application, and the service test
 * also reads started activities and wake locks through Robolectric shadows.
 */
package com.belverel.preschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belverel.preschool.db.CommentDBHelper;
import com.belverel.preschool.db.usercomment;
import com.belverel.preschool.utils.UserGetHelp;
import com.belverel.preschool.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * The icon path is built from the uid, so "im_1" gives "pictures/im_1.png", which the first
     * test reads back; the type is always "2".
     */
    private static usercomment comment(String uid, String nickName) {
        usercomment user = new usercomment();
        user.setUid(uid);
        user.setNickName(nickName);
        user.setIconUrl("pictures/" + uid + ".png");
        user.setType("2");
        return user;
    }

    @Test
    public void commentDbFindsASavedUsercommentAndKeepsOneRowPerUid() {
        CommentDBHelper db = new CommentDBHelper(RuntimeEnvironment.getApplication());
        db.Db_comment_save(comment("im_1", "乐乐妈妈"));
        db.Db_comment_save(comment("im_2", "李老师"));
        // A second save for "im_1" must replace the first: the later nick name is expected back,
        // and the row count below must stay 1.
        db.Db_comment_save(comment("im_1", "乐乐爸爸"));

        usercomment found = db.Db_getComment("im_1");
        assertEquals("乐乐爸爸", found.getNickName());
        assertEquals("pictures/im_1.png", found.getIconUrl());
        assertEquals("李老师", db.Db_getComment("im_2").getNickName());
        // An unknown uid is expected to give null, not an empty object.
        assertNull(db.Db_getComment("im_3"));
        // The count runs straight on comment_table, not through Db_getComment, so a duplicate row
        // that the lookup would hide still fails the test; try-with-resources closes the cursor.
        try (Cursor rows = db.getReadableDatabase().rawQuery("select count(*) from comment_table where uid = ?", new String[] {"im_1"})) {
            rows.moveToFirst();
            assertEquals(1, rows.getInt(0));
        }
    }

    @Test
    public void userStoreKeepsProfilePhoneAndInstallMark() {
        // UserGetHelp is an Activity, so Robolectric builds it, and it is taken only as far as
        // onCreate before its storage calls.
        UserGetHelp store = Robolectric.buildActivity(UserGetHelp.class).create().get();
        UserInfo user = new UserInfo();
        user.setUid("13800000001");
        user.setUserPass("123456");
        user.setUserName("张伟");
        user.setContUrl("http://127.0.0.1/app.php");
        store.setUserInfo(user);
        // Keys and values are parallel arrays: "sign" gets the new signature and "userName"
        // replaces the name given to setUserInfo, while fields not named must keep their earlier
        // values.
        store.updateUserInfo(new String[] {"sign", "userName"}, new String[] {"新签名", "张三"});

        UserInfo saved = store.getUserInfo();
        assertEquals("13800000001", saved.getUid());
        assertEquals("123456", saved.getUserPass());
        assertEquals("张三", saved.getUserName());
        assertEquals("新签名", saved.getSign());
        assertEquals("http://127.0.0.1/app.php", saved.getContUrl());
        // The head path was never set and is expected back as an empty string, not null.
        assertEquals("", saved.getHeadPath());

        // Before setPhone, the pair is two empty strings; afterwards it comes back in the order
        // passed.
        assertArrayEquals(new String[] {"", ""}, store.getPhone());
        store.setPhone("u1", "c1");
        assertArrayEquals(new String[] {"u1", "c1"}, store.getPhone());
        assertEquals("", store.getInstall());
        store.setInstall("1");
        assertEquals("1", store.getInstall());
    }

    @Test
    public void wakeUpServiceWritesItsLineInTheDaysLogFile() throws Exception {
        // Only create() is called; the line is written asynchronously, so the test polls for the
        // file before reading it.
        ServiceController<WUService> service = Robolectric.buildService(WUService.class).create();
        // The name is today's date in yyyy-MM-dd form followed by "@wake_up.txt", in bbt/wu_log
        // under external storage.
        File log = new File(Environment.getExternalStorageDirectory(),
                "bbt/wu_log/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "@wake_up.txt");
        Async.until(() -> log.exists() && log.length() > 0);
        String line = Files.readAllLines(log.toPath()).get(0);
        // Only the end of the line is checked, so whatever comes before it is ignored; the line
        // itself is the failure message.
        assertTrue(line, line.endsWith("d    tata\t  Wake up!"));
        Thread.sleep(500); // the tick goes on after its line: it releases and re-takes the wake lock
        assertNoCrashScreen();
        service.destroy();
        // Destroying the service must leave the most recent wake lock released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A log folder that can't be made: the line is lost, the service goes on.
        File appRoot = log.getParentFile().getParentFile();
        // The steps run in order because each folder must be empty before it can be deleted; the
        // plain file left in place of bbt makes any folder under it impossible to create, and &&
        // stops at the first step that returns false.
        assertTrue(log.delete() && log.getParentFile().delete() && appRoot.delete() && appRoot.createNewFile());
        ServiceController<WUService> blocked = Robolectric.buildService(WUService.class).create();
        Thread.sleep(500);
        blocked.destroy();
        new File(log.getName()).delete(); // with no folder, the line goes to the working directory
        assertNoCrashScreen();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call looks only
     * at the oldest start not yet checked.
     */
    private static void assertNoCrashScreen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The two-argument assertNull takes the message first, so this asserts that no activity
        // was started at all; the intent's EXCEPTION extra is only the failure text.
        assertNull(started == null ? null : started.getStringExtra("EXCEPTION"), started);
    }

    @Test
    public void markDirMakesTheFolderUnderTheAppRoot() {
        // The folder is expected at external storage + "/bbt/photos" and must exist afterwards;
        // the app root itself has no trailing slash.
        String dir = ConstSet.MarkDir("photos");
        assertEquals(Environment.getExternalStorageDirectory() + "/bbt/photos", dir);
        assertTrue(new File(dir).isDirectory());
        assertEquals(Environment.getExternalStorageDirectory() + "/bbt", ConstSet.MarkMyAppDir());
    }

    @Test
    public void connectivityFollowsWifiThenMobileAndToleratesAMissingNetworkType() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is down while mobile is only CONNECTING, and the check is still expected to report
        // true.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(ConstSet.checkConnectivity(context));

        // With no info for the mobile type and wifi down, the check must return false rather than
        // throw.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(ConstSet.checkConnectivity(context));

        // Connected wifi alone must give true even though mobile info is still missing.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConstSet.checkConnectivity(context));
    }
}
