/*
 * Lets the user withdraw from the available balance to the bound bank card. initData fires two
 * independent requests: one fills in the card name, icon and last four digits, and the other
 * stores the remaining daily withdrawal count and the raw available amount that the button handler
 * checks against. The button validates the typed amount, turns it into a string of cents and
 * passes it to goWithdraw, which shows a fee dialog, checks authorization and only then submits.
 * Until the user-detail response arrives, the count stays 0 and every press is refused as if the
 * daily limit were used up.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.IsAuthorizedBean;
import com.brirerel.rongledai.bean.UserBankBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.bean.WithDrawBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BankIconUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.EditInputMoneyFilter;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/*提现界面*/
public class WithdrawActivity extends BaseActivity {

    protected TextView mTitle;

    protected TextView mRightDeclare;
    private ImageView mBankIcon;
    protected TextView mBankName;
    private TextView mBankCard;
    protected TextView mUserRemindMoney;
    protected TextView mRemainingWithdrawals;
    private TextView mWithdrawBtn;
    protected EditText mWithdrawMoney;
    /**
     * Raw available amount from the user-detail response, kept for the balance check. It is null
     * until that response arrives.
     */
    private String mCanUseAmount;
    private ImageView delete;
    /**
     * Remaining withdrawals for today, from the same response. It defaults to 0, so the button
     * refuses every press until the data is loaded.
     */
    private int mRemainingWithdrawalsCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        // Back simply finishes the screen; nothing is sent.
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 先判断剩余提现次数和可提现金额, 再把金额换算成分后去提现
        mWithdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRemainingWithdrawalsCount == 0) {
                    Toast.makeText(WithdrawActivity.this, "今日提现次数已经用完", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text feeds both the checks and the cents string, so surrounding
                    // spaces never reach the request.
                    String trim = mWithdrawMoney.getText().toString().trim();

                    // 0元 不能提现
                    if (BigDecimalutils.CalculateRate(trim) == 0) {
                        Toast.makeText(WithdrawActivity.this, "提现金额不能为0元", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A difference of zero or more means the amount fits the balance. For example,
                    // 100 available and 100 entered gives 0, which is allowed.
                    double v = BigDecimalutils.stringToDouble(mCanUseAmount) - BigDecimalutils.CalculateRate(trim);
                    if (v >= 0) {

                        // 即是可以提现
                        if (trim.contains(".") && trim.length() - trim.indexOf(".") - 1 <= 2) {   // 这里是包含  . 的情况
                            // Worked cases: "12.5" has one decimal and becomes "12"+"5"+"0" =
                            // "1250" cents, while "12.34" has two and becomes "1234".
                            if (trim.length() - trim.indexOf(".") - 1 == 1) {
                                String substring = trim.substring(0, trim.indexOf("."));
                                String substring1 = trim.substring(trim.indexOf(".") + 1, trim.length());
                                String withdrawmoney = substring + substring1 + "0";
                                goWithdraw(withdrawmoney);
                            } else if (trim.length() - trim.indexOf(".") - 1 == 2) {
                                String substring = trim.substring(0, trim.indexOf("."));
                                String substring1 = trim.substring(trim.indexOf(".") + 1, trim.length());
                                String withdrawmoney = substring + substring1;
                                goWithdraw(withdrawmoney);
                            } else {
                                // Reached for a trailing point with no digits after it, e.g. "12."
                                // becomes "1200".
                                goWithdraw(trim.substring(0, trim.indexOf(".")) + "00");
                            }
                        } else {
                            // A whole amount in yuan without a point, e.g. "12", becomes "1200"
                            // cents.
                            String withdrawmoney = trim + "00";
                            goWithdraw(withdrawmoney);
                        }
                    } else {
                        Toast.makeText(WithdrawActivity.this, "提现金额不足", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Takes the amount already in cents and does nothing when the count is 0.
     */
    private void goWithdraw(final String withdrawmoney) {
        if (mRemainingWithdrawalsCount > 0) {
            new MaterialDialog.Builder(WithdrawActivity.this)
                    .title("提现或手续费")
                    .content("本次提现手续费为0元")
                    .positiveText("确定")
                    .neutralText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // Authorization is checked only after the user confirms the fee
                            // dialog. The response code must be 1, and isAuthorized then picks the
                            // branch; any other value does nothing.
                            RetrofitHelper.getInstance().getBaseService().isAuthorized("9", UserUtils.getInstance().queryFirstPhone())
                                    .compose(RxSchedulerHelper.<IsAuthorizedBean>io_main())
                                    .subscribe(new ErrorHandleSubscriber<IsAuthorizedBean>(mRxErrorHandler) {
                                        @Override
                                        public void onNext(IsAuthorizedBean isAuthorizedBean) {
                                            if (isAuthorizedBean.getCode() == 1) {
                                                if (isAuthorizedBean.getIsAuthorized().equals("1")) {
                                                    // Submission happens only for an authorized user. A
                                                    // code of 1 shows success and closes the screen, and
                                                    // other codes leave the screen as it is.
                                                    RetrofitHelper.getInstance().getBaseService().withdrawMoney(UserUtils.getInstance().queryAccessToken(), withdrawmoney)
                                                            .compose(RxSchedulerHelper.<WithDrawBean>io_main())
                                                            .subscribe(new ErrorHandleSubscriber<WithDrawBean>(mRxErrorHandler) {
                                                                @Override
                                                                public void onNext(WithDrawBean withDrawBean) {
                                                                    if (withDrawBean.getCode() == 1) {
                                                                        Toast.makeText(WithdrawActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
                                                                        finish();
                                                                    }
                                                                }
                                                            });
                                                } else if (isAuthorizedBean.getIsAuthorized().equals("2")) {
                                                    // For an unauthorized user, this dialog offers to
                                                    // open the authorization page; the withdrawal is not
                                                    // sent, so after authorizing the user must press the
                                                    // button again.
                                                    new MaterialDialog.Builder(WithdrawActivity.this)
                                                            .title("温馨提示:")
                                                            .content("您尚未进行相应的授权,是否现在前去授权!?")
                                                            .positiveText("确定")
                                                            .neutralText("取消")
                                                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    Intent intent = new Intent(WithdrawActivity.this, WebTitleActivity.class);
                                                                    // The user's first stored phone goes into the query
                                                                    // string. WebTitleActivity reads the URL under its
                                                                    // url key and gets no title extra, so its title
                                                                    // stays empty.
                                                                    intent.putExtra("url", "https://api.lendapp.example/api/user/config?interfaceType=9&mobile=" + UserUtils.getInstance().queryFirstPhone() + "&busiTp=2");
                                                                    startActivity(intent);
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        }
                                    });
                            // Dismisses the fee dialog right after subscribing, without waiting
                            // for the authorization answer.
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancel only closes the fee dialog; no request is sent.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Both requests are bound to the lifecycle and run in parallel. Each fills its own views and
     * fields, so the order in which they arrive does not matter.
     */
    private void initData() {
        mTitle.setText("提现");
        // 获取用户 提现绑定的银行卡信息
        RetrofitHelper.getInstance().getBaseService().getUserBank(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.<UserBankBean>io_main())
                .compose(this.<UserBankBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserBankBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserBankBean userBankBean) {
                        // 显示用户银行卡
                        mBankName.setText(userBankBean.getUserBankVOs().get(0).getBankName());
                        // Only the first card in the list is used, and the icon is looked up from
                        // its bank name.
                        mBankIcon.setImageResource(BankIconUtils.replaceBankIcon(userBankBean.getUserBankVOs().get(0).getBankName()));
                        // Shows the last four characters of the card number; for example, a number
                        // ending in 1234 is shown as 尾号：1234.
                        mBankCard.setText("尾号：" + userBankBean.getUserBankVOs().get(0).getBankNumber().substring(userBankBean.getUserBankVOs().get(0).getBankNumber().length() - 4));
                    }
                });

        RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken())
                .compose(RxSchedulerHelper.<UserDetail>io_main())
                .compose(this.<UserDetail>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                    @Override
                    public void onNext(UserDetail userDetail) {
                        // 返回展示   实时数据
                        mRemainingWithdrawalsCount = userDetail.getUserVO().getRemainingWithdrawals();
                        // The label shows the raw count; for example, 3 appears as 当日剩余可提现次数:3次.
                        mRemainingWithdrawals.setText("当日剩余可提现次数:" + userDetail.getUserVO().getRemainingWithdrawals() + "次");
                        // The amount is stored raw for the numeric balance check, while the label
                        // shows it through CalculateMoney.
                        mCanUseAmount = userDetail.getPropertyVO().getPoolAmount();
                        mUserRemindMoney.setText("可提现" + BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolAmount()) + "元");

                    }
                });

    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mRightDeclare = (TextView) findViewById(R.id.right_declare);
        mBankIcon = (ImageView) findViewById(R.id.bank_icon);
        mBankName = (TextView) findViewById(R.id.bank_name);
        mBankCard = (TextView) findViewById(R.id.bank_card);
        mUserRemindMoney = (TextView) findViewById(R.id.user_remind_money);
        mRemainingWithdrawals = (TextView) findViewById(R.id.remainingWithdrawals);
        mWithdrawBtn = (TextView) findViewById(R.id.withdraw_btn);
        mWithdrawMoney = (EditText) findViewById(R.id.withdraw_money);
        // Input passes through EditInputMoneyFilter before the button handler parses it.
        mWithdrawMoney.setFilters(new InputFilter[]{new EditInputMoneyFilter()});
        delete = (ImageView) findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWithdrawMoney.setText("");
            }
        });
    }
}
