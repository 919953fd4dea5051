/*
 * Shows the signed-in user's profile (uid, nickname, sign and avatar) and lets them change the
 * sign, password and head image. A chosen image comes back through uploadImage, which keeps both
 * the bitmap and its raw bytes. On submit, the entered values go into userUpdateLogic, the request
 * runs on a worker thread, and the handler reports the result on the activity's thread. The worker
 * and the handler share the userInfo field: the worker writes the server reply there just before
 * it posts message 0. On success the new head path and sign are copied into the stored user and
 * the activity closes.
 */
package com.belverel.preschool.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belverel.preschool.R;
import com.belverel.preschool.utils.DouBiUrl;
import com.belverel.preschool.utils.HeadCreateActivity;
import com.belverel.preschool.utils.Md5Util;
import com.belverel.preschool.utils.UploadUtil;
import com.belverel.preschool.utils.UserInfo;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the upload listener so upload results can be passed to the handler through
 * onUploadDone.
 */
public class MainUserInfoActivity extends HeadCreateActivity implements
		UploadUtil.OnUploadProcessListener {

	public static final int SELECT_PIC_BY_TACK_PHOTO = 6;

	private TextView userName;
	private EditText userSign;
	private TextView inputNum;
	private EditText area;
	private EditText userPassOne;
	private TextView titleText;
	private TextView userPhone;

	private ImageView back;
	private ImageView exitUserBtn;
	private ImageView go;
	private ImageView nextGo;
	private ImageView userAreaPic;
	private ImageView userCreditPic;
	private ImageView userHead;
	private ImageView userNamePic;
	private RelativeLayout titleLinearLayout;
	private RelativeLayout userHeadBackground;
	private Uri photoUri;
	
	private Button submitBtn;
	

	private String sign;
	private String nickName;

	/**
	 * Set together with imageDate in uploadImage; bmp is the image toUploadFile sends.
	 */
	private Bitmap bmp = null;
	private UserUpdateXml updateXml = new UserUpdateXml();
	/**
	 * Never changed in this class, so toUploadFile always sends "0" as the sex field.
	 */
	private int sex = 0;
	private UserUpdateLogic userUpdateLogic = new UserUpdateLogic();
	/**
	 * The reply of the last update request, written on the worker thread and read by the handler
	 * for message 0.
	 */
	private UserInfo userInfo = null;
	/**
	 * Created when submit starts and dismissed when message 0 arrives.
	 */
	private ProgressDialog pd;

	private byte[] imageDate = null;

	/**
	 * Handler message codes; a plain 0 is used for the result of the update request.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件响应
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
		// Passes this activity to the inherited head-image handling; a picked image arrives
		// through the uploadImage override.
		setHeadImageListener(this);
	}
	
	private void initView() {
		UserInfo user = getUserInfo();
		// The uid must be set here, before any submit, so the update request names the right user.
		userUpdateLogic.setUid(user.getUid());

		userPhone = findViewById(R.id.inputChildName);
		// This view shows the uid, not a child name, as its id might suggest.
		userPhone.setText(user.getUid());

		userName = findViewById(R.id.inputNickName);
		userName.setText(user.getUserName());
		userSign = findViewById(R.id.sigInfo);
		userSign.setText(user.getSign());

		userHead = findViewById(R.id.authorImage);
		// A null or empty head path falls back to the bundled default avatar; for a remote path
		// the default avatar also shows while the image loads.
		if (user.getHeadPath() != null && !"".equals(user.getHeadPath())) {
			Picasso.with(this).load(user.getHeadPath())
					.placeholder(R.drawable.default_avatar).into(userHead);
		} else {
			Picasso.with(this).load(R.drawable.default_avatar).into(userHead);
		}

		userPassOne = findViewById(R.id.inputPwd);
		userHeadBackground = findViewById(R.id.userHeadBackground);
		// Tapping the head area hides the keyboard first and then opens the image picker.
		userHeadBackground.setOnClickListener(new loseKey());

		submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit counts the trimmed text, so a 16-character password is refused with a
				// toast and nothing is sent, while "abc " passes. The untrimmed text is what gets
				// hashed below.
				if (userPassOne.getText().toString().trim().length() > 0
						&& userPassOne.getText().toString().trim().length() > 15) {
					Toast.makeText(getApplicationContext(), "密码不能超过15个字符！",
							Toast.LENGTH_SHORT).show();
				} else {
					// A blank sign is not passed to the logic object, and neither is a blank
					// password below.
					if (userSign.getText().toString().trim().length() > 0) {
						userUpdateLogic.setSign(userSign.getText().toString());
					}
					if (userPassOne.getText().toString().trim().length() > 0) {
						userUpdateLogic.setUserPass(Md5Util.string2MD5(userPassOne
								.getText().toString()));
					}
					if (imageDate != null) {
						userUpdateLogic.setDrawable(imageDate);
					}
					pd = ProgressDialog.show(MainUserInfoActivity.this, "",
							"正在提交...");
					updateUser();
					// The button stays disabled while the request runs; the handler enables it
					// again on every failure path, and success closes the activity.
					submitBtn.setEnabled(false);
				}
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyle();
	}

	/**
	 * Drops the avatar bitmap and view backgrounds when the activity is destroyed.
	 */
	private void recyle() {
		userHead.setImageBitmap(null);
		userName.setBackgroundResource(0);
		userSign.setBackgroundResource(0);
		submitBtn.setBackgroundResource(0);
	}

	@Override
	public void uploadImage(String path, Drawable image, byte[] image_data) {
		Log.d("tata", "image: " + image);
		userHead.setImageDrawable(image);
		// The cast needs the picked drawable to be a BitmapDrawable; any other type throws
		// ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) image;
		bmp = bd.getBitmap();
		imageDate = image_data;
	}

	/**
	 * Sends bmp as the "headpath" file part together with the form fields id, phone (filled from
	 * the user name), sex, sign and name. The listener is set first so upload callbacks reach this
	 * activity. An empty nickname shows a toast and returns before any upload.
	 */
	private void toUploadFile() throws Exception {

		String fileKey = "headpath";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> condition = new HashMap<String, String>();
		condition.put("id", getUserInfo().getUid());
		getUserInfo();
		condition.put("phone", getUserInfo().getUserName());
		condition.put("sex", "" + sex);
		sign = userSign.getText().toString();
		condition.put("sign", sign);
		nickName = userName.getText().toString();
		if (nickName != null && nickName.trim().length() > 0) {
			condition.put("name", userName.getText().toString());
		} else {
			Toast.makeText(getApplicationContext(), "昵称不能为空！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		uploadUtil.uploadFile(bmp, fileKey,
				DouBiUrl.UPDATE_USER, condition); // 上传文件
	}


	/**
	 * Runs the blocking update call off the UI thread and stores its reply in userInfo before
	 * posting message 0. If the call throws, the exception is only printed.
	 */
	public void updateUser() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					userInfo = userUpdateLogic.getUserInfo();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, and
	 * messages run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String infoStr = null;
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				try {
					toUploadFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 0:

				pd.dismiss();
				// A status of "0" means success, "3" means the user does not exist and "4" means
				// the image is too large. Any other status, or a null one, gives a generic
				// failure. A null reply is reported as a server fault.
				if (userInfo != null) {
					if (userInfo.getStatus() != null
							&& "0".equals(userInfo.getStatus())) {
						infoStr = "资料修改成功";
						// Only the head path and sign from the reply are copied into the stored
						// user before it is saved.
						UserInfo info = getUserInfo();
						info.setHeadPath(userInfo.getHeadPath());
						info.setSign(userInfo.getSign());
						setUserInfo(info);
						MainUserInfoActivity.this.finish();
					} else {
						if (userInfo.getStatus() != null
								&& "3".equals(userInfo.getStatus())) {
							infoStr = "用户不存在！";
						} else if (userInfo.getStatus() != null
								&& "4".equals(userInfo.getStatus())) {
							infoStr = "图片大小过大！";
						} else {
							infoStr = "修改失败！";
						}
						submitBtn.setEnabled(true);
					}
				} else {
					infoStr = "服务器故障！";
					submitBtn.setEnabled(true);
				}
				Toast.makeText(getApplication(), infoStr, Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by onUploadDone with the response code in arg1 and the message in obj;
			// nothing is done with it here.
			case UPLOAD_FILE_DONE: // 上传文件响应
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Limits the sign to 50 characters and shows how many remain. For example, 48 characters shows
	 * "2". Past 50, the character just before the cursor is removed and the text is set again.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		private int editStart;

		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

			editStart = userSign.getSelectionStart();
			editEnd = userSign.getSelectionEnd();
			inputNum.setText("" + (50 - temp.length()));
			if (temp.length() > 50) {
				Toast.makeText(MainUserInfoActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				userSign.setText(s);
				userSign.setSelection(tempSelection);
			}
		}

	};

	class loseKey implements View.OnClickListener {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			ShowPickDialog();

		}
	}

	/**
	 * Sends the upload result through the handler, so it is handled on the handler's thread.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

}
