/*
 * Lets a signed-in user enter an amount to invest in one product, shows the expected profit and
 * places the order. onCreate binds the views, reads the product id from the launching intent and
 * starts two asynchronous loads. One fetches product details (quotas, rates, deadline) and the
 * other fetches user details (verification flag, wallet balance); pull-to-refresh repeats both. A
 * text watcher recomputes profit as the amount changes, and a coupon chosen in
 * ProductCouponsActivity returns through onActivityResult and can raise the profit rate. The buy
 * button checks verification, then balance plus any red packet, then the maximum, remaining and
 * minimum quotas, in that order, before applyProduct submits.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allen.library.SuperTextView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.CouponsUseAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.ProductCanUseCouponBean;
import com.brirerel.rongledai.bean.ProductDetailBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.EditInputMoneyFilter;
import com.brirerel.rongledai.utils.IncomeCalculateUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * One onClick below serves the recharge, agreement, coupon and buy views, dispatched on view id;
 * views registered here without a matching branch do nothing when tapped.
 */
public class MoneyInputActivity extends BaseActivity implements View.OnClickListener {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private CouponsUseAdapter mAdapter;
    /**
     * Starts at 1 and is bumped by every setData call, whether the page replaced or appended the
     * list.
     */
    private int mNextRequestPage = 1;
    /**
     * A returned page smaller than this tells setData that no further page exists.
     */
    private int PAGE_SIZE = 20;
    protected TextView mProductDay;
    private String mProductId;
    protected EditText mProductInputMoney;
    protected TextView mProspectiveProfit;
    protected SuperTextView mSelectGift;
    protected TextView mUserRemindMoney;
    protected TextView mGoBuy;
    /**
     * Wallet balance string from the latest user-detail response; it stays null until that
     * response arrives and is parsed with stringToDouble for the balance checks.
     */
    private String mPoolAmount;
    private TextView mGoRecharge;
    /**
     * Latest product from the detail request; while null, the profit watcher does nothing and the
     * buy button returns without a message.
     */
    private ProductDetailBean.ProductVOBean productVOBean;
    protected TextView mSelectArgument;
    /**
     * 1 leaves the coupon's rate out of the profit calculation, and 2 adds it; onActivityResult
     * sets 2 only for coupon type 20.
     */
    private int respacketType = 1;
    /**
     * Verification flag from the user details; it starts at 0, so tapping buy before that response
     * arrives opens the verification prompt.
     */
    private int isAtten = 0;
    /**
     * mRedRate, mRedAmount and mRedId hold the coupon returned by ProductCouponsActivity; mRedRate
     * feeds the profit rate and mRedAmount feeds the balance and minimum checks.
     */
    private double mRedRate = 0.0;
    private String mRedAmount = "";
    /**
     * An empty or null id means no coupon is chosen, and the buy path takes the no-red-packet
     * branch; the id can become null when the result intent lacks the extra.
     */
    private String mRedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before everything below, because each later step touches the views bound here.
        initView();
        initTitle();
        mProductId = getIntent().getStringExtra("productId");
        // The money filter limits what can be typed into the amount field; the watcher added by
        // calculaProfit then sees only filtered text.
        mProductInputMoney.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
        initProductData();
        initUserData();
        // Only attaches the watcher, so no profit is shown until the amount text first changes.
        calculaProfit();
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initProductData();
                initUserData();
                // The spinner is hidden at once, not when the data arrives; both requests finish
                // later on the main thread and update the views then.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void calculaProfit() {
        mProductInputMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (productVOBean == null) {
                    // No product loaded yet, or none in the response: no profit to show.
                    return;
                }
                // Rates are joined as a double turned to a string. For example, rate 8.0 plus
                // platform 1.0 gives "9.0", and with a type-20 coupon of 0.5 it gives "9.5"; both
                // go with the deadline to IncomeCalculateUtil.
                if (respacketType == 1) {
                    mProspectiveProfit.setText(IncomeCalculateUtil.calculate(mProductInputMoney.getText().toString(), "" + (productVOBean.getRate() + productVOBean.getPlatformAddRate()), "" + productVOBean.getDeadline()) + "元");
                } else {
                    mProspectiveProfit.setText(IncomeCalculateUtil.calculate(mProductInputMoney.getText().toString(), "" + (productVOBean.getRate() + productVOBean.getPlatformAddRate() + mRedRate), "" + productVOBean.getDeadline()) + "元");
                }
            }
        });


    }

    private void initUserData() {
        RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken())//请求接口
                .compose(RxSchedulerHelper.io_main())//线程调度
                .compose(bindToLifecycle())//感知生命周期
                .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserDetail userDetail) {
                        // 0 makes the buy button open the verification dialog; any other value
                        // lets the amount checks run.
                        isAtten = userDetail.getUserVO().getAttestation();
                        mPoolAmount = userDetail.getPropertyVO().getPoolAmount();
                        // The label shows the balance formatted by CalculateMoney, while the raw
                        // string is kept for the numeric checks.
                        mUserRemindMoney.setText("" + BigDecimalutils.CalculateMoney(mPoolAmount));
                    }
                });
    }

    private void initProductData() {
        RetrofitHelper.getInstance().getBaseService().getProductDetailData(mProductId)//请求接口
                .compose(RxSchedulerHelper.io_main())//线程调度
                .compose(bindToLifecycle())//感知生命周期
                .subscribe(new ErrorHandleSubscriber<ProductDetailBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductDetailBean productDetailBean) {
                        // Overwritten by each response, including with null, which switches off
                        // the profit watcher and the buy path again.
                        productVOBean = productDetailBean.getProductVO();
                        if (productVOBean != null) {
                            // The product's limits show as the field's hint; the field keeps what the user types.
                            mProductInputMoney.setHint(BigDecimalutils.CalculateMoney(productVOBean.getMinQuota()) + "起投,限购" + BigDecimalutils.CalculateMoney(productVOBean.getRemainAmount()) + "元");
                            // The coupon row shows the product's red packet limit until a picked
                            // coupon's name replaces it in onActivityResult.
                            mSelectGift.setRightString("可用红包" + productVOBean.getRedPacketLimit() + "个");
                        }
                    }
                });
    }

    private void initTitle() {
        getToolbarTitle().setText("购  买");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right toolbar item opens a web page titled 限额说明 through WebTitleActivity, using the
        // title and url extras.
        getToolbarRightDeclare().setVisibility(View.VISIBLE);
        getToolbarRightDeclare().setText("限额说明");
        getToolbarRightDeclare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoneyInputActivity.this, WebTitleActivity.class);
                intent.putExtra("title", "限额说明");
                intent.putExtra("url", "http://static.lending-app.example/explain/index.html");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go_recharge_btn) {
            //充值
            startActivity(new Intent(MoneyInputActivity.this, RechargeActivity.class));

        } else if (view.getId() == R.id.select_argument) {

            Intent intent = new Intent(this, WebTitleActivity.class);
            intent.putExtra("title", "借款及服务协议");
            intent.putExtra("url", "http://static.lending-app.example/agreement/borrow.html");
            this.startActivity(intent);


        } else if (view.getId() == R.id.select_gift) {
            //选择加息券或者红包
            Intent intent = new Intent(MoneyInputActivity.this, ProductCouponsActivity.class);
            intent.putExtra("productId", mProductId);
            // Request code 6666; onActivityResult acts only when the result code is also 6666, so
            // the coupon screen must return that code for a selection to apply.
            MoneyInputActivity.this.startActivityForResult(intent, 6666);

        } else if (view.getId() == R.id.go_buy) {
            //购买
            if (isAtten == 0) {
                // An unverified user gets a dialog: confirm opens AuthBankActivity and cancel
                // closes it; no amount is checked in this case.
                new MaterialDialog.Builder(MoneyInputActivity.this)
                        .title("你未实名认证")
                        .content("是否前去实名认证？？")
                        .positiveText("确定")
                        .neutralText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startActivity(new Intent(MoneyInputActivity.this, AuthBankActivity.class));
                                dialog.dismiss();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            } else {
                // Trimmed, so an amount of only spaces counts as empty and triggers the toast.
                String inputMoney = mProductInputMoney.getText().toString().trim();
                if (TextUtils.isEmpty(inputMoney)) {
                    Toast.makeText(MoneyInputActivity.this, "请输入购买金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without loaded product data there are no quotas to check, so the tap is ignored
                // silently.
                if (productVOBean == null) {
                    return;
                }
                // A coupon's amount counts toward the balance. With balance 500, coupon 50 and
                // money 540, 500 − 540 + 50 = 10 ≥ 0 passes; without the coupon, 500 − 540 < 0
                // leads to goRechare.
                double money = BigDecimalutils.CalculateRate(inputMoney);

                //钱包和输入金额对比


                    if (!TextUtils.isEmpty(mRedId)) {
                        //选择红包

                        if (BigDecimalutils.stringToDouble(mPoolAmount) - money + BigDecimalutils.stringToDouble(mRedAmount) >= 0) {

                            // Quotas are checked in a fixed order: over the single-order maximum,
                            // then over the remaining amount, then under the minimum, and only the
                            // first failure shows. In the coupon branch the coupon also counts
                            // toward the minimum: money 90 plus coupon 20 against a minimum of 100
                            // gives 10 ≥ 0, which passes.
                            if (money - BigDecimalutils.stringToDouble(productVOBean.getMaxQuota()) > 0) {

                                Toast.makeText(MoneyInputActivity.this, "不能超过单笔可购金额!", Toast.LENGTH_SHORT).show();

                            } else if (money - BigDecimalutils.stringToDouble(productVOBean.getRemainAmount()) > 0) {
                                Toast.makeText(MoneyInputActivity.this, "不能超过剩余可购金额!", Toast.LENGTH_SHORT).show();
                            } else if (money + BigDecimalutils.stringToDouble(mRedAmount) - BigDecimalutils.stringToDouble(productVOBean.getMinQuota()) < 0) {
                                Toast.makeText(MoneyInputActivity.this, "不能小于起投金额", Toast.LENGTH_SHORT).show();
                            } else {
                                // The coupon branch sends the loaded product's own id and the
                                // coupon id; the branch at 255 sends the id from the intent and an
                                // empty coupon id.
                                applyProduct(productVOBean.getId(), String.valueOf(money), mRedId);
                            }
                        } else {
                            // The balance, even with the coupon, is below the amount, so the user
                            // is offered a recharge.
                            goRechare();
                        }

                    } else {
                        //未选择红包
                        if (BigDecimalutils.stringToDouble(mPoolAmount) - money >= 0) {

                            if (money - BigDecimalutils.stringToDouble(productVOBean.getMaxQuota()) > 0) {

                                Toast.makeText(MoneyInputActivity.this, "不能超过单笔可购金额!", Toast.LENGTH_SHORT).show();

                            } else if (money - BigDecimalutils.stringToDouble(productVOBean.getRemainAmount()) > 0) {
                                Toast.makeText(MoneyInputActivity.this, "不能超过剩余可购金额!", Toast.LENGTH_SHORT).show();
                            } else if (money - BigDecimalutils.stringToDouble(productVOBean.getMinQuota()) < 0) {
                                Toast.makeText(MoneyInputActivity.this, "不能小于起投金额", Toast.LENGTH_SHORT).show();
                            } else {
                                // All three quota checks passed and no coupon is chosen.
                                applyProduct(mProductId, String.valueOf(money), "");
                            }
                        } else {
                            goRechare();
                        }

                    }




            }


        }
    }

    /**
     * Submits the order with the stored access token, product id, amount and coupon id (empty when
     * none) and shows the outcome in a dialog inflated from pay_layoput.
     */
    private void applyProduct(String id, String money, String redId) {
        // money is String.valueOf(double) ("100000.0", or "1.0E7" from 10,000,000 fen on), so it is
        // parsed back and sent as the whole number of fen in plain digits, "10000000".
        RetrofitHelper.getInstance().getBaseService().applyProduct(UserUtils.getInstance().queryAccessToken(), id, String.valueOf((long) Double.parseDouble(money)), redId)//请求接口
                .compose(RxSchedulerHelper.io_main())//线程调度
                .compose(bindToLifecycle())//感知生命周期
                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SMSBean smsBean) {
                        // Code 1 is success; any other code shows the server message in the same
                        // dialog layout, with a warning icon.
                        if (smsBean.getCode() == 1) {
                            View payLayout = LayoutInflater.from(MoneyInputActivity.this).inflate(R.layout.pay_layoput, null);

                            ImageView payIcon = payLayout.findViewById(R.id.pay_icon);

                            payIcon.setImageResource(R.drawable.pay_suceess);


                            final TextView payResultBtn = payLayout.findViewById(R.id.pay_btn);

                            payResultBtn.setText("支付成功,查看投资记录");

                            // Reloads both the product and the user details, so the remaining
                            // quota and wallet balance on screen reflect the purchase.
                            initProductData();
                            initUserData();

                            final MaterialDialog payResultDialog = new MaterialDialog.Builder(MoneyInputActivity.this)
                                    .customView(payLayout, false).build();
                            // Tapping outside closes the dialog without opening the investment
                            // records; only the button leads there.
                            payResultDialog.setCanceledOnTouchOutside(true);
                            payResultDialog.show();
                            payResultBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The isShowing check makes the button act only while the
                                    // dialog is open, so a tap after it closes opens no second
                                    // records screen.
                                    if (payResultDialog.isShowing()) {
                                        payResultDialog.dismiss();
                                        //查看投资记录
                                        MoneyInputActivity.this.startActivity(new Intent(MoneyInputActivity.this, UserInvestRecordActivity.class));
                                    }

                                }
                            });
                        } else {
                            View payResultLayout = LayoutInflater.from(MoneyInputActivity.this).inflate(R.layout.pay_layoput, null);

                            ImageView payIcon = payResultLayout.findViewById(R.id.pay_icon);

                            payIcon.setImageResource(android.R.drawable.ic_dialog_alert);

                            final TextView payResultBtn = payResultLayout.findViewById(R.id.pay_btn);

                            payResultBtn.setText(smsBean.getMsg());
                            final MaterialDialog payResultDialog = new MaterialDialog.Builder(MoneyInputActivity.this)
                                    .customView(payResultLayout, false).build();
                            payResultDialog.setCanceledOnTouchOutside(true);
                            payResultDialog.show();
                            payResultBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (payResultDialog.isShowing()) {
                                        payResultDialog.dismiss();

                                    }

                                }
                            });

                        }
                    }
                });
    }

    /**
     * Offers a recharge when the balance is short; confirming passes the product id, from=2, the
     * coupon id and the amount to RechargeActivity.
     */
    private void goRechare() {
        new MaterialDialog.Builder(MoneyInputActivity.this)
                .title("提示")
                .content("钱包余额不足,无法购买,是否前去充值!?")
                .positiveText("确定")
                .neutralText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Intent intent = new Intent(MoneyInputActivity.this, RechargeActivity.class);
                        intent.putExtra("productId", mProductId);
                        intent.putExtra("from", 2);
                        // A null or empty coupon id is sent as an empty string, so the extra is
                        // always present.
                        if (!TextUtils.isEmpty(mRedId)) {
                            intent.putExtra("userRedPacketIds", mRedId);
                        } else {
                            intent.putExtra("userRedPacketIds", "");
                        }
                        // The amount is recomputed from the field text at the moment of
                        // confirming, in the same CalculateRate form the buy checks use.
                        intent.putExtra("amount", "" + BigDecimalutils.CalculateRate(mProductInputMoney.getText().toString().trim()));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Fetches the coupons usable for the given product and hands them to setData as a refresh,
     * which replaces the adapter's list.
     */
    private void refresh(String productId) {
        RetrofitHelper.getInstance().getBaseService().getproductCanUseCoupon(UserUtils.getInstance().queryAccessToken(), productId)//请求接口
                .compose(RxSchedulerHelper.io_main())//线程调度
                .compose(bindToLifecycle())//感知生命周期
                .subscribe(new ErrorHandleSubscriber<ProductCanUseCouponBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(ProductCanUseCouponBean canUseCouponBean) {
                        setData(true, canUseCouponBean.getUserRedPacketVOs());
                    }
                });
    }

    /**
     * Every call advances the page counter; isRefresh true replaces the list, false appends only a
     * non-empty page. A null list counts as size 0, and any page shorter than PAGE_SIZE ends
     * loading more.
     */
    private void setData(boolean isRefresh, List<ProductCanUseCouponBean.UserRedPacketVOsBean> listData) {
        mNextRequestPage++;
        final int size = listData == null ? 0 : listData.size();
        if (isRefresh) {
            mAdapter.setNewData(listData);
        } else {
            if (size > 0) {
                mAdapter.addData(listData);
            }
        }

        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();

        }
    }

    private void initView() {
        // Binds every view field and registers this activity as the click listener, so onClick can
        // dispatch on view id.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mProductDay = (TextView) findViewById(R.id.product_day);
        mProductInputMoney = (EditText) findViewById(R.id.product_input_money);
        mProspectiveProfit = (TextView) findViewById(R.id.prospective_profit);
        mProspectiveProfit.setOnClickListener(this);
        mSelectGift = (SuperTextView) findViewById(R.id.select_gift);
        mSelectGift.setOnClickListener(this);
        mUserRemindMoney = (TextView) findViewById(R.id.user_remind_money);
        mGoBuy = (TextView) findViewById(R.id.go_buy);

        mGoRecharge = (TextView) findViewById(R.id.go_recharge_btn);
        mGoBuy.setOnClickListener(this);
        mGoRecharge.setOnClickListener(this);
        mSelectArgument = (TextView) findViewById(R.id.select_argument);
        mSelectArgument.setOnClickListener(this);

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_money_input;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both codes must equal 6666, so a result with any other code, including a cancel, leaves
        // the current coupon and profit unchanged.
        if (resultCode == 6666 && requestCode == 6666) {
            // A null intent returns without touching the coupon fields.
            if (intent != null) {
                mRedRate = intent.getDoubleExtra("redRate", 0.0);
                mRedId = intent.getStringExtra("redId");
                mRedAmount = intent.getStringExtra("redAmount");
                mSelectGift.setRightString(intent.getStringExtra("redName"));
                int redType = intent.getIntExtra("redType", 0);//红包类型
                // The coupon's rate counts toward profit only for type 20. Any other type,
                // including the default 0 when the extra is missing, sets type 1, and the profit
                // then excludes mRedRate even though it is stored.
                if (redType == 20) {
                    respacketType = 2;
                    // Profit is recomputed at once from the current amount, so the new coupon
                    // shows without the user editing the field.
                    mProspectiveProfit.setText(IncomeCalculateUtil.calculate(mProductInputMoney.getText().toString(), "" + (productVOBean.getRate() + productVOBean.getPlatformAddRate() + mRedRate), "" + productVOBean.getDeadline()) + "元");

                } else {
                    respacketType = 1;
                    mProspectiveProfit.setText(IncomeCalculateUtil.calculate(mProductInputMoney.getText().toString(), "" + (productVOBean.getRate() + productVOBean.getPlatformAddRate()), "" + productVOBean.getDeadline()) + "元");
                }
            } else {
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
