/*
 * Resets a user's password using a phone number. Tapping the send-code button validates the typed
 * number, stores it in the phone field, and opens a dialog that shows an image code loaded for
 * that number. Confirming the dialog asks the server for an SMS code, and a success reply starts a
 * 60-second countdown that disables the button. Tapping submit runs the phone, SMS code and both
 * password boxes through the LoginCheckUtil chain. Once every check passes, it calls updatePass
 * and shows a toast with the result. Submit reads the phone value stored by the send-code path,
 * not the text box.
 */
package com.brirerel.rongledai.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.utils.FrescoHelper;
import com.brirerel.rongledai.utils.LoginCheckUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class ModifyPassActivity extends BaseActivity implements View.OnClickListener {

    protected EditText mModifyName;
    protected EditText mModifyVerification;
    protected TextView mModifyVerifyBtn;
    protected EditText mModifyPassword;
    protected EditText mModifySurePassword;
    protected TextView mModifyBtn;
    protected ImageView mBack;
    protected TextView mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because every findViewById there looks up
        // views in this layout.
        super.setContentView(R.layout.activity_modify_pass);
        initView();
        // This comes after initView because mTitle stays null until initView assigns it.
        mTitle.setText("修改密码");
    }


    @Override
    public void onClick(View v) {

        // All three clickable views send their clicks to this listener, and the view id picks the
        // branch.
        if (v.getId() == R.id.modify_verify_btn) {
            // The field is overwritten on every send-code tap, even for bad input. For example, a
            // 10-character entry is still stored here and then gets the format-error toast.
            phone = mModifyName.getText().toString().trim();
            // Only an input of exactly 11 characters opens the dialog. The else branch splits
            // empty input from a wrong length so the user sees a different toast for each.
            if (!phone.isEmpty() && phone.length() == 11) {
                showCodeDialog(phone);
            } else {
                if (phone.isEmpty())
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, "手机号格式错误", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.modify_btn) {

            try {
                // checkPhone and updatePass both use the stored phone, the number the code was
                // sent to. Any exception from the chain is printed and the tap does nothing more.
                LoginCheckUtil.with(this).checkPhone(phone).checkCode(mModifyVerification.getText().toString().trim())
                        .checkPassWordLength(mModifyPassword.getText().toString().trim()).checkPassWordSame(mModifyPassword.getText().toString().trim()
                        , mModifySurePassword.getText().toString().trim()).complete(new LoginCheckUtil.Complete() {
                    @Override
                    public void complete() {

                        // The password and code are read from the boxes again here, after the
                        // checks, so they match what was validated unless the user edited them in
                        // between.
                        RetrofitHelper.getInstance().getBaseService().updatePass(phone,
                                mModifyPassword.getText().toString().trim(),
                                mModifyVerification.getText().toString().trim()).compose(RxSchedulerHelper.io_main
                                ()).subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                            @Override
                            public void onNext(SMSBean smsBean) {
                                // A code of 1 means success. Any other code shows the server's
                                // message. The activity stays open in both cases.
                                if (smsBean.getCode() == 1){
                                    Toast.makeText(ModifyPassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(ModifyPassActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }

    }

    /**
     * Only the send-code button, the submit button and the back arrow get this activity as click
     * listener. The other views are read but not clicked.
     */
    private void initView() {
        mModifyName = (EditText) findViewById(R.id.modify_name);
        mModifyVerification = (EditText) findViewById(R.id.modify_verification);
        mModifyVerifyBtn = (TextView) findViewById(R.id.modify_verify_btn);
        mModifyVerifyBtn.setOnClickListener(this);
        mModifyPassword = (EditText) findViewById(R.id.modify_password);
        mModifySurePassword = (EditText) findViewById(R.id.modify_sure_password);
        mModifyBtn = (TextView) findViewById(R.id.modify_btn);
        mModifyBtn.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
    }

    /**
     * These two fields are reassigned each time showCodeDialog inflates a new dialog view, so they
     * always point at the latest dialog.
     */
    private EditText mVerifyEt;
    private SimpleDraweeView mSimpleDraweView;
    private String phone;

    /**
     * The parameter hides the phone field. It is called with the field's just-stored value, so the
     * two are the same here.
     */
    private void showCodeDialog(final String phone) {

        // The view is inflated with no parent because MaterialDialog attaches it through
        // customView.
        View view = LayoutInflater.from(this).inflate(R.layout.verify_layout, null);
        mVerifyEt = (EditText) view.findViewById(R.id.et_verify);
        mSimpleDraweView = (SimpleDraweeView) view.findViewById(R.id.simpleDraweView);

        // The image address depends only on the phone number, so the same number always yields the
        // same URI.
        FrescoHelper.loadImage(mSimpleDraweView, Uri.parse("https://api-app.lender.example/image/code/phone?phone=" + phone));
        new MaterialDialog.Builder(this).title("请输入验证码")
                .customView(view, false).positiveText("确定")
                .neutralText("取消")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Caches are cleared on cancel as well, so a reopened dialog does not show
                        // the image cached from this attempt.
                        clean();
                        dialog.dismiss();

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Sends the image code the user typed, together with the phone, and asks
                        // the server to send an SMS.
                        RetrofitHelper.getInstance().getBaseService().getSMS(phone, mVerifyEt.getText().toString().trim())
                                .compose(RxSchedulerHelper.io_main())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {

                                        if (smsBean.getCode() == 1) {
                                            Toast.makeText(ModifyPassActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
                                            // 60-second countdown shown on the send-code button
                                            Observable.interval(0, 1, TimeUnit.SECONDS)
                                                    .take(60)
                                                    .map(new Function<Long, Long>() {
                                                        // interval emits 0 through 59 because of take(60),
                                                        // and this map turns them into 60 through 1. The
                                                        // first tick has no delay, so the button shows 60 at
                                                        // once and ends at 1 before completing.
                                                        @Override
                                                        public Long apply(Long aLong) throws Exception {
                                                            return 60 - aLong;
                                                        }
                                                    })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .compose(ModifyPassActivity.this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                                                    .subscribe(new Observer<Long>() {
                                                        // bindUntilEvent(DESTROY) sits above this
                                                        // subscriber, so the countdown is disposed when the
                                                        // activity is destroyed. After that, no more ticks
                                                        // or completion reach the button.
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                            // The button is disabled during the countdown,
                                                            // so no second code is asked for.
                                                            mModifyVerifyBtn.setEnabled(false);
                                                            mModifyVerifyBtn.setBackgroundResource(R.drawable.verfy_uncheck_shape);
                                                        }

                                                        @Override
                                                        public void onNext(Long value) {

                                                            // Runs on the main thread because of observeOn
                                                            // above, which is needed to change the button's
                                                            // text.
                                                            mModifyVerifyBtn.setText("剩余时间" + value + "秒");
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                            // Undoes everything onSubscribe did: it restores the
                                                            // label and background and turns the button back on.
                                                            mModifyVerifyBtn.setText("发送验证码");
                                                            mModifyVerifyBtn.setBackgroundResource(R.drawable.btn_invest_shape);
                                                            mModifyVerifyBtn.setEnabled(true);
                                                        }
                                                    });
                                        } else {
                                            // When the code is not 1, no countdown starts and the
                                            // button stays enabled, so the user can try again.
                                            Toast.makeText(ModifyPassActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                        // These calls come after the subscribe call, not inside onNext, so the
                        // dialog closes whatever the reply is.
                        clean();
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Clears Fresco's memory and disk caches. The image URI changes only with the phone, so this
     * makes the next dialog for the same number fetch the image again instead of reusing the
     * cached one.
     */
    private void clean() {

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
        imagePipeline.clearDiskCaches();
        imagePipeline.clearCaches();
    }
}
