/*
 * Runs the login screen: it validates the name and password fields, hashes the password with MD5
 * and runs the HTTP login through UserLoginLogic on a worker thread. The result comes back to the
 * main thread through hanlderLogin. A status of "0" triggers a delayed second message that
 * configures the IM SDK and logs in to it, with this activity as the callback. On IM success or a
 * kick-off, navToHome saves the server's user info with the plaintext password and opens
 * MainActivity. The worker thread and the handler share the userInfo, text and uPass fields.
 */
package com.belverel.preschool.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.pushagent.PushManager;
import com.belverel.preschool.MainActivity;
import com.belverel.preschool.R;
import com.belverel.preschool.utils.LogHepler;
import com.belverel.preschool.utils.Md5Util;
import com.belverel.preschool.utils.UserGetHelp;
import com.belverel.preschool.utils.UserInfo;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.ui.customview.DialogActivity;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.ui.NotifyDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 登录页面
 * 
 */
public class UserLoginActivity extends UserGetHelp implements  TIMCallBack {

	protected static final int UPLOAD_FILE_DONE = 2;
	private String TAG = UserLoginActivity.class.getSimpleName();

	private ImageButton loginBtn;
	private ImageButton registerLoginBtn;
	private ImageButton qqLogin;
	private ImageButton weiBoLogin;

	private EditText loginName;
	private EditText loginPass;
	private TextView forgetPass;
	private ImageButton loginBackBtn;
	private ImageButton helpBtn;

	private ImageView loginSoild;
	private ImageView otherLogin;

	private TextView forgetPassIntent;// 忘记密码
	private ImageView forgetPassEnglish;
	private ImageView forgetPassChinese;
	private TextView regIntent;// 去注册

	private RelativeLayout userLoginInputBodyLinearLayout;
	private RelativeLayout userNameBodyLinearLayout;
	private LinearLayout userLoginBodyLinearLayout;

	private RelativeLayout titleLinearLayout;
	private ImageView loginQuanquanImage;
	
	private ProgressDialog pd ;
	private boolean progressShow;
	private UserLoginLogic userLoginLogic; 
	/**
	 * Plaintext password, kept apart from the MD5 hash given to userLoginLogic so that navToHome
	 * can store it.
	 */
	private String uPass = null;
	
	
	/**
	 * Restores the content view and fills the fields from the stored user, but does not log in by
	 * itself.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_e);
		userLoginLogic = new UserLoginLogic();
		initView();
		UserInfo sysUser = getUserInfo();
		LogHepler.d("tata","uid " + sysUser.getUid());
		
		// Prefills only when both the stored uid and the stored password are non-empty, so a
		// half-saved account leaves the fields blank.
		if(sysUser != null && sysUser.getUid() != null && !"".equals(sysUser.getUid()) && sysUser.getUserPass() != null && !"".equals(sysUser.getUserPass())){
			loginName.setText(sysUser.getUid());
			loginPass.setText(sysUser.getUserPass());
			userLoginLogic.setUid(sysUser.getUid());
			// The logic object always receives the MD5 hash, never the plaintext password.
			userLoginLogic.setUserPass(Md5Util.string2MD5(sysUser.getUserPass()));
			uPass = sysUser.getUserPass();
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		loginName = findViewById(R.id.userName);
		// Both input fields use onKeyLis, so Enter in either one hides the keyboard.
		loginName.setOnKeyListener(new onKeyLis());
		
		loginPass = findViewById(R.id.passWord);
		loginPass.setOnKeyListener(new onKeyLis());
		
		loginBtn = findViewById(R.id.userLoginBtn);
		userLoginBodyLinearLayout = findViewById(R.id.userLoginBodyLinearLayout);
		// Tapping the page background hides the soft keyboard through loseKey.
		userLoginBodyLinearLayout.setOnClickListener(new loseKey());
		
		loginBtn.setOnClickListener(new loginClick());
		
		userLoginInputBodyLinearLayout = findViewById(R.id.userLoginInputBodyLinearLayout);
		userNameBodyLinearLayout = findViewById(R.id.userNameBodyLinearLayout);
		
		forgetPassIntent = findViewById(R.id.forgetPassIntent);
		forgetPassIntent.setOnClickListener(new forgetPassClick());
		regIntent = findViewById(R.id.regIntent);
		regIntent.setOnClickListener(new regClick());

	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 * Message 0 comes from the worker thread after the HTTP request, and message 1 is sent by this
	 * handler itself to start the IM login.
	 */
	private Handler hanlderLogin = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(userInfo != null){
					if( userInfo.getStatus() != null && "0".equals( userInfo.getStatus())){
						text = "登录成功！";
						
						// This break leaves the whole switch before the toast, so on status "0"
						// the progress dialog stays up and the button stays disabled until
						// onSuccess or onError.
						hanlderLogin.sendEmptyMessageDelayed(1, 1000);
						break;
					}else if(userInfo.getStatus() != null && "2".equals( userInfo.getStatus())){

						text = "未注册，请联系幼儿园开通！";
					}else if(userInfo.getStatus() != null && "4".equals( userInfo.getStatus())){

						text = "登录失败，用户名或密码错误！";
					}else if(userInfo.getStatus() != null && "5".equals( userInfo.getStatus())){

						text = "欠费暂停，请联系幼儿园！";
					}else if(userInfo.getStatus() != null && "6".equals( userInfo.getStatus())){

						text = "违规停止！";
					}else if(userInfo.getStatus() != null && "7".equals( userInfo.getStatus())){

						text = "已离校，无法使用！";
					}else{
						
						text = "登录失败，请检查网络！";
					}
					
					loginBtn.setEnabled(true);
					pd.dismiss();
					
				}else{
					text = "服务器故障";
					loginBtn.setEnabled(true);
					pd.dismiss();
				}
				Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
				
