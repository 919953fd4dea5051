/*
 * Displays a user's profile taken from the serializable "userInfo" extra of the starting intent.
 * initView binds everything at creation: it fills the uid and nickname views and loads the avatar.
 * onDestroy clears the avatar image and the submit button's background.
 */
package com.belverel.preschool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belverel.preschool.R;
import com.belverel.preschool.db.usercomment;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.HeadCreateActivity;
import com.squareup.picasso.Picasso;

public class UserInfoActivity extends HeadCreateActivity {

    // 界面组件
    private RelativeLayout titleLinearLayout;
    private ImageView userCreditPic;
    private ImageView userNamePic;
    private ImageView userAreaPic;
    private ImageView exitUserBtn;

    private ImageView userHead;
    private EditText userPassOne;
    private TextView userPhone;
    private TextView userName;
    private EditText userSign;
    private TextView inputNum;
    private EditText area;
    private RelativeLayout userHeadBackground;

    private Button sentBtn;
    private Button submitBtn; //提交按钮

    private ProgressDialog pd;

    // 其他变量
    private Bitmap bmp = null; //用户点击的图片
    private usercomment user;
    private int sex = 0;

    private String nickName;// 用户昵称
    private String sign;    // 个人介绍

    private byte[] imageDate = null;//待上传的图片
    private Uri photoUri; //图片路径
    private ImageView go;
    private ImageView nextGo;

    /**
     * Acts on no message.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initView();
    }

    @Override
    public void uploadImage(String headPic, Drawable drawable, byte[] imgDate) {
    }

    //初始化界面组件
    private void initView() {
        Intent it=getIntent();
        getUserInfo();
        // The extra is cast to usercomment and used without a null check, so the starting intent
        // must carry it.
        user = (usercomment) it.getSerializableExtra("userInfo");

        //手机号
        userPhone = findViewById(R.id.inputChildName);
        userPhone.setText(user.getUid());

        //用户名
        userName = findViewById(R.id.inputNickName);
        userName.setText(user.getNickName());

        //头像
        userHead = findViewById(R.id.authorImage);
        // A null or empty icon value selects the default avatar. Otherwise the value is appended
        // to DouBiUrl.PICTURE_URL and loaded, with the default avatar as placeholder.
        if ((user.getIconUrl() == null)||("".equals(user.getIconUrl()))) {
            Picasso.with(this)
                    .load(R.drawable.default_avatar)
                    .into(userHead);
        } else {
            Picasso.with(this)
                    .load(DouBiUrl.PICTURE_URL + user.getIconUrl())
                    .placeholder(R.drawable.default_avatar)
                    .into(userHead);
        }
        // 显示原头像大图
        userHeadBackground = findViewById(R.id.userHeadBackground);

        //提交哪里
        submitBtn = findViewById(R.id.submitBtn);
        sentBtn = findViewById(R.id.sentBtn);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recyle works on views found in initView, so it relies on onCreate having completed.
        recyle();
    }

    // 回收资源
    private void recyle() {
        // Clearing the image and the background drops the views' references to their drawables
        // when the screen is destroyed.
        userHead.setImageBitmap(null);
        submitBtn.setBackgroundResource(0);
    }
}
