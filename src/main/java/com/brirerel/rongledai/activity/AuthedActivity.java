/*
 * Shows the verified identity of the logged-in user and offers contact with customer service. On
 * creation it starts three independent requests: system parameters to find the service phone
 * number, the user's bank cards, and the user's details. Each reply fills its own views, in
 * whatever order they arrive. The call view opens a bottom sheet with three choices. One dials the
 * stored number once the call permission is granted, one opens an in-app chat once its permissions
 * are granted, and one cancels.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.SystemBean;
import com.brirerel.rongledai.bean.UserBankBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class AuthedActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_authed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before initData so that the TextViews the replies write to are looked up
        // before any request is sent.
        initView();
        initTitle();
        initData();
    }

    /**
     * Both requests send the same stored access token and do not depend on each other, so either
     * may finish first.
     */
    private void initData() {
        RetrofitHelper
                .getInstance()
                .getBaseService()
                .getUserBank(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserBankBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserBankBean userBankBean) {
                        // Only the first entry of getUserBankVOs is used. It is shown as the bank
                        // name, three spaces, then the full card number.
                        String bankNumber = userBankBean.getUserBankVOs().get(0).getBankNumber();
                        mAuthedBank.setText(userBankBean.getUserBankVOs().get(0).getBankName() + "   " + bankNumber);

                        Logger.d(bankNumber);
                    }
                });

        RetrofitHelper
                .getInstance()
                .getBaseService()
                .getUserDatail(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserDetail userDetail) {
                        mAuthedName.setText(userDetail.getUserVO().getRealname());
                        // Mask the middle digits of the phone number
                        mAuthedPhone.setText(userDetail.getUserVO().getPhone().substring(0, 3) + "****" + userDetail.getUserVO().getPhone().substring(userDetail.getUserVO().getPhone().length() - 3));
                    }
                });
    }

    private void initTitle() {
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Same title as the form screen, with the right-hand toolbar item hidden below.
        getToolbarTitle().setText("实名认证");
        getToolbarRightDeclare().setVisibility(View.GONE);
    }
    /**
     * The customer service number is filled in asynchronously by initView. It stays null until the
     * response arrives or if no matching parameter exists, and then the call button does nothing.
     */
    private String phone;

    /**
     * Starts the system-parameter lookup, then looks up the views and wires the call sheet.
     */
    private void initView() {
        RetrofitHelper.getInstance().getBaseService().getSystem().compose(RxSchedulerHelper.io_main()).compose(bindToLifecycle()).subscribe(new ErrorHandleSubscriber<SystemBean>(mRxErrorHandler) {
            @Override
            public void onNext(SystemBean systemBean) {
                // phone is set only when the code is 1 and a parameter with the exact code
                // CustomerServicePhone exists. The first match wins.
                if (systemBean.getCode() == 1) {
                    List<SystemBean.SysParamVOsBean> sysParamVOs = systemBean.getSysParamVOs();
                    for (SystemBean.SysParamVOsBean sysParamVOsBean : sysParamVOs) {
                        if (sysParamVOsBean.getCode().equals("CustomerServicePhone")) {
                            phone = sysParamVOsBean.getValue();
                            break;
                        }

                    }
                }
            }
        });
        // The request is started before the views are found. Its reply sets only the phone field,
        // not a view, so this order is harmless.
        mCall = (TextView) findViewById(R.id.call);
        mAuthedName = (TextView) findViewById(R.id.authed_name);
        mAuthedPhone = (TextView) findViewById(R.id.authed_phone);
        mAuthedBank = (TextView) findViewById(R.id.authed_bank);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new sheet with its own listeners. They read phone and this
                // activity, not state from an earlier sheet.
                BottomSheetDialog sheetDialog = new BottomSheetDialog(AuthedActivity.this);
                View view = LayoutInflater.from(AuthedActivity.this).inflate(R.layout.call_layout, null);
                sheetDialog.setContentView(view);
                TextView callPhone = view.findViewById(R.id.call_phone);
                TextView online = view.findViewById(R.id.online);
                TextView cancel = view.findViewById(R.id.cancle);
                callPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (phone == null) {
                            return;
                        }
                        // Permission is requested on every tap. When it is already granted,
                        // RxPermissions emits true without showing a prompt.
                        RxPermissions rxPermissions = new RxPermissions(AuthedActivity.this);
                        rxPermissions
                                .request(Manifest.permission.CALL_PHONE)
                                .compose(RxSchedulerHelper.io_main())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            Intent intent = new Intent();
                                            // ACTION_CALL dials directly, without the dialer's
                                            // confirmation step, which is why CALL_PHONE is
                                            // requested first.
                                            intent.setAction(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + phone));
                                            Logger.d(Uri.parse("tel:" + phone));
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(AuthedActivity.this, "请到设置中心,开启权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                        ;
                    }
                });
                online.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxPermissions rxPermissions = new RxPermissions(AuthedActivity.this);
                        // The permissions needed by the chat library are asked for together.
                        // RxPermissions emits one combined result, which is true only when every
                        // one of them is granted, so none that only system apps get is asked for.
                        rxPermissions
                                .request(Manifest.permission.CAMERA,
                                        Manifest.permission.VIBRATE,//手机震动权限
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WAKE_LOCK,
                                        Manifest.permission.RECEIVE_BOOT_COMPLETED
                                )
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            startKeFu();

                                        } else {
                                            Toast.makeText(AuthedActivity.this, "请到设置中心,开启权限", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        // The sheet closes at once, before the permission result arrives. The chat
                        // opens later from the callback if everything is granted.
                        sheetDialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the sheet; nothing else is started.
                        sheetDialog.dismiss();
                    }
                });

                sheetDialog.show();
            }
        });

    }
    /**
     * The call view is the only view on this screen given a click listener.
     */
    private TextView mCall;
    protected TextView mAuthedName;
    protected TextView mAuthedPhone;
    protected TextView mAuthedBank;
    /**
     * Opens the chat screen of the customer-service library with fixed arguments. The callback
     * only logs the clicks it reports, and its two Boolean hooks leave the library's default FAQ
     * and top-right button behaviour in place.
     */
    private void startKeFu() {
        KFAPIs.startChat(
                AuthedActivity.this,
                "rongledai",
                "融乐贷",
                null,
                false,
                0,
                null,
                null,
                true,
                false,
                new KFCallBack() {
                    /*
                  *右上角按钮回调接口
                  */
                    @Override
                    public void OnChatActivityTopRightButtonClicked() {
                        Logger.d("KFMainActivity", "右上角回调接口调用");
                    }//end OnChatActivityTopRightButtonClicked()


                    /*
                  *当要发送的商品的信息被点击时，会回调该接口，例如商品图片、商品标题、商品简介、抢购价格
                  */
                    @Override
                    public void OnECGoodsImageViewClicked(
                            String strEcGoodsInfo  //要发送的商品的json格式信息
                    ) {
                        Logger.d("KFMainActivity", "OnECGoodsImageViewClicked");
                    }

                    @Override
                    public void OnECGoodsTitleDetailClicked(
                            String strEcGoodsInfo    //要发送的商品的json格式信息
                    ) {
                        Logger.d("KFMainActivity", "OnECGoodsIntroductionClicked");
                    }

                    @Override
                    public void OnECGoodsPriceClicked(
                            String strEcGoodsInfo    //要发送的商品的json格式信息
                    ) {
                        Logger.d("KFMainActivity", "OnECGoodsPriceClicked");
                    }

                    /*
                  *Faq自助界面是否由用户自定义方法
                  */
                    @Override
                    public Boolean userSelfFaqAction() {
                        //返回false 则默认直接打开Faq自助界面
                        return false;
                    }//end userSelfFaqAction()

                    @Override
                    public Boolean useTopRightBtnDefaultAction() {
                        //返回true 则使用默认的逻辑
                        return true;
                    }

                    @Override
                    public void OnFaqButtonClicked() {
                        Logger.d("KFMainActivity", "OnFaqButtonClicked");
                    }

                    @Override
                    public void OnEcGoodsInfoClicked(
                            String strEcGoodsInfo    //要发送商品的json格式信息
                    ) {
                        //当商品信息被发送到客户端，用户点击商品信息会回调此接口
                    }


                });
    }

}
