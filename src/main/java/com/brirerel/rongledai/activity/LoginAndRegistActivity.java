/*
 * Logs the user in with phone and password, or forwards straight to ModifyPassActivity when asked
 * to. onClick validates the fields through the LoginCheckUtil chain, whose complete callback calls
 * login. login posts to oauth/token through RetrofitHelper's shared BaseService. On code 1 it
 * stores the user through UserUtils, registers the phone as push alias, shows a toast and
 * finishes. Request errors are passed to the mRxErrorHandler that BaseActivity creates in
 * onCreate.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.OauthTokenBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.LoginCheckUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Login with phone and password; on success the token is kept and the screen closes back to where
 * the user was. Links to registration and to the password reset. Opened with PAGE_TYPE 1 (the
 * settings row 修改密码) it goes straight on to the password page and closes itself, so that page
 * returns to the settings.
 */
public class LoginAndRegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Matched against the int extra "PAGE_TYPE"; an intent without that extra reads 0 and shows
     * the normal login form.
     */
    public static final int PAGE_MODIFY_PASS = 1;
    protected EditText mLoginPhone;
    protected EditText mLoginPassword;
    protected TextView mLoginBtn;
    protected TextView mLoginRegister;
    protected TextView mLoginForget;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_regist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the layout is already set; the return skips initView and
        // the toolbar lookups for an activity that is closing anyway.
        if (getIntent().getIntExtra("PAGE_TYPE", 0) == PAGE_MODIFY_PASS) {
            startActivity(new Intent(this, ModifyPassActivity.class));
            finish();
            return;
        }
        initView();
        // getToolbarTitle looks up R.id.title and returns null when the layout has no shared
        // toolbar, so activity_login_regist must include it.
        getToolbarTitle().setText("登录");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            // Both fields are trimmed before the check and the request, so "  abc123 " is checked
            // and sent as "abc123".
            final String phone = mLoginPhone.getText().toString().trim();
            final String password = mLoginPassword.getText().toString().trim();
            // The catch absorbs the exception a failed check raises, so a bad field only prints a
            // stack trace and no request is made.
            try {
                // A failing check returns null, so the chain throws and nothing is sent.
                LoginCheckUtil.with(this).checkPhone(phone).checkPassWordLength(password).complete(new LoginCheckUtil.Complete() {
                    @Override
                    public void complete() {
                        // Reached only when every check in the chain passed.
                        login(phone, password);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.login_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == R.id.login_forget) {
            startActivity(new Intent(this, ModifyPassActivity.class));
        }
    }

    /**
     * phone is final because onNext captures it for storage and the push alias; password is used
     * only to build the request.
     */
    private void login(final String phone, String password) {
        RetrofitHelper.getInstance()
                .getBaseService()
                .oathToken(phone, password)
                .compose(RxSchedulerHelper.<OauthTokenBean>io_main())
                .compose(this.<OauthTokenBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<OauthTokenBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(OauthTokenBean tokenBean) {
                        // Code 1 is success; any other code shows the server's msg and keeps the
                        // form open for another try.
                        if (tokenBean.getCode() == 1) {
                            // Saves the bean together with its access token and the trimmed phone
                            // the user typed.
                            UserUtils.getInstance().insertUser(tokenBean, tokenBean.getAccess_token(), phone);
                            // Same push alias as after registering.
                            PushAgent.getInstance(LoginAndRegistActivity.this).addAlias(phone, "phone", new UTrack.ICallBack() {
                                @Override
                                public void onMessage(boolean b, String s) {
                                    // Concatenates without a separator, so true with "ok" logs
                                    // "trueok".
                                    Logger.d(b + s);
                                }
                            });
                            Toast.makeText(LoginAndRegistActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(LoginAndRegistActivity.this, tokenBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each of the three clickable views sends its clicks to this activity's onClick, which
     * dispatches on the view id.
     */
    private void initView() {
        mLoginPhone = (EditText) findViewById(R.id.login_phone);
        mLoginPassword = (EditText) findViewById(R.id.login_password);
        mLoginBtn = (TextView) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginRegister = (TextView) findViewById(R.id.login_register);
        mLoginRegister.setOnClickListener(this);
        mLoginForget = (TextView) findViewById(R.id.login_forget);
        mLoginForget.setOnClickListener(this);
    }
}
