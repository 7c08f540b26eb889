/*
 * Lets the user enter a recharge amount and then opens a web page that carries out the recharge.
 * onCreate binds the views, reads the intent extras and sets up the toolbar, then fetches the
 * user's bank card to show its name, icon and last four digits. Tapping the recharge button checks
 * the typed yuan amount, turns it into a string of cents and passes it to goRecharge. goRecharge
 * builds the recharge URL according to the from extra: 1 for a plain recharge, or 2 for a recharge
 * before investing, which also carries the product, the order amount and the red packet ids.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.UserBankBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BankIconUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.EditInputMoneyFilter;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Recharge mode read from the intent, defaulting to 1; goRecharge acts only on the values 1
     * and 2.
     */
    private int from;
    private String mProductId;
    /**
     * Order amount as a string from the intent; goRecharge parses it and truncates it to a whole
     * number.
     */
    private String orderAmount;
    private String userRedPacketIds;
    protected TextView mTitle;
    protected TextView mRightDeclare;
    protected RelativeLayout mToolbar;
    protected ImageView mBankIcon;
    protected TextView mBankName;
    protected TextView mBankCard;
    protected EditText mRechargeMoney;
    protected TextView mRechargeBtn;
    private ImageView delete;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        inittitle();
        requestaData();
    }

    private void requestaData() {
        RetrofitHelper.getInstance()
                .getBaseService()
                .getUserBank(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.<UserBankBean>io_main())
                .compose(this.<UserBankBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserBankBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserBankBean userBankBean) {
                        // Only the first bank record in the reply is displayed.
                        mBankName.setText(userBankBean.getUserBankVOs().get(0).getBankName());
                        mBankIcon.setImageResource(BankIconUtils.replaceBankIcon(userBankBean.getUserBankVOs().get(0).getBankName()));
                        // Shows the last four characters of the card number; for example, 12345678
                        // gives 5678.
                        mBankCard.setText("尾号：" + userBankBean.getUserBankVOs().get(0).getBankNumber().substring(userBankBean.getUserBankVOs().get(0).getBankNumber().length() - 4));
                    }
                });
    }

    private String mMoney;

    private void inittitle() {
        from = getIntent().getIntExtra("from", 1);
        mProductId = getIntent().getStringExtra("productId");
        orderAmount = getIntent().getStringExtra("amount");
        userRedPacketIds = getIntent().getStringExtra("userRedPacketIds");
        // Replaced by an empty string so that the URL built in goRecharge does not contain the
        // text null.
        if (userRedPacketIds == null) {
            userRedPacketIds = "";
        }

        getToolbarTitle().setText("充值");
        // Typed amounts go through EditInputMoneyFilter before they reach the field.
        mRechargeMoney.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getToolbarRightDeclare().setVisibility(View.VISIBLE);
        getToolbarRightDeclare().setText("限额说明");
        getToolbarRightDeclare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeActivity.this, WebTitleActivity.class);
                intent.putExtra("title","限额说明");
                intent.putExtra("url", "http://static.example/explain/index.html");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recharge_btn) {
            mMoney = mRechargeMoney.getText().toString().trim();
            if (TextUtils.isEmpty(mMoney)) {
                Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
            } else if (BigDecimalutils.compareTo(Double.valueOf(mMoney), 5.0) >= 0) {
                // 金额转换为以分为单位的字符串
                if (mMoney.contains(".") && mMoney.length() - mMoney.indexOf(".") - 1 <= 2) {
                    // Branches on the number of digits after the point: 12.5 has one and becomes
                    // 1250, 12.34 has two and becomes 1234, and 12. has none, falls to the last
                    // branch and becomes 1200.
                    if (mMoney.length() - mMoney.indexOf(".") - 1 == 1) {
                        goRecharge(mMoney.substring(0, mMoney.indexOf(".")) + mMoney.substring(mMoney.indexOf(".") + 1, mMoney.length()) + "0");
                    } else if (mMoney.length() - mMoney.indexOf(".") - 1 == 2) {
                        goRecharge(mMoney.substring(0, mMoney.indexOf(".")) + mMoney.substring(mMoney.indexOf(".") + 1, mMoney.length()));
                    } else {
                        goRecharge(mMoney.substring(0, mMoney.indexOf(".")) + "00");
                    }
                } else if (mMoney.contains(".") && mMoney.length() - mMoney.indexOf(".") - 1 > 2) {
                    // An amount with more than two decimals, such as 12.345, is rejected rather
                    // than rounded.
                    Toast.makeText(this, "请按正确规范输入充值金额", Toast.LENGTH_LONG).show();
                } else {
                    // With no decimal point the amount is whole yuan, so 12 becomes 1200.
                    goRecharge(mMoney + "00");
                }
            } else {
                // Reached when BigDecimalutils.compareTo puts the amount below 5.0.
                Toast.makeText(this, "单笔充值金额5元以上", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.delete) {
            mRechargeMoney.setText("");
        }
    }

    private void goRecharge(String mMoney) {
        if (from == 1) {//普通的充值
            Intent intent = new Intent(this, WebTitleActivity.class);
            // The amount here is already in cents, as built in onClick.
            String mUrl = "https://api.example/openapi/recharge?interfaceType=3&amount=" + mMoney + "&mobile=" + UserUtils.getInstance().queryFirstPhone();
            // Logged before the access token is appended, so the logged URL does not include it.
            Logger.d(mUrl);
            mUrl = mUrl + "&access_token=" + UserUtils.getInstance().queryAccessToken();
            intent.putExtra("url", mUrl);
            startActivity(intent);
        } else if (from == 2) {//投资前充值
            Intent intent = new Intent(this, WebTitleActivity.class);
            // orderAmount is cut to a long, so 1000.75 becomes 1000; userRedPacketIds may be the
            // empty string set in inittitle.
            String mUrl = "https://api.example/openapi/recharge?interfaceType=3&amount=" + mMoney + "&mobile=" + UserUtils.getInstance().queryFirstPhone() + "&productId=" + mProductId + "&orderAmount=" + (long) Double.parseDouble(orderAmount) + "&userRedPacketIds=" + userRedPacketIds + "&access_token=" + UserUtils.getInstance().queryAccessToken();
            intent.putExtra("url", mUrl);
            startActivity(intent);
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mToolbar = (RelativeLayout) findViewById(R.id.toolbar);
        mBankIcon = (ImageView) findViewById(R.id.bank_icon);
        mBankName = (TextView) findViewById(R.id.bank_name);
        mBankCard = (TextView) findViewById(R.id.bank_card);
        mRechargeMoney = (EditText) findViewById(R.id.recharge_money);
        delete = (ImageView) findViewById(R.id.delete);
        // The delete icon and the recharge button share the activity's onClick, which tells them
        // apart by view id.
        delete.setOnClickListener(this);
        mRechargeBtn = (TextView) findViewById(R.id.recharge_btn);
        mRechargeBtn.setOnClickListener(this);
    }


}
