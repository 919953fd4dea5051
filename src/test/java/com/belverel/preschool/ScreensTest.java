/*
 * Checks screens whose behaviour is decided on the phone: prefilled login fields, input refusals,
 * the Me tab rows and logout, the profile editor, the user-info screen and the crash screen. No
 * server is started here, so any network request fails; the Me tab test relies on that to show a
 * failed content check stays silent. saveProfile seeds the "userInfo" preferences before a screen
 * is built.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belverel.preschool.activity.UncaughtExDisplayActivity;
import com.belverel.preschool.activity.UserInfoActivity;
import com.belverel.preschool.db.usercomment;
import com.belverel.preschool.user.ForgetActivity;
import com.belverel.preschool.user.MainUserInfoActivity;
import com.belverel.preschool.user.UserLoginActivity;
import com.tencent.qcloud.timchat.ui.MessageNotifySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes key and value pairs, so ("uid", "a", "userName", "b") makes two puts; the argument
     * count must be even.
     */
    private static void saveProfile(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginScreenShowsSavedCredentialsAndRefusesAnEmptyField() {
        // The login screen must fill both fields from these saved values.
        saveProfile("uid", "13800000001", "userPass", "123456");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals("13800000001", text(login, R.id.userName));
        assertEquals("123456", text(login, R.id.passWord));

        ((EditText) login.findViewById(R.id.passWord)).setText("");
        login.findViewById(R.id.userLoginBtn).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.userLoginBtn).isEnabled());

        login.findViewById(R.id.forgetPassIntent).performClick();
        assertEquals(ForgetActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgetScreenRefusesANumberThatIsNotAMobileNumber() {
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.userName)).setText("12345678901");
        forget.findViewById(R.id.userCreditName).performClick();
        assertEquals("请先输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.findViewById(R.id.userCreditName).isEnabled());

        // Submitting with the same number gives its own, different refusal.
        forget.findViewById(R.id.commitBtn).performClick();
        assertEquals("用户名必须为手机号！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsTheProfileOpensItsRowsAndLogsOut() throws Exception {
        saveProfile("uid", "13800000001", "userName", "张伟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("张伟", text(main, R.id.userName));
        // The version row shows the reported versionName, here 1.0.
        assertEquals("1.0", text(main, R.id.versionInfo));
        // The avatar is loaded off the main thread, so its arrival is awaited before anything
        // else.
        Async.until(() -> ((ImageView) main.findViewById(R.id.userImage)).getDrawable() != null);
        // Half a second and an idle looper let the CheckNewContent task started in onResume
        // finish; without a server it can only fail, and MainActivity's content handler reacts to
        // NEW_UNREAD alone, so no update-error toast may appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a failed content check is no failed update check", ShadowToast.getTextOfLatestToast());
        // MainActivity.onCreate starts WUService.
        assertEquals(WUService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // The head row opens the profile editor and the settings row the notify settings screen.
        main.findViewById(R.id.userHeadBg).performClick();
        assertEquals(MainUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.settings_layout).performClick();
        assertEquals(MessageNotifySettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Confirming exit must open the login screen, finish MainActivity and close the dialog;
        // idle lets queued work run first.
        main.findViewById(R.id.exit_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_to_exit), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void profileScreenShowsTheSavedProfileTakesAGalleryPictureAndRefusesALongPassword() throws Exception {
        saveProfile("uid", "13800000001", "userName", "张伟", "sign", "开开心心");
        MainUserInfoActivity profile = Robolectric.buildActivity(MainUserInfoActivity.class).setup().get();
        assertEquals("13800000001", text(profile, R.id.inputChildName));
        assertEquals("张伟", text(profile, R.id.inputNickName));
        assertEquals("开开心心", text(profile, R.id.sigInfo));

        // A 40x30 picture; with a 300-pixel longest-side limit as in HeadCreateActivity the scale
        // is min(1, 300/40) = 1, so width 40 is expected on screen.
        File picture = Pictures.png("picked.png", 40, 30);
        profile.findViewById(R.id.userHeadBackground).performClick();
        // Item 1 is the gallery choice, which must start ACTION_PICK for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.authorImage)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());

        ((EditText) profile.findViewById(R.id.inputPwd)).setText("1234567890123456");
        profile.findViewById(R.id.submitBtn).performClick();
        assertEquals("密码不能超过15个字符！", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.findViewById(R.id.submitBtn).isEnabled());
    }

    @Test
    public void userInfoScreenShowsTheUsercommentItIsGiven() {
        usercomment user = new usercomment();
        user.setUid("im_13800000002");
        user.setNickName("李老师");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userInfo", user);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        assertEquals("im_13800000002", text(info, R.id.inputChildName));
        assertEquals("李老师", text(info, R.id.inputNickName));
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWithItsTrace() {
        // Calls the handler DemoApplication.onCreate installed directly, with a made-up exception,
        // instead of crashing a thread.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("broken on purpose"));
        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UncaughtExDisplayActivity.class.getName(), crash.getComponent().getClassName());
        UncaughtExDisplayActivity screen = Robolectric.buildActivity(UncaughtExDisplayActivity.class, crash).setup().get();
        // The EXCEPTION extra holds the printed trace, whose first line is the exception's class
        // and message.
        assertTrue(text(screen, R.id.textViewException).startsWith("java.lang.IllegalStateException: broken on purpose"));
        assertNotNull(screen.getIntent().getStringExtra("EXCEPTION"));
    }
}
