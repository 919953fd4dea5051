/*
 * Drives a password-reset screen: the user enters a phone number, asks for an SMS verification
 * code, then submits a new password together with that code. Both network calls run on plain
 * background threads through the shared UserForgetLogic instance. Each call stores its reply in
 * the userInfo field and then posts a message to handler, 1 for the code request and 0 for the
 * reset. The handler reads userInfo on the main thread, shows a toast and re-enables buttons.
 * CommitClick must set the name, hashed password and code on the logic object before resetPassword
 * starts its thread, and a successful reset opens the login screen and closes this one.
 */
package com.belverel.preschool.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belverel.preschool.R;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.Md5Util;
import com.belverel.preschool.utils.TelValdateUtil;
import com.belverel.preschool.utils.UserGetHelp;
import com.belverel.preschool.utils.UserInfo;

public class ForgetActivity extends UserGetHelp implements OnClickListener {

	
	private static String requestURL = DouBiUrl.FORGET_URL;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    public static final int SELECT_PIC_BY_TACK_PHOTO = 6;// 拍照时的标记
    public static final int SELECT_PIC_BY_PICK_PHOTO = 7;// 相册时的标记
    /**
     * uri路径的key
     */
    public final static String KEY_PHOTO_PATH = "photo_path";

    public static final int TO_SELECT_PHOTO = 3;// 选中相册跳转

    protected static final int TO_UPLOAD_FILE = 1;// 上传的标记

    protected static final int UPLOAD_FILE_DONE = 2; // 标识上传成功

	
	// ================用户信息===========
	private String pro = "";

	private String citys = "";

	private String result = "";

	/**
	 * Static, so every instance shares it; onCreate resets it to an empty string each time the
	 * screen opens.
	 */
	public static String picPath = null;


	private Intent lastIntent;

	private Bitmap bmp = null;

	private LinearLayout registerBodyLinearLayout, userHeadBackground;

	private ImageButton commitBtn, regBackBtn;

	private ImageButton registerRight;

	private EditText userName, userPassOne, userPassTwo, userNickName, userCredit;

	private ImageView userNameContent,userPassOneName, userPassTwoName, title_left, circleImage;
	
	private TextView userCreditName;//发送验证码
	private TextView title;
	private Uri photoUri;

	/**
	 * Holds the form values that CommitClick sets and that both background calls use; one instance
	 * lives as long as the activity.
	 */
	private UserForgetLogic userForgetLogic = new UserForgetLogic();

	/**
	 * Written by the worker threads and read by handler after their message arrives; null means
	 * the call gave no reply, which the handler reports as a network failure.
	 */
	private UserInfo userInfo = null;

	private ProgressDialog pd;

	private RelativeLayout titleLinearLayout;

