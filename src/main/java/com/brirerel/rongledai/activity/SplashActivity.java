/*
 * Shows a splash image fetched from the server while a skip label counts down, then leaves for the
 * guide check. A tap on the image opens a web page at the redirect URL sent with the image. A tap
 * on the label leaves early through the same callMainActivity used when the countdown ends. The
 * startedMainActivity flag makes sure only the first of these two exits runs.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.SplashBean;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mTextViewSkip;
    protected SimpleDraweeView mSimpleDraweView;
    /**
     * Set once the guide check has been started, so the skip tap and the end of the countdown
     * cannot both leave the screen.
     */
    boolean startedMainActivity = false;
    /**
     * Stays null until a splash response with code 1 arrives, so a tap on the image before then
     * sends a null url extra.
     */
    private String mRedirectUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTimer();
        initData();
    }

    private void initData() {
        RetrofitHelper.getInstance().getBaseService()
                .getSplashImg()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<SplashBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SplashBean splashBean) {
                        // Other codes keep the layout's image and leave mRedirectUrl null.
                        if (splashBean.getCode() == 1) {
                            mRedirectUrl = splashBean.getRedirectUrl();
                            mSimpleDraweView.setImageURI(splashBean.getPath());
                        }
                    }
                });
    }

    private void initTimer() {
        // interval emits 0, 1 and 2 at 0, 1 and 2 seconds, and map turns these into 3, 2 and 1.
        // take(3) completes right after the third value, so the label counts 3, 2, 1 and the
        // screen leaves about two seconds in.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(3).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                return 3 - aLong;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mTextViewSkip.setBackgroundResource(R.drawable.verfy_uncheck_shape);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        mTextViewSkip.setText("跳过" + aLong + "秒");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        mTextViewSkip.setText("跳过");
                        callMainActivity();
                    }
                });
    }

    private void callMainActivity() {
        try {
            // The flag is set and the screen finished right away, whatever checkNeedShowNewGuide
            // does with the callback.
            // A splash screen the user has left (back) opens nothing when the countdown ends.
            if (!startedMainActivity && !isFinishing()) {
                // GuidActivity decides what comes next. MainActivity is opened only when it calls
                // jumpToMainActivity back.
                GuidActivity.checkNeedShowNewGuide(this,new GuidActivity.isNeedShowGuideListener() {
                    @Override
                    public void jumpToMainActivity() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                });
                startedMainActivity = true;
                finish();
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        mTextViewSkip = (TextView) findViewById(R.id.textView_skip);
        mTextViewSkip.setOnClickListener(this);
        mSimpleDraweView = (SimpleDraweeView) findViewById(R.id.simpleDraweView);
        mSimpleDraweView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both views send their taps to this method; the view id tells the image from the skip
        // label.
        if (view.getId() == R.id.simpleDraweView) {
            Intent intent = new Intent(SplashActivity.this, WebTitleActivity.class);
            intent.putExtra("url", mRedirectUrl);
            startActivity(intent);
        } else if (view.getId() == R.id.textView_skip) {
            callMainActivity();
        }
    }
}
