/*
 * Registers a new user with a phone number, an SMS code and a password, then logs the user in and
 * opens the main screen. The SMS code is sent only after the user types an image code shown in a
 * dialog, and a successful send starts a 60-second countdown that locks the send button. The
 * register button runs the input checks in LoginCheckUtil and posts the registration. When the
 * server reports code 1, it requests an OAuth token with the same phone and password, stores the
 * user and sets a push alias before moving on to MainActivity. A single onClick serves all three
 * clickable views, and it reads the phone from its field on every click.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.OauthTokenBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.FrescoHelper;
import com.brirerel.rongledai.utils.LoginCheckUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    protected TextView mTitle;
    protected TextView mRightDeclare;
    protected RelativeLayout mToolbar;
    protected EditText mRegisterName;
    protected EditText mRegisterVerification;
    protected TextView mRegisterVerifyBtn;
    protected EditText mRegisterPassword;
    protected TextView mRegisterAgreement;
    protected TextView mRegisterBtn;
    /**
     * The image-code input and image view of the most recent dialog; showCodeDialog replaces both
     * each time it opens.
     */
    private EditText mVerifyEt;
    private SimpleDraweeView mSimpleDraweView;
    /**
     * Refreshed at the start of every onClick and read again later by the registration callbacks.
     */
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }

    private void initData() {
        getToolbarTitle().setText("注册");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        phone = mRegisterName.getText().toString().trim();
        if (v.getId() == R.id.register_verify_btn) {
            // Exactly 11 characters opens the image-code dialog; the characters themselves are not
            // checked here.
            if (!phone.isEmpty() && phone.length() == 11) {
                showCodeDialog(phone);
            } else if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.register_agreement) {
            Intent intent = new Intent(this, WebTitleActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "http://static.example/agreement/register.html");
            startActivity(intent);
        } else if (v.getId() == R.id.register_btn) {
            try {
                // The registration request is passed to complete as its callback, after the phone,
                // code and password-length checks are chained.
                LoginCheckUtil.with(this).checkPhone(phone)
                        .checkCode(mRegisterVerification.getText().toString().trim())
                        .checkPassWordLength(mRegisterPassword.getText().toString().trim()).complete(new LoginCheckUtil.Complete() {
                    @Override
                    public void complete() {
                        RetrofitHelper.getInstance()
                                .getBaseService()
                                .toRegister(phone, mRegisterVerification.getText().toString().trim(), mRegisterPassword.getText().toString().trim(), "201808311012320124eee2645e1464")
                                .compose(RxSchedulerHelper.<SMSBean>io_main())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {
                                        // Code 1 is the only success; any other code shows the
                                        // server's message.
                                        if (smsBean.getCode() == 1) {
                                            RetrofitHelper.getInstance()
                                                    .getBaseService()
                                                    .oathToken(phone, mRegisterPassword.getText().toString().trim())
                                                    .compose(RxSchedulerHelper.<OauthTokenBean>io_main())
                                                    .subscribe(new ErrorHandleSubscriber<OauthTokenBean>(mRxErrorHandler) {
                                                        @Override
                                                        public void onNext(OauthTokenBean tokenBean) {
                                                            // Stores the token reply and the phone through
                                                            // UserUtils before the main screen is opened.
                                                            UserUtils.getInstance().insertUser(tokenBean, tokenBean.getAccess_token(), phone);
                                                            Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                                                            // Sets the phone number as a push alias of type
                                                            // phone; the callback only logs the result.
                                                            PushAgent.getInstance(RegisterActivity.this).addAlias(phone, "phone", new UTrack.ICallBack() {
                                                                @Override
                                                                public void onMessage(boolean b, String s) {
                                                                    Logger.d(b+s);
                                                                }
                                                            });

                                                            startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                                                            // finish removes the register screen from the back
                                                            // stack, so pressing back from MainActivity does not
                                                            // return here.
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onError(Throwable t) {
                                                            Toast.makeText(RegisterActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        } else {
                                            Toast.makeText(RegisterActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and shows the image-code dialog for the given phone. Confirm asks the server to send
     * an SMS, passing the typed image code; cancel only closes the dialog. Both buttons call clean
     * before dismissing, and the SMS reply is handled later by its own subscriber.
     */
    private void showCodeDialog(final String phone) {
        View view = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.verify_layout, null);
        mVerifyEt = (EditText) view.findViewById(R.id.et_verify);
        mSimpleDraweView = (SimpleDraweeView) view.findViewById(R.id.simpleDraweView);
        FrescoHelper.loadImage(mSimpleDraweView,Uri.parse("http://api.example/image/code/phone?phone="+phone));
        new MaterialDialog.Builder(RegisterActivity.this)
                .title("请输入验证码")
                .customView(view, false)
                .positiveText("确定")
                .neutralText("取消")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        clean();
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        RetrofitHelper.getInstance()
                                .getBaseService()
                                .getSMS(phone, mVerifyEt.getText().toString().trim())
                                .compose(RxSchedulerHelper.<SMSBean>io_main())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {
                                        if (smsBean.getCode() == 1) {
                                            // On success a countdown starts, and the send button
                                            // stays disabled until it ends.
                                            Toast.makeText(RegisterActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                                            // 倒计时
                                            Observable.interval(0, 1, TimeUnit.SECONDS)
                                                    .take(60)// 共60秒
                                                    .map(new Function<Long, Long>() {
                                                        @Override
                                                        public Long apply(Long aLong) throws Exception {//转换为剩余秒数
                                                            // interval emits 0, 1, 2 and so on, and take keeps
                                                            // 60 values, so the button shows 60 down to 1, one
                                                            // per second, starting at once. onComplete follows
                                                            // the 60th value, and bindUntilEvent stops the
                                                            // countdown when the activity is destroyed.
                                                            return 60 - aLong;
                                                        }
                                                    })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .compose(RegisterActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                                                    .subscribe(new Observer<Long>() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {
                                                            // Disables the send button as soon as the countdown
                                                            // subscribes, before the first value arrives.
                                                            mRegisterVerifyBtn.setEnabled(false);
                                                            mRegisterVerifyBtn.setBackgroundResource(R.drawable.verfy_uncheck_shape);
                                                        }

                                                        @Override
                                                        public void onNext(Long aLong) {
                                                            // Runs on the main thread because of observeOn,
                                                            // since interval emits on a background scheduler by
                                                            // default.
                                                            mRegisterVerifyBtn.setText("剩余时间" + aLong + "秒");
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // Restores the button's label, background and
                                                            // clickability after the last value.
                                                            mRegisterVerifyBtn.setText("发送验证码");
                                                            mRegisterVerifyBtn.setBackgroundResource(R.drawable.btn_invest_shape);
                                                            mRegisterVerifyBtn.setEnabled(true);
                                                        }
                                                    });
                                        } else {
                                            Toast.makeText(RegisterActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        // Runs right after the SMS request is subscribed rather than after its
                        // reply, so the dialog closes while the request is still pending.
                        clean();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Clears Fresco's memory and disk caches. The image URL depends only on the phone, so without
     * this the next dialog for the same number could show the cached image instead of loading a
     * new one.
     */
    private void clean() {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mRegisterName = (EditText) findViewById(R.id.register_name);
        mRegisterVerification = (EditText) findViewById(R.id.register_verification);
        mRegisterVerifyBtn = (TextView) findViewById(R.id.register_verify_btn);
        // The three clickable views share onClick, which tells them apart by view id.
        mRegisterVerifyBtn.setOnClickListener(this);
        mRegisterPassword = (EditText) findViewById(R.id.register_password);
        mRegisterAgreement = (TextView) findViewById(R.id.register_agreement);
        mRegisterAgreement.setOnClickListener(this);
        mRegisterBtn = (TextView) findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);
    }
}