	/**
	 * Time in milliseconds of the last accepted commit; it starts at 0, so the first tap always
	 * passes the one-second check in CommitClick.
	 */
	long timeClick;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_e);
		
		picPath = "";
		initView();
		lastIntent = getIntent();
	}

	private void initView() {

		commitBtn = findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(new CommitClick());

		userName = findViewById(R.id.userName);
		userName.setOnKeyListener(new onKeyLis());
		userPassOne = findViewById(R.id.userPassOne);
		userPassOne.setOnKeyListener(new onKeyLis());
		registerBodyLinearLayout = findViewById(R.id.registerBodyLinearLayout);
		// Tapping the form background hides the soft keyboard.
		registerBodyLinearLayout.setOnClickListener(new loseKey());
		userCredit = findViewById(R.id.userCredit);
		userCredit.setOnKeyListener(new onKeyLis());
		userCreditName = findViewById(R.id.userCreditName);
		userCreditName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed-length test rejects blank input, and TelValdateUtil.isCheckTel must
				// also accept the text before any request is made; otherwise only a toast appears.
				if (userName.getText().toString() != null && userName.getText().toString() != "" && userName.getText().toString().trim().length() != 0 && TelValdateUtil.isCheckTel(userName.getText().toString())) {
					Toast.makeText(ForgetActivity.this, "正在获取，请稍候...", Toast.LENGTH_SHORT).show();
					// Both buttons stay disabled until handler processes message 1.
					userCreditName.setEnabled(false);

					commitBtn.setEnabled(false);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Runs off the main thread; on an exception only the stack trace
								// is printed and no message is sent, so the handler never runs for
								// this request.
								userInfo = userForgetLogic.requestSMS(userName.getText().toString());
								handler.sendEmptyMessage(TO_UPLOAD_FILE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Toast.makeText(ForgetActivity.this, "请先输入正确的手机号！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Created without a Looper argument in a field initializer, so it is bound to the thread that
	 * constructs the activity, the main thread, which lets handleMessage touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultMsg = "";
			switch (msg.what) {
				case TO_UPLOAD_FILE:
					if (userInfo != null) {
						// On success the code button stays disabled, and every other outcome
						// re-enables it so the user can ask again; the commit button is re-enabled
						// in all cases.
						if (userInfo.getStatus() != null && "0".equals(userInfo.getStatus())) {// 发送验证码成功
							resultMsg = "验证码已发送，请注意查收！";
						} else if (userInfo.getStatus() != null && "2".equals(userInfo.getStatus())) {// 手机号不存在
							resultMsg = "手机号码不存在，请填写正确的手机号码！";
							userCreditName.setEnabled(true);
						} else {// 未知错误
							resultMsg = "未知错误！";
							userCreditName.setEnabled(true);
						}
					} else {// 暂无网络
						resultMsg = "获取验证码失败，请检查网络！";
						userCreditName.setEnabled(true);
					}
					commitBtn.setEnabled(true);
					Toast.makeText(getApplication(), resultMsg, Toast.LENGTH_SHORT).show();
					break;
				case 0:// 重置密码返回
					// pd is the dialog that CommitClick shows right after starting the reset
					// thread.
					pd.dismiss();
					if (userInfo != null) {
					if (userInfo.getStatus() != null && "0".equals(userInfo.getStatus())) {// 重置密码成功
						resultMsg = "密码重置成功！";
						// The stored password is the plain text from the field, not the MD5 value
						// sent with the request; the filled userInfo then goes to the inherited
						// setUserInfo.
						userInfo.setUid(userName.getText().toString());
						userInfo.setUserPass(userPassOne.getText().toString());
						setUserInfo(userInfo);

						Intent intent = new Intent(ForgetActivity.this, UserLoginActivity.class);
						startActivity(intent);
						
						ForgetActivity.this.finish();
					} else if (userInfo.getStatus() != null && "2".equals(userInfo.getStatus())) {// 手机号错误
						resultMsg = "手机号码错误！";
						commitBtn.setEnabled(true);
					} else if (userInfo.getStatus() != null && "3".equals(userInfo.getStatus())) {// 验证码错误
						resultMsg = "验证码错误！";
						commitBtn.setEnabled(true);
					} else if (userInfo.getStatus() != null && "4".equals(userInfo.getStatus())) {// 验证码超时
						resultMsg = "验证码超时！";
						commitBtn.setEnabled(true);
					}else {// 未知错误
						resultMsg = "未知错误！";
						commitBtn.setEnabled(true);
					}
					} else {// 暂无网络
						resultMsg = "密码重置失败，请检查网络！";
						commitBtn.setEnabled(true);
					}

					Toast.makeText(getApplication(), resultMsg, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fetches the reset result on a new thread using the values CommitClick set on
	 * userForgetLogic, then posts message 0; an exception is only printed, leaving no message for
	 * the handler.
	 */
	public void resetPassword() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					userInfo = userForgetLogic.getUserInfo();
					handler.sendEmptyMessage(0);// 执行耗时的方法之后发送消给handler
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Clears the commit button image and the three field backgrounds when the activity is
	 * destroyed.
	 */
	private void recyle() {

		commitBtn.setImageResource(0);
		userName.setBackgroundResource(0);
		userPassOne.setBackgroundResource(0);
		userCredit.setBackgroundResource(0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyle();
	}


	class CommitClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			String resultMsg = "";

			// Checks run in the order phone, password, code, and the first that fails picks the
			// toast text; for example, a valid phone with an empty code gives the enter-code
			// message.
			if (userName.getText().toString() != null && userName.getText().toString() != "" && userName.getText().toString().trim().length() != 0 && TelValdateUtil.isCheckTel(userName.getText().toString())) {

				if (userPassOne.getText().toString() != null && userPassOne.getText().toString() != "" && userPassOne.getText().toString().trim().length() != 0) {
					// Blank input was already rejected, so only a trimmed length above 15 reaches
					// this message: 16 characters are refused and 15 pass.
					if (userPassOne.getText().toString().trim().length() < 1 || userPassOne.getText().toString().trim().length() > 15) {
						resultMsg = "密码不能为空或超过15位！";
					} else {
						if (userCredit.getText().toString() != null && userCredit.getText().toString() != "" && userCredit.getText().toString().trim().length() != 0) {
								// Taps within 1000 ms of the last accepted one are dropped
								// silently; with timeClick at 5000, a tap at 5800 does nothing and
								// one at 6001 proceeds.
								if ((System.currentTimeMillis() - timeClick) > 1000) {
									timeClick = System.currentTimeMillis(); // 记录上次点击的时间

									commitBtn.setEnabled(false);
									userForgetLogic.setUserName(userName.getText().toString());
									// Only the MD5 hash of the new password is handed to the logic
									// object.
									userForgetLogic.setUserPass(Md5Util.string2MD5(userPassOne.getText().toString()));
									
									userForgetLogic.setCredit(userCredit.getText().toString());

									resetPassword();
									pd = ProgressDialog.show(ForgetActivity.this, "", "正在提交...");
								}
								// Returns without a toast whether the tap was accepted or
								// debounced.
								return;

							} else {
								resultMsg = "请输入验证码！";
							}
					}
				} else {
					resultMsg = "请输入密码！";
				}
			} else {
				resultMsg = "用户名必须为手机号！";
			}

			Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
		}
	}

	class BackClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			finish();

		}
	}

	class onKeyLis implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Hides the keyboard on Enter; returning false leaves the key event to the view's
			// normal handling.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0); // 隐藏软键盘
			}
			return false;
		}

	}

	class loseKey implements OnClickListener {

		@Override
		public void onClick(View v) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

	}

}
