/*
 * Robolectric tests for the request builders, the login-reply parser and the Glide image loader.
 * The three XML builders must write their request from a UserInfo, leaving unset values and the
 * string "null" empty and returning null for a null user. The parser must keep the district apart
 * from the job. The loader must show a picture file as a circle.
 */
package com.belverel.preschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belverel.preschool.user.UserForgetXml;
import com.belverel.preschool.user.UserLoginXml;
import com.belverel.preschool.user.UserUpdateXml;
import com.belverel.preschool.utils.GlideImageLoad;
import com.belverel.preschool.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void xmlBuildersWriteTheRequestAndBlankOutMissingValues() {
        UserInfo user = new UserInfo();
        user.setOpType("logon");
        user.setUid("13800000001");
        // The literal string "null" must come out as an empty pwd element, like a missing value.
        user.setUserPass("null");
        // The login builder writes the op type under an action element, unlike the other two
        // builders, which use opType.
        assertEquals("<rt><action>logon</action><uid>13800000001</uid><pwd></pwd></rt>", new UserLoginXml().create(user));

        user.setUserName("张伟");
        user.setCode("123456");
        user.setCity("南京");
        // Fields never set (pass, headpath, province) are written as empty elements; the forget
        // and update builders must produce this same text.
        String expected = "<rt><opType>logon</opType><user>张伟</user><pass></pass><code>123456</code>"
                + "<headpath></headpath><province></province><city>南京</city></rt>";
        assertEquals(expected, new UserForgetXml().create(user));
        assertEquals(expected, new UserUpdateXml().create(user));

        assertNull(new UserLoginXml().create(null));
        assertNull(new UserForgetXml().create(null));
        assertNull(new UserUpdateXml().create(null));
    }

    @Test
    public void loginReplyKeepsTheDistrictApartFromTheJob() throws Exception {
        UserInfo user = new UserLoginXml().parse(
                "<rs><status>0</status><xian>玄武区</xian><job>保育员</job></rs>".getBytes("UTF-8"));
        assertEquals("玄武区", user.getDistrict());
        assertEquals("保育员", user.getJob());
    }

    @Test
    public void glideShowsAPictureAsACircle() throws Exception {
        File picture = Pictures.png("head.png", 20, 20);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Fixed layout params give Glide a 20x20 target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
        GlideImageLoad.getInstance().setImage(picture.getAbsolutePath(), R.drawable.default_avatar, view);
        // Glide loads off the main thread, so the test polls until the circular drawable replaces
        // whatever was there before.
        Async.until(() -> view.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) view.getDrawable()).isCircular());
    }
}
