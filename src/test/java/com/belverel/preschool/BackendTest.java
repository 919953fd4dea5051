/*
 * Runs the app's server-facing flows against a local SchoolServer started before and stopped after
 * every test, listening on the port of DouBiUrl.BASE_URL. Tests drive real activities, then use
 * Async.until to let worker threads finish and the main looper deliver their toasts and results,
 * and check the "userInfo" shared preferences the app writes. Tests that need the offline branch
 * stop the server partway and call startServer again at the end.
 */
package com.belverel.preschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belverel.preschool.activity.UserInfoActivity;
import com.belverel.preschool.db.CommentDBHelper;
import com.belverel.preschool.db.usercomment;
import com.belverel.preschool.user.ForgetActivity;
import com.belverel.preschool.user.GetNickTask;
import com.belverel.preschool.user.MainUserInfoActivity;
import com.belverel.preschool.user.UserLoginActivity;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.UploadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.SchoolServer;

/** The jobs that talk to the school's server, against its stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Taking the port from BASE_URL makes every URL the app builds from that base reach this
        // server.
        server = SchoolServer.start(Uri.parse(DouBiUrl.BASE_URL).getPort(), new File("stubs/server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The same preferences file the app keeps the logged-in profile in.
     */
    private static SharedPreferences profile() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * peek leaves the intent queued, so Async.until can poll it repeatedly; null means nothing was
     * started yet.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Returns as soon as the click is made; the login request is still running.
     */
    private static UserLoginActivity login(String uid, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(login, R.id.userName, uid);
        type(login, R.id.passWord, password);
        login.findViewById(R.id.userLoginBtn).performClick();
        return login;
    }

    private static void waitForToast(String text) throws Exception {
        Async.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns -1 while the view holds no bitmap, so a wait for a real width keeps polling until
     * the downloaded picture arrives.
     */
    private static int avatarWidth(Activity activity, int id) {
        Drawable shown = ((ImageView) activity.findViewById(id)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : -1;
    }

    @Test
    public void loginSavesTheProfileAndTheMeTabShowsIt() throws Exception {
        UserLoginActivity login = login("13800000001", "123456");
        // Opening MainActivity is the sign the login finished; the saved profile is only checked
        // after it.
        Async.until(() -> MainActivity.class.getName().equals(started(login)));
        assertTrue(login.isFinishing());
        assertEquals("张伟", profile().getString("userName", ""));
        assertEquals("123456", profile().getString("userPass", ""));
        assertEquals(DouBiUrl.BASE_URL + "pictures/13800000001.png", profile().getString("userHeadPic", ""));
        assertEquals(DouBiUrl.BASE_URL + "app.php", profile().getString("contUrl", ""));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("张伟", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        // The avatar is fetched on another thread, so its width of 48 is awaited rather than read
        // once.
        Async.until(() -> avatarWidth(main, R.id.userImage) == 48);
    }

    @Test
    public void loginRefusalsShowTheirToasts() throws Exception {
        // Each row gives a number, a password and the toast its refusal must produce; none may
        // open another screen.
        String[][] cases = {
                {"13800000001", "wrong", "登录失败，用户名或密码错误！"},
                {"13900000000", "123456", "未注册，请联系幼儿园开通！"},
                {"13800000005", "123456", "欠费暂停，请联系幼儿园！"},
                {"13800000006", "123456", "违规停止！"},
                {"13800000007", "123456", "已离校，无法使用！"}};
        for (String[] refused : cases) {
            UserLoginActivity login = login(refused[0], refused[1]);
            waitForToast(refused[2]);
            assertNull(started(login));
        }
        // For this account the login_error string is expected instead of a server message, and the
        // button must be enabled again for a retry.
        UserLoginActivity noChat = login("13800000003", "123456");
        waitForToast(noChat.getString(R.string.login_error));
        assertTrue(noChat.findViewById(R.id.userLoginBtn).isEnabled());
        // With the server down the request fails, which must give the network-error toast.
        server.stop();
        login("13800000001", "123456");
        waitForToast("登录失败，请检查网络！");
        startServer();
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(forget, R.id.userName, "13800000001");
        // The server prints the texted code to standard output; it is captured here and restored
        // in finally even if the wait times out.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            forget.findViewById(R.id.userCreditName).performClick();
            waitForToast("验证码已发送，请注意查收！");
        } finally {
            System.setOut(console);
        }
        // The six digits after the number are the code the reset must use.
        Matcher sms = Pattern.compile("SMS code for 13800000001: (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), sms.find());
        assertFalse(forget.findViewById(R.id.userCreditName).isEnabled());

        type(forget, R.id.userPassOne, "abcdef");
        // Picks a code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(forget, R.id.userCredit, sms.group(1).equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.commitBtn).performClick();
        waitForToast("验证码错误！");

        Thread.sleep(1100);
        type(forget, R.id.userCredit, sms.group(1));
        forget.findViewById(R.id.commitBtn).performClick();
        waitForToast("密码重置成功！");
        assertEquals(UserLoginActivity.class.getName(), started(forget));
        assertTrue(forget.isFinishing());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The new password has reached the saved profile, since the login screen fills it in from
        // there.
        assertEquals("abcdef", ((EditText) login.findViewById(R.id.passWord)).getText().toString());
        login.findViewById(R.id.userLoginBtn).performClick();
        Async.until(() -> MainActivity.class.getName().equals(started(login)));

        // A code is sent while the server is up; stopping it before the commit reaches the reset's
        // network-failure path, which must leave the saved password unchanged.
        ForgetActivity offline = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(offline, R.id.userName, "13800000001");
        offline.findViewById(R.id.userCreditName).performClick();
        waitForToast("验证码已发送，请注意查收！");
        server.stop();
        type(offline, R.id.userPassOne, "ghijkl");
        type(offline, R.id.userCredit, "123456");
        offline.findViewById(R.id.commitBtn).performClick();
        waitForToast("密码重置失败，请检查网络！");
        assertEquals("abcdef", profile().getString("userPass", ""));
        startServer();
    }

    /**
     * Saves a uid for the profile screen, opens it, taps the head picture, chooses the second
     * dialog item (the gallery) and answers the pick with a blank PNG of the given width and
     * height 30.
     */
    private static MainUserInfoActivity pickPicture(String uid, int width) throws Exception {
        profile().edit().putString("uid", uid).putString("userName", "李娜").commit();
        MainUserInfoActivity edit = Robolectric.buildActivity(MainUserInfoActivity.class).setup().get();
        File picture = Pictures.png("new-head.png", width, 30);
        edit.findViewById(R.id.userHeadBackground).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return edit;
    }

    @Test
    public void profileChangesReachTheServerThePreferencesAndTheMeTab() throws Exception {
        MainUserInfoActivity edit = pickPicture("13800000002", 40);
        type(edit, R.id.sigInfo, "新的签名");
        type(edit, R.id.inputPwd, "newpass");
        edit.findViewById(R.id.submitBtn).performClick();
        waitForToast("资料修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("新的签名", profile().getString("sign", ""));
        String head = profile().getString("userHeadPic", "");
        // The new avatar URL sits under uploads/ and starts with the uid and a dash.
        assertTrue(head, head.startsWith(DouBiUrl.BASE_URL + "uploads/13800000002-"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 40 is the width picked above, so the Me tab shows the uploaded picture and not an older
        // one.
        Async.until(() -> avatarWidth(main, R.id.userImage) == 40);

        // Logging in with the changed password shows the server stored it.
        UserLoginActivity login = login("13800000002", "newpass");
        Async.until(() -> MainActivity.class.getName().equals(started(login)));

        // A uid the server doesn't know must be refused with its toast and leave submit usable.
        MainUserInfoActivity unknown = pickPicture("13900000000", 20);
        unknown.findViewById(R.id.submitBtn).performClick();
        waitForToast("用户不存在！");
        assertTrue(unknown.findViewById(R.id.submitBtn).isEnabled());
    }

    /**
     * Sets the versionCode the package manager reports for this app, read by
     * CommonUtils.getVersionCode, then taps the check row.
     */
    private static void checkVersion(MainActivity main, int versionCode) {
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = versionCode;
        main.findViewById(R.id.check_layout).performClick();
    }

    @Test
    public void versionCheckShowsANewerARequiredOrNoNewerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Versions 1, 0 and 2 reach the three server answers: an optional offer, a required update
        // and no newer version.
        checkVersion(main, 1);
        Async.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("优化登录体验，修复已知问题", shadowOf(offer).getMessage().toString());
        assertTrue(shadowOf(offer).isCancelable());
        // Download opens the package with ACTION_VIEW; the offer is dismissed by hand because the
        // replaced button listener doesn't close it.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1/preschool-2.apk", download.getDataString());
        offer.dismiss();

        checkVersion(main, 0);
        // Waits for a new dialog, since the old offer stays the latest until another is shown.
        Async.until(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(required).isCancelable());
        // A required update has no later button, can't be cancelled and stays open after download
        // is pressed.
        assertFalse(required.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        required.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertTrue(required.isShowing());

        checkVersion(main, 2);
        waitForToast("已是最新版本");
        server.stop();
        checkVersion(main, 2);
        waitForToast("检查更新失败，请检查网络");
        startServer();
    }

    @Test
    public void newContentIsToldOnlyToAUserWhoHasIt() throws Exception {
        // This uid has no new content: after a second for the check thread and an idle main
        // looper, no toast may exist.
        profile().edit().putString("uid", "13800000002").putString("contUrl", DouBiUrl.BASE_URL + "app.php").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Changing only the uid makes the next resumed MainActivity find new content.
        profile().edit().putString("uid", "13800000001").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("有新的内容，请查看");
    }

    @Test
    public void nicknamesAreDeliveredOrCachedAndShownWithTheirPicture() throws Exception {
        AtomicReference<Message> delivered = new AtomicReference<>();
        // Message.obtain copies the message, because the looper recycles the original once
        // handleMessage returns.
        new GetNickTask(Arrays.asList("im_13800000002", "nobody"), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.set(Message.obtain(msg));
            }
        }).start();
        Async.until(() -> delivered.get() != null);
        assertEquals(ConstSet.SHOW_NEW_NICK, delivered.get().what);
        List<?> nicks = (List<?>) delivered.get().obj;
        // Of the two ids only one has a nickname, and the list holds just that entry.
        assertEquals(1, nicks.size());
        assertEquals("李老师", ((usercomment) nicks.get(0)).getNickName());

        CommentDBHelper db = CommentDBHelper.getDbInstance(RuntimeEnvironment.getApplication());
        // With no handler to tell, the result is read from the CommentDBHelper cache once join has
        // waited for the thread.
        GetNickTask cache = new GetNickTask(Arrays.asList("13800000001"), null);
        cache.start();
        cache.join();
        usercomment cached = db.Db_getComment("13800000001");
        assertEquals("乐乐妈妈", cached.getNickName());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userInfo", cached);
        // The cached record, passed as the userInfo extra, is enough for UserInfoActivity to show
        // the name and fetch the picture.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, show).setup().get();
        assertEquals("乐乐妈妈", ((TextView) info.findViewById(R.id.inputNickName)).getText().toString());
        Async.until(() -> avatarWidth(info, R.id.authorImage) == 48);
    }

    @Test
    public void uploadTellsTheListenerSizeProgressAndAnswer() throws Exception {
        // Atomics carry values from the upload thread, where every listener callback runs, back to
        // the test thread.
        AtomicInteger size = new AtomicInteger(), sent = new AtomicInteger();
        AtomicReference<String> answer = new AtomicReference<>();
        UploadUtil upload = UploadUtil.getInstance();
        upload.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(int responseCode, String message) {
                answer.set(responseCode + " " + message);
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                sent.set(uploadSize);
            }

            @Override
            public void initUpload(int fileSize) {
                size.set(fileSize);
            }
        });
        Map<String, String> condition = new HashMap<>();
        condition.put("id", "13800000001");
        condition.put("name", "张伟");
        // A 30x30 blank bitmap under the key headpath, sent with two form fields to the
        // user-update address.
        upload.uploadFile(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), "headpath", DouBiUrl.UPDATE_USER, condition);
        Async.until(() -> answer.get() != null);
        assertTrue(size.get() > 0);
        // The last progress value must equal the total given to initUpload, so every byte was
        // counted once.
        assertEquals(size.get(), sent.get());
        // The server answers this request with status 400 and a body holding status -1, and both
        // reach onUploadDone.
        assertTrue(answer.get(), answer.get().startsWith("400 ") && answer.get().contains("<status>-1</status>"));
    }
}
