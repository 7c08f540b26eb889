/*
 * Collects a user's real name, ID number, branch city, bank, card number and phone, and submits
 * them in one bind call. On creation it fetches system parameters and, if one has the code
 * support_bank_list, shows its value in a centred dialog. Tapping the city field loads provinces
 * into a bottom sheet. Picking a province loads that province's cities into the same list, and
 * picking a city stores its code in mCityCode. Tapping the bank field shows a bank list whose
 * choice sets mBankCode. The submit button checks the fields locally, then sends everything with
 * the stored access token.
 */
package com.brirerel.rongledai.activity;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.BankListAdapter;
import com.brirerel.rongledai.adapter.CitysAdapter;
import com.brirerel.rongledai.adapter.ProvincesAdapter;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.BankListBean;
import com.brirerel.rongledai.bean.CityBean;
import com.brirerel.rongledai.bean.ProvincesBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.bean.SystemBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.RegexUtils;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Serves as the click listener for the city, bank and submit views registered in initView, and
 * onClick tells them apart by view id.
 */
public class AuthBankActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Adapter of the cities now shown. It is replaced with a new one on each province pick.
     */
    private CitysAdapter mCitysAdapter;
    /**
     * Province list from the last getProvinces response. The province click handler indexes into
     * it by position, so it must match the list the adapter shows.
     */
    private List<ProvincesBean.ThirdpayFuiouCityVOSBean> mProvinces;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_bank;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first so that the fields and their click listeners exist before any
        // network reply can write to them.
        initView();
        initTitle();
        initBankData();
    }

    /**
     * Shows the supported-bank dialog only when the response code is 1 and a parameter with the
     * exact code support_bank_list is present; otherwise nothing appears. The loop stops at the
     * first match, so a later duplicate code is ignored.
     */
    private void initBankData() {
        RetrofitHelper
                .getInstance()
                .getBaseService()
                .getSystem()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<SystemBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SystemBean systemBean) {
                        if (systemBean.getCode() == 1) {
                            List<SystemBean.SysParamVOsBean> sysParamVOs = systemBean.getSysParamVOs();
                            for (SystemBean.SysParamVOsBean sysParamVOsBean : sysParamVOs) {
                                if (sysParamVOsBean.getCode().equals("support_bank_list")) {
                                   MaterialDialog.Builder builder = new MaterialDialog.Builder(AuthBankActivity.this)
                                            .title("支持的银行")
                                           .titleGravity(GravityEnum.CENTER)
                                            .content(sysParamVOsBean.getValue());
                                   builder.build().show();
                                   break;
                                }
                            }
                        }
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
        // Hides the right-hand toolbar item on this screen.
        getToolbarRightDeclare().setVisibility(View.GONE);
        getToolbarTitle().setText("实名认证");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.city) {
            RetrofitHelper.getInstance()
                    .getBaseService()
                    .getProvinces()
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindToLifecycle())
                    .subscribe(new ErrorHandleSubscriber<ProvincesBean>(mRxErrorHandler) {
                        @Override
                        public void onNext(ProvincesBean provincesBean) {
                           // Kept in a field rather than a local so that the item click listener
                           // below can read the entry at the clicked position.
                           mProvinces = provincesBean.getThirdpayFuiouCityVOS();
                            if (mProvinces != null) {
                                View view = LayoutInflater.from(AuthBankActivity.this).inflate(R.layout.city_layout, null);
                                // Each tap builds a fresh sheet and adapter, so repeated taps
                                // share nothing but mProvinces.
                                BottomSheetDialog ProvinceDialog = new BottomSheetDialog(AuthBankActivity.this);
                                RecyclerView mProvinceRecycler = view.findViewById(R.id.dialog_recycler);
                                ProvincesAdapter adapter = new ProvincesAdapter();
                                mProvinceRecycler.setLayoutManager(new LinearLayoutManager(AuthBankActivity.this));
                                adapter.setNewData(mProvinces);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        // provinceName is captured by the city click handler, so
                                        // the shown text is the province name joined directly to
                                        // the city name, for example province "A" and city "B"
                                        // give "AB".
                                        String provinceName = mProvinces.get(position).getProvinceName();
                                        Logger.d(provinceName);

                                        // Swap the same list over to the cities of the chosen province
                                        RetrofitHelper.getInstance()
                                                .getBaseService()
                                                .getCity(mProvinces.get(position).getProvinceCode())
                                                .compose(RxSchedulerHelper.io_main())
                                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                                .subscribe(new ErrorHandleSubscriber<CityBean>(mRxErrorHandler) {
                                                    @Override
                                                    public void onNext(CityBean cityBean) {
                                                        // A new CitysAdapter replaces the provinces adapter
                                                        // on the same RecyclerView without reopening the
                                                        // sheet. Getting back to provinces means closing the
                                                        // sheet and tapping the city field again.
                                                        mCitysAdapter = new CitysAdapter();
                                                        mCitysAdapter.setNewData(cityBean.getThirdpayFuiouCityVOS());
                                                        mProvinceRecycler.setAdapter(mCitysAdapter);
                                                        mCitysAdapter.notifyDataSetChanged();

                                                        mCitysAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                                // mCity's text also serves as the chosen flag: the
                                                                // submit check compares it with the placeholder
                                                                // text, so once it is set here the city counts as
                                                                // filled.
                                                                mCity.setText(provinceName + cityBean.getThirdpayFuiouCityVOS().get(position).getCityName());
                                                                // mCityCode is the value actually sent. The shown
                                                                // text is only for display and the placeholder
                                                                // check.
                                                                mCityCode = cityBean.getThirdpayFuiouCityVOS().get(position).getCityCode();
                                                                ProvinceDialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                });

                                    }
                                });
                                mProvinceRecycler.setAdapter(adapter);
                                ProvinceDialog.setContentView(view);
                                ProvinceDialog.show();

                            }
                        }
                    });
        } else if (v.getId() == R.id.bank_name) {
            RetrofitHelper.getInstance()
                    .getBaseService()
                    .getBankList()
                    .compose(RxSchedulerHelper.io_main())
                    .compose(bindToLifecycle())
                    .subscribe(new ErrorHandleSubscriber<BankListBean>(mRxErrorHandler) {
                        @Override
                        public void onNext(BankListBean bankListBean) {
                            // Reuses city_layout as a plain list container for banks.
                            View dialogView = LayoutInflater.from(AuthBankActivity.this).inflate(R.layout.city_layout, null);
                            BottomSheetDialog bankDialog = new BottomSheetDialog(AuthBankActivity.this);
                            RecyclerView recycler = dialogView.findViewById(R.id.dialog_recycler);
                            recycler.setLayoutManager(new LinearLayoutManager(AuthBankActivity.this));
                            BankListAdapter adapter = new BankListAdapter();
                            adapter.setNewData(bankListBean.getThirdpayFuiouBankCodeSupportVOs());
                            recycler.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            bankDialog.setContentView(dialogView);
                            // The listener is set after show(), but both steps run in this same
                            // main-thread callback, so it is in place before any tap can reach it.
                            bankDialog.show();
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // As with the city, the shown bank name is what submit checks
                                    // against its placeholder and sends as bankName, while
                                    // mBankCode carries the code.
                                    mBankName.setText(bankListBean.getThirdpayFuiouBankCodeSupportVOs().get(position).getBankName());
                                    mBankCode = bankListBean.getThirdpayFuiouBankCodeSupportVOs().get(position).getBankCode();
                                    bankDialog.dismiss();
                                }
                            });

                        }
                    });
        } else if (v.getId() == R.id.bank_sure) {
            // All six values are trimmed, so input of only spaces counts as empty.
            String realName = mRealName.getText().toString().trim();
            String idCard = mIdCard.getText().toString().trim();
            String city = mCity.getText().toString().trim();
            String bankName = mBankName.getText().toString().trim();
            String bankNumber = mBankNumber.getText().toString().trim();
            String phone = mPhone.getText().toString().trim();

            // City and bank are TextViews set only by the pickers, so they are compared with their
            // placeholder texts rather than tested for emptiness. The four typed fields use
            // TextUtils.isEmpty.
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard) || city.equals("请选择开户行信息") || bankName.equals("请选择银行卡类型") || TextUtils.isEmpty(bankNumber) || TextUtils.isEmpty(phone)) {
                Toast.makeText(AuthBankActivity.this, "以上信息不完全，请认真填写", Toast.LENGTH_SHORT).show();
            } else {
                // The ID check comes before the phone check, so when both are wrong only the ID
                // message shows.
                if (RegexUtils.IDIsRight(idCard)) {
                    // Only a length of exactly 11 is accepted. The count is taken from the trimmed
                    // number that is sent.
                    if (phone.length() == 11) {
                        // Arguments go in the order token, name, ID, phone, an empty string, city
                        // code, bank code, bank name, card number. The two codes come only from
                        // the picker callbacks.
                        RetrofitHelper.getInstance()
                                .getBaseService()
                                .bindBank(UserUtils.getInstance().queryAccessToken(), realName, idCard, phone, "", mCityCode, mBankCode, bankName, bankNumber)
                                .compose(RxSchedulerHelper.io_main())
                                .compose(bindToLifecycle())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {
                                        // Code 1 closes the screen after a toast. Any other code
                                        // shows the server's message and keeps the form filled for
                                        // another try.
                                        if (smsBean.getCode() == 1) {
                                            Toast.makeText(AuthBankActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            Toast.makeText(AuthBankActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    } else {
                        Toast.makeText(AuthBankActivity.this, "手机号输入不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AuthBankActivity.this, "身份证号输入不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Set only by the city picker and read on submit.
     */
    private String mCityCode;
    /**
     * Set only by the bank picker and read on submit.
     */
    private String mBankCode;
    protected EditText mRealName;
    protected EditText mIdCard;
    protected TextView mCity;
    protected TextView mBankName;
    protected EditText mBankNumber;
    protected EditText mPhone;
    protected TextView mBankSure;
    /**
     * Only the city, bank and submit views get this activity as click listener. The others are
     * plain inputs read on submit.
     */
    private void initView() {
        mRealName = (EditText) findViewById(R.id.real_name);
        mIdCard = (EditText) findViewById(R.id.id_card);
        mCity = (TextView) findViewById(R.id.city);
        mCity.setOnClickListener(this);
        mBankName = (TextView) findViewById(R.id.bank_name);
        mBankName.setOnClickListener(this);
        mBankNumber = (EditText) findViewById(R.id.bank_number);
        mPhone = (EditText) findViewById(R.id.phone);
        mBankSure = (TextView) findViewById(R.id.bank_sure);
        mBankSure.setOnClickListener(this);
    }
}
