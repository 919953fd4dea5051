/*
 * Shows the "me" page: the stored user name and avatar, the app version, and three actions for
 * checking updates, opening notification settings and logging out. onActivityCreated sets this
 * fragment as click listener on the header and rows, and onClick routes each tap. onResume reloads
 * the profile from the "userInfo" shared preferences unless the fragment is hidden or the host
 * reports a conflict. The update check is only forwarded as a START_UPDATE message to the Handler
 * given through setHandler. Logout goes through the chat login service and then hands over to
 * MainActivity.
 */
package com.belverel.preschool.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belverel.preschool.ConstSet;
import com.belverel.preschool.MainActivity;
import com.belverel.preschool.R;
import com.belverel.preschool.user.MainUserInfoActivity;
import com.belverel.preschool.utils.CommonUtils;
import com.belverel.preschool.utils.UserInfo;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.timchat.ui.MessageNotifySettingActivity;

/**
 * 我自己 fragment
 */
public class MySelfFragment extends Fragment implements OnClickListener {

    private Button logoutBtn;
    private TextView userName;
    private RelativeLayout userHeadBackground;

    private boolean hidden;
    /**
     * The host supplies this through setHandler. onClick uses it without a check, so it must be
     * set before the check-update row can be tapped.
     */
    private Handler Hdl;

    public void setHandler(Handler hd) {
        Hdl = hd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myself_p, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the saved state flags a conflict, setup stops here, so the header and the three
        // rows get no click listeners.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        userHeadBackground = getView().findViewById(R.id.userHeadBg);
        userHeadBackground.setOnClickListener(this);

        TextView version = getView().findViewById(R.id.versionInfo);
        version.setText(CommonUtils.getVersionName(getActivity()));

        // 三个功能布局
        LinearLayout mCheck = getView().findViewById(R.id.check_layout);
        LinearLayout mSetting = getView().findViewById(R.id.settings_layout);
        LinearLayout mExit = getView().findViewById(R.id.exit_layout);

        mCheck.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        // Kept so that onResume can skip the refresh while the fragment is hidden; it starts
        // false.
        this.hidden=hidden;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be MainActivity, whose isConflict flag also
        // suppresses the refresh.
        if (!hidden && !((MainActivity)getActivity()).isConflict) {
            refresh();
        }
    }

    public void refresh()
    {
        UserInfo userinfo = getUserInfo();

        // 用户头像
        ImageView userImage = getView().findViewById(R.id.userImage);
        // A key that was never stored comes back as "", so a user with no stored picture gets the
        // default avatar. Otherwise the stored value is loaded, with the default avatar shown
        // until it arrives.
        if (userinfo.getHeadPath() == null || userinfo.getHeadPath().equals("")) {
            Picasso.with(getActivity())
                    .load(R.drawable.default_avatar)
                    .into(userImage);
        } else {
            Picasso.with(getActivity())
                    .load(userinfo.getHeadPath())
                    .placeholder(R.drawable.default_avatar)
                    .into(userImage);
        }
        // 用户姓名
        userName = getView().findViewById(R.id.userName);
        userName.setText(userinfo.getUserName());
    }

    /**
     * Reads the "userName" and "userHeadPic" keys from the private "userInfo" preferences file,
     * using "" for any key that is not set.
     */
    private UserInfo getUserInfo(){
        SharedPreferences preferences= getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        UserInfo userInfo=new UserInfo();
        userInfo.setUserName(preferences.getString("userName", ""));
        userInfo.setHeadPath(preferences.getString("userHeadPic", ""));
        return userInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userHeadBg:
                Intent it = new Intent(getActivity(), MainUserInfoActivity.class);
                startActivity(it);
            break;// 启动用户详细信息页面
            case R.id.check_layout: // 提示发现新版本
                // This only posts START_UPDATE; the actual check is left to whatever handles the
                // message.
                Hdl.sendEmptyMessage(ConstSet.START_UPDATE);
            break;
            case R.id.settings_layout:
                Intent it2 = new Intent(getActivity(), MessageNotifySettingActivity.class);
                startActivity(it2);
                break;
            case R.id.exit_layout:
                // Logout waits for confirmation: the positive button closes the dialog and calls
                // logout, and the negative button just closes it.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.sure_to_exit))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout(); // 注销退出聊天
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            break;

            default: break;
        }
    }

    void logout() {
        // The progress dialog stays up until a callback dismisses it, and touching outside it does
        // not close it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        String st = "退出";
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        LoginBusiness.logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // The callback can arrive after the fragment has left its activity, so getActivity
                // is checked before touching the dialog or resources.
                if (getActivity() != null) {
                    pd.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.setting_logout_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                // On success, the host must be MainActivity, whose own logout completes the exit;
                // otherwise nothing happens here.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    pd.dismiss();
                    ((MainActivity) getActivity()).logout();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
