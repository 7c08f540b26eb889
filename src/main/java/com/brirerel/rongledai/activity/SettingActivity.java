/*
 * Shows the account settings page: the user's name, masked phone number and verification state,
 * the hotline number and the app version. Its rows open the verification screens or the password
 * change, call the hotline, or log out. onCreate binds the views, then starts two requests: one
 * for system parameters, which fills the hotline, and one for user detail. onResume repeats the
 * user-detail request. The user-detail response sets mAttestationFlag and mPhone comes from the
 * system-parameter response; onClick reads both to decide what a tap does.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperTextView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.SystemBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.ApkInfoUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    protected SuperTextView mUserMessage;
    protected SuperTextView mAttestation;
    protected SuperTextView mModifyPass;
    protected SuperTextView mHotline;
    protected SuperTextView mVersion;
    protected TextView mLogout;
    /**
     * Verification state from the latest user-detail response: 1 shows the verified rows, 0 the
     * unverified ones. It stays 0 until a response arrives.
     */
    private int mAttestationFlag;
    private RxPermissions mPermissions;
    /**
     * Null until the system-parameter response contains a CustomerServicePhone entry; the hotline
     * row does nothing while it is.
     */
    private String mPhone;
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissions = new RxPermissions(this);
        // initView must run before initTitle, which writes the version row and, from its response,
        // the hotline row through these view fields.
        initView();
        initTitle();
        // onResume, which follows onCreate, also fetches user data, so the first showing starts
        // two user-detail requests.
        getUserData();

        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTitle() {
        mContext = this;
        RetrofitHelper.getInstance().getBaseService()
                .getSystem()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<SystemBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SystemBean systemBean) {
                        if (systemBean.getCode() == 1) {
                            // Only the first parameter with code CustomerServicePhone is used. A
                            // response code other than 1, or no such entry, leaves mPhone null and
                            // the hotline row blank.
                            for (SystemBean.SysParamVOsBean sysParamVOsBean : systemBean.getSysParamVOs()) {
                                if (sysParamVOsBean.getCode().equals("CustomerServicePhone")) {
                                    mPhone = sysParamVOsBean.getValue();
                                    mHotline.setRightString(mPhone);
                                    break;
                                }
                            }
                        }
                    }
                });
        getToolbarTitle().setText("账户管理");
        // Prefixes the version name, so version name 1.2.0 shows as V1.2.0.
        mVersion.setRightString("V" + ApkInfoUtil.getAppVersionName(this));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.attestation) {
            // Any flag other than 1, including the default 0 before user data loads, opens the
            // bank verification screen.
            if (mAttestationFlag == 1) {
                this.startActivity(new Intent(this, AuthedActivity.class));
            } else {
                this.startActivity(new Intent(this, AuthBankActivity.class));
            }
        } else if (view.getId() == R.id.modify_pass) {
            // The login/register screen also serves as the password-change page; the PAGE_TYPE
            // extra selects it.
            Intent intent = new Intent(this, LoginAndRegistActivity.class);
            intent.putExtra("PAGE_TYPE", LoginAndRegistActivity.PAGE_MODIFY_PASS);
            startActivity(intent);
        } else if (view.getId() == R.id.hotline && mPhone != null) {
            // ACTION_CALL places the call directly instead of opening the dialer. It needs the
            // CALL_PHONE permission granted at runtime, so it is asked for first. Without a
            // hotline number the tap does nothing.
            mPermissions.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + mPhone));
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingActivity.this, "请到设置中心,开启权限", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (view.getId() == R.id.logout) {
            // After the stored user is cleared, MainActivity is opened and this screen finished,
            // so back does not lead here again.
            UserUtils.exitUser();
            Toast.makeText(this, "安全退出成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {
        mUserMessage = (SuperTextView) findViewById(R.id.user_message);
        mAttestation = (SuperTextView) findViewById(R.id.attestation);
        mAttestation.setOnClickListener(this);
        mModifyPass = (SuperTextView) findViewById(R.id.modify_pass);
        mModifyPass.setOnClickListener(this);
        mHotline = (SuperTextView) findViewById(R.id.hotline);
        mHotline.setOnClickListener(this);
        mVersion = (SuperTextView) findViewById(R.id.version);
        mLogout = (TextView) findViewById(R.id.logout);
        mLogout.setOnClickListener(this);
    }

    private void getUserData() {
        String token = UserUtils.getInstance().queryAccessToken();
        // A null or empty token opens the login screen without finishing this one, and the rows
        // keep their layout defaults.
        if (token != null && token.length() > 0) {
            RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken()).compose(RxSchedulerHelper.io_main())
                    .compose(bindToLifecycle())
                    .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                        @Override
                        public void onNext(UserDetail userDetail) {
                            if (userDetail.getCode() == 1) {
                                String phone = userDetail.getUserVO().getPhone();
                                // Flag values other than 0 and 1 leave both rows unchanged, but
                                // the flag is still stored for onClick.
                                mAttestationFlag = userDetail.getUserVO().getAttestation();
                                if (mAttestationFlag == 1) {
                                    mAttestation.setCenterString("");
                                    mAttestation.setRightString("已认证");
                                    mAttestation.setRightTextColor(Color.parseColor("#FA2B20"));
                                    mUserMessage.setLeftTopString(userDetail.getUserVO().getRealname());
                                    // Keeps the first four and last four characters, so
                                    // 12345678901 becomes 1234****8901. Both branches need a phone
                                    // of at least four characters.
                                    mUserMessage.setLeftBottomString(phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4));
                                } else if (mAttestationFlag == 0) {
                                    mAttestation.setCenterString("（请进行实名认证）");
                                    mAttestation.setRightString("未实名");
                                    mAttestation.setRightTextColor(Color.parseColor("#999999"));
                                    mUserMessage.setLeftTopString("***");
                                    mUserMessage.setLeftBottomString(phone.substring(0, 4) + "****" + phone.substring(phone.length() - 4));
                                }
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(SettingActivity.this, LoginAndRegistActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getFileNameFromUrl(String url) {
        // Returns the text after the last slash, so a/b/app.apk gives app.apk. With no slash,
        // lastIndexOf gives -1 and the whole string is returned. The name is also printed to
        // standard output.
        String fileRealName = url.substring(url.lastIndexOf("/") + 1, url.length());
        System.out.println(fileRealName);
        return fileRealName;
    }

    @Override
    public void onResume() {
        // Re-reads user data each time the screen resumes, so changes made on a screen opened from
        // here show on return.
        super.onResume();
        getUserData();
    }
}