				break;
			case 1:
				userLoginSys();
				break;
			}
		}
	};
	
	/**
	 * Written by the worker thread in loginClick and read on the main thread by the handler,
	 * userLoginSys and navToHome.
	 */
	private UserInfo userInfo = null;
	private String text = "";
	/**
	 * Starts at 0, so the first click always passes the throttle.
	 */
	long lastClick ;
	class loginClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Accepts a click only when more than 3000 ms have passed since the last accepted one.
			// For example, if one click is accepted at time t, a click at t+2000 is ignored and a
			// click at t+3500 goes through. Ignored clicks do not move lastClick.
			if(System.currentTimeMillis() - lastClick > 3000){
				lastClick = System.currentTimeMillis();
			}else
				return;
			
			if(!TextUtils.isEmpty(loginName.getText()) && 
					!TextUtils.isEmpty(loginPass.getText())){
				// Disabling the button blocks a second submit while the request runs, and the
				// handler or navToLogin enables it again.
				loginBtn.setEnabled(false);
				try{
				pd = ProgressDialog.show(UserLoginActivity.this, "", "正在登陆...");
				}catch(Exception e){
					e.printStackTrace();
				}
				String userName = loginName.getText().toString();
				String userPass = loginPass.getText().toString();
				userLoginLogic.setUid(userName);
				// The server receives the MD5 of the typed password, while uPass keeps the
				// plaintext.
				userLoginLogic.setUserPass( Md5Util.string2MD5(userPass));
				uPass = userPass;
				
				// getUserInfo does blocking network I/O, so it runs off the main thread and
				// reports back through the handler with message 0.
				new Thread(new Runnable(){
					@Override
					public void run() {
						userInfo = userLoginLogic.getUserInfo();
						hanlderLogin.sendEmptyMessage(0);
					}}).start();
			}else{

				Toast.makeText(getApplication(), "用户名或密码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			
		}

	}

	class regClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			
		}
	}

	class forgetPassClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(UserLoginActivity.this, ForgetActivity.class);
			UserLoginActivity.this.startActivity(intent);
		}
	}
	
	class loginBackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	class loseKey implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
		}
	}
	
	class onKeyLis implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER){  
		         // 隐藏软键盘  
		         InputMethodManager inputMethodManager = (InputMethodManager)  
		                 v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		         inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
		     }  
			// Returning false lets the key event continue to the field's normal handling.
			return false;
		}
	}
	/**
	 * Builds the IM user config, with a force-offline handler, a signature-expiry dialog and
	 * logging connection callbacks, and installs it before logging in. The IM id and signature
	 * come from the server's login reply.
	 */
	public void userLoginSys(){

		Log.d("tata", "EMClient.getInstance().login");
		
		TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.d(TAG, "receive force offline message");
                Intent intent = new Intent(UserLoginActivity.this, DialogActivity.class);
                startActivity(intent);
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要重新登录
                new NotifyDialog().show(getString(R.string.tls_expire), getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.i(TAG, "onDisconnected");

            }

            @Override
            public void onWifiNeedAuth(String name) {
                Log.i(TAG, "onWifiNeedAuth");
            }
        });

        // The friendship, group and message init calls each return the config carried into the
        // next step, and the final config is set on TIMManager before loginIm.
        RefreshEvent.getInstance().init(userConfig);
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = GroupEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);
        TIMManager.getInstance().setUserConfig(userConfig);

		// Copies the IM identity into the chat module's UserInfo singleton, which is then read
		// back for the login call.
		com.tencent.qcloud.timchat.model.UserInfo.getInstance().setId(userInfo.getIm_uid());
		com.tencent.qcloud.timchat.model.UserInfo.getInstance().setUserSig(userInfo.getUserSig());
		LoginBusiness.loginIm(com.tencent.qcloud.timchat.model.UserInfo.getInstance().getId(),
				com.tencent.qcloud.timchat.model.UserInfo.getInstance().getUserSig(), this);

	}
	
	/**
	 * IM login failure callback. It always dismisses the progress dialog. Code 6200 (timeout) and
	 * unknown codes show a toast and enable the button again.
	 */
	@Override
	public void onError(int i, String s) {
		if (pd != null && pd.isShowing()){
			pd.dismiss();
		}
		Log.e(TAG, "login error : code " + i + " " + s);
		switch(i){
			case 6200: //登陆超时，请检查网络之后再重试
				Toast.makeText(UserLoginActivity.this, getString(R.string.login_error_timeout), Toast.LENGTH_SHORT).show();
				navToLogin();
				break;
			case 6208: //用户在另外的设备登录，本次登录失效
				NotifyDialog dialog = new NotifyDialog();
				// Code 6208 (logged in on another device) shows a dialog, and confirming it still
				// continues to the home screen.
				dialog.show(getString(R.string.kick_logout), getSupportFragmentManager(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						navToHome();
					}
				});
				break;
			default:
				Toast.makeText(UserLoginActivity.this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
				navToLogin();
				break;
		}
	}
	
	private void navToLogin(){
		loginBtn.setEnabled(true);
	}
	/**
	 * Stores the login reply, with the plaintext password put back in, through the inherited
	 * setUserInfo. It then opens MainActivity and closes this screen so that Back does not return
	 * to login.
	 */
	private void navToHome(){
		

		String url = userInfo.getContUrl();
		String sContUrl = new String(url);
		LogHepler.d("tata", "cont url: " + sContUrl);
		LogHepler.d("tata", "lockgroup: " + userInfo.getILockGroup());
		userInfo.setUserPass(uPass);
		userInfo.setContUrl(sContUrl);
		UserLoginActivity.this.setUserInfo(userInfo);


		Intent intent = new Intent(UserLoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void onSuccess() {


        PushUtil.getInstance();
        MessageEvent.getInstance();
        
        
		String deviceMan = android.os.Build.MANUFACTURER;

		// Chooses a push service by exact, case-sensitive match on the manufacturer string. Other
		// manufacturers register no vendor push here.
		if (deviceMan.equals("Xiaomi")) {
			MiPushClient.registerPush(getApplicationContext(),"YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		} else if (deviceMan.equals("HUAWEI")) {
			PushManager.requestToken(UserLoginActivity.this);
		}
		
		
        // Runs only after the IM login succeeded, so the saved user info always belongs to an
        // account the IM server accepted.
        navToHome();
		
	}

	private void initializeContacts() {
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		recyle();
	}
	
	/**
	 * Passing 0 to setBackgroundResource removes the backgrounds of the three views when the
	 * activity is destroyed.
	 */
	private void recyle(){
		userLoginInputBodyLinearLayout.setBackgroundResource(0);
		userNameBodyLinearLayout.setBackgroundResource(0);
		loginBtn.setBackgroundResource(0);
	}
}
