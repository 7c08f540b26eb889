/*
 * Shows the signed-in user's account page. When the view is created, on every resume and on each
 * pull-to-refresh, it fetches the user's details with the stored access token and fills the name,
 * balance and profit views. With no token it shows zeroed placeholders and opens the login screen
 * instead. The verification flag from that fetch gates the recharge, withdraw and record buttons
 * in onClick, which routes each tappable view to a screen, a help page, an external app, a support
 * chat or the avatar picker. Changing the avatar runs through a permission request,
 * startActivityForResult with RequestCode, and then onActivityResult, which uploads the picked
 * file and shows the returned avatar.
 */
package com.brirerel.rongledai.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appkefu.lib.interfaces.KFAPIs;
import com.appkefu.lib.interfaces.KFCallBack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.AuthBankActivity;
import com.brirerel.rongledai.activity.CouponsActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.RechargeActivity;
import com.brirerel.rongledai.activity.SettingActivity;
import com.brirerel.rongledai.activity.TranceRecordActivity;
import com.brirerel.rongledai.activity.UserAssetsActivity;
import com.brirerel.rongledai.activity.UserInvestRecordActivity;
import com.brirerel.rongledai.activity.WebNoTitleActivity;
import com.brirerel.rongledai.activity.WithdrawActivity;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.UpAvatarBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.FrescoHelper;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * This fragment is the single click listener for every view registered in initView, and onClick
 * dispatches on the view id.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    protected TextView mSetting;
    protected TextView mAccountMoney;
    protected ImageView mRechargeBtn;
    protected ImageView mWithdrawBtn;
    protected TextView mTotalProfit;
    protected TextView mYesterdayProfit;
    protected TextView mInvestRecord;
    protected TextView mTransactionRecord;
    protected TextView mGift;
    protected TextView mMessage;
    protected TextView mAboutUs;
    protected TextView mUserName;
    protected TextView mTitle;
    protected ImageView mRightDeclare;
    private TextView mTotalMoney;
    /**
     * Created in onViewCreated, so a tap on the avatar depends on the view having been created
     * first.
     */
    private RxPermissions mPermissions;
    /**
     * Verification state from the last successful fetch: 0 means unverified and 1 means verified.
     * It is reset to 0 whenever no token is stored. Buttons gated on it do nothing for any other
     * value.
     */
    private int mAttestation = 0;
    /**
     * Shared by the photo picker's startActivityForResult call and the check in onActivityResult,
     * so both sides must read this same field.
     */
    private int RequestCode = 0x000000E9;
    protected SimpleDraweeView mUserIcon;
    private SwipeRefreshLayout mRefreshLayout;
    protected LinearLayout assets_layout;
    /**
     * Factory that attaches an empty argument bundle; no arguments are read anywhere in this
     * class.
     */
    public static UserFragment newInstance() {
        Bundle args = new Bundle();

        UserFragment fragment = new UserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_fragment_layout, container, false);
        // initView must run here, before onViewCreated calls getUserData, because getUserData
        // writes into the views that initView looks up.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getUserData also runs in onResume, which follows in the normal lifecycle, so the first
        // display reaches the server, or the login screen, twice.
        getUserData();
        mPermissions = new RxPermissions(getActivity());
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserData();
                // The fetch is asynchronous, so the spinner is cleared as soon as the request is
                // issued, not when the response arrives.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Reads the token once for the null-and-empty check, then queries it again for the request.
     * With a token, the response updates views only when its code is 1; any other code leaves the
     * views as they were. Without a token, the texts drop to zero values, the flag resets to 0,
     * and the login screen opens on every call.
     */
    private void getUserData() {
        String s = UserUtils.getInstance().queryAccessToken();
        if (s != null && s.length() > 0) {
            RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken())
                    .compose(RxSchedulerHelper.io_main())
                    .compose(this.<UserDetail>bindToLifecycle())
                    .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {


                        @Override
                        public void onNext(UserDetail userDetail) {
                            if (userDetail.getCode() == 1) {
                                String phone = userDetail.getUserVO().getPhone();
                                mAttestation = userDetail.getUserVO().getAttestation();
                                // Masks the middle of the phone number: for 13812345678, the first
                                // three and last four characters give 138****5678. The phone needs
                                // at least four characters for the second substring.
                                mUserName.setText("欢迎您,用户" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
                                // Each amount passes through CalculateMoney and is joined with an
                                // empty string to become display text.
                                mAccountMoney.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolAmount()) + "");
                                mYesterdayProfit.setText(BigDecimalutils.CalculateMoney(userDetail.getYesterDayIncome()) + "");
                                mTotalProfit.setText(BigDecimalutils.CalculateMoney(userDetail.getTotalIncome()) + "");
                                mTotalMoney.setText(BigDecimalutils.CalculateMoney(userDetail.getPropertyVO().getPoolTotalAmount()) + "");
                                // The avatar loads only when a path is present; otherwise the icon
                                // keeps whatever it showed before.
                                if (userDetail.getUserVO().getAvatarPath() != null) {
                                    FrescoHelper.loadImage(mUserIcon, Uri.parse(userDetail.getUserVO().getAvatarPath()));
                                }
                            }
                        }
                    });
        } else {
            mUserName.setText("欢迎您,用户" + "****");
            mAccountMoney.setText("0.00");
            mYesterdayProfit.setText("0.00");
            mTotalProfit.setText("0.00");
            mTotalMoney.setText("0.00");
            mAttestation = 0;
            startActivity(new Intent(getContext(), LoginAndRegistActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Recharge, withdraw, invest record and transaction record share one rule. At 0 a toast
        // asks for verification and the verification screen opens; at 1 the target screen opens;
        // any other value leaves the tap without effect.
        if (v.getId() == R.id.recharge_btn) {
            if (mAttestation == 0) {//未实名认证
                Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), AuthBankActivity.class));
            } else if (mAttestation == 1) {
                startActivity(new Intent(getContext(), RechargeActivity.class));
            }
        } else if (v.getId() == R.id.withdraw_btn) {
            if (mAttestation == 0) {//未实名认证
                Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), AuthBankActivity.class));
            } else if (mAttestation == 1) {
                startActivity(new Intent(getContext(), WithdrawActivity.class));
            }
        } else if (v.getId() == R.id.assets_layout) {
                // Assets, gift, help, settings and support chat open regardless of the
                // verification flag.
                startActivity(new Intent(getContext(), UserAssetsActivity.class));
        }else if (v.getId() == R.id.invest_record) {
            if (mAttestation == 0) {//未实名认证
                Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), AuthBankActivity.class));
            } else if (mAttestation == 1) {
                startActivity(new Intent(getContext(), UserInvestRecordActivity.class));
            }
        } else if (v.getId() == R.id.transaction_record) {
            if (mAttestation == 0) {//未实名认证
                Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), AuthBankActivity.class));
            } else if (mAttestation == 1) {
                startActivity(new Intent(getContext(), TranceRecordActivity.class));
            }
        } else if (v.getId() == R.id.gift) {
            startActivity(new Intent(getContext(), CouponsActivity.class));
        } else if (v.getId() == R.id.message) {
            Intent intent = new Intent(getContext(), WebNoTitleActivity.class);
            // The help page address reaches the web activity through the url extra.
            intent.putExtra("url", "http://api-static.lendingapp.example/help/index.html");
            startActivity(intent);

        } else if (v.getId() == R.id.about_us) {
            goWechat();
        } else if (v.getId() == R.id.setting) {
            startActivity(new Intent(getContext(), SettingActivity.class));
        } else if (v.getId() == R.id.right_declare) {
            startKeFu();
        } else if (v.getId() == R.id.user_icon) {
            // request emits a single Boolean that is true only when all three permissions are
            // granted. Only then does the picker open, in single-select mode with the camera shown
            // and a limit of one; that limit is why onActivityResult reads just the first path.
            mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                Intent intent = new Intent(getContext(), PhotoPickerActivity.class);
                                intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
                                intent.putExtra("is_show_camera", true);
                                intent.putExtra("max_num", 1);
                                startActivityForResult(intent, RequestCode);
                            } else {
                                Toast.makeText(getActivity(), "请检查权限是否全部打开", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    }

    /**
     * Asks for confirmation first. Only the positive button puts the text on the clipboard and
     * tries to open the external app, while the neutral button just closes. Both buttons dismiss
     * the dialog.
     */
    private void goWechat() {
        new MaterialDialog.Builder(getContext()).title("已复制微信公众号")
                .content("点击即可进入微信关注")
                .neutralText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText("微信公众号");
                        // Launching by an explicit component name throws ActivityNotFoundException
                        // when that package is absent. That becomes a toast saying the app is not
                        // installed, and the dialog is still dismissed afterwards.
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    /**
     * Looks up every view and registers this fragment as the click listener for each id that
     * onClick handles, so a view added to onClick must also be registered here. The refresh
     * layout, name, title, money and profit views get no click listener.
     */
    private void initView(View view) {
        mSetting = (TextView) view.findViewById(R.id.setting);
        mSetting.setOnClickListener(this);
        mAccountMoney = (TextView) view.findViewById(R.id.account_money);
        mTotalMoney = (TextView) view.findViewById(R.id.total_money);
        mYesterdayProfit = (TextView) view.findViewById(R.id.yesterday_profit);
        mRechargeBtn = (ImageView) view.findViewById(R.id.recharge_btn);
        mRechargeBtn.setOnClickListener(this);
        mWithdrawBtn = (ImageView) view.findViewById(R.id.withdraw_btn);
        mUserName = (TextView) view.findViewById(R.id.user_name);
        mWithdrawBtn.setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mTotalProfit = (TextView) view.findViewById(R.id.total_profit);
        mInvestRecord = (TextView) view.findViewById(R.id.invest_record);
        mInvestRecord.setOnClickListener(this);
        mTransactionRecord = (TextView) view.findViewById(R.id.transaction_record);
        mTransactionRecord.setOnClickListener(this);
        mGift = (TextView) view.findViewById(R.id.gift);
        mGift.setOnClickListener(this);
        mMessage = (TextView) view.findViewById(R.id.message);
        mMessage.setOnClickListener(this);
        mAboutUs = (TextView) view.findViewById(R.id.about_us);
        mAboutUs.setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.title);
        mRightDeclare = (ImageView) view.findViewById(R.id.right_declare);
        mRightDeclare.setOnClickListener(this);
        mTitle.setText("我的");
        mUserIcon = (SimpleDraweeView) view.findViewById(R.id.user_icon);
        mUserIcon.setOnClickListener(this);
        assets_layout = (LinearLayout) view.findViewById(R.id.assets_layout);
        assets_layout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume lets the page pick up changes after returning from login,
        // recharge, withdraw or the other screens it opens.
        getUserData();
        Logger.d("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("onPause");

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d("onStart");
    }

    /**
     * Opens the support chat through KFAPIs.startChat with a fixed workgroup and title. The
     * callback returns true from useTopRightBtnDefaultAction and false from userSelfFaqAction. The
     * other callbacks only log, except OnEcGoodsInfoClicked, which does nothing.
     */
    private void startKeFu(){
        KFAPIs.startChat(getContext(), "YOUR_KEFU_WORKGROUP", "示例金融", null, false,  0, null, null, true, false, new KFCallBack() {
            @Override
            public Boolean useTopRightBtnDefaultAction() {
                return true;
            }

            @Override
            public void OnChatActivityTopRightButtonClicked() {
                Logger.d("KFMainActivity", "右上角回调接口调用");
            }

            @Override
            public void OnECGoodsImageViewClicked(String s) {
                Logger.d("KFMainActivity","OnECGoodsImageViewClicked");
            }

            @Override
            public void OnEcGoodsInfoClicked(String s) {

            }

            @Override
            public void OnECGoodsTitleDetailClicked(String s) {
                Logger.d("KFMainActivity","OnECGoodsIntroductionClicked");
            }

            @Override
            public void OnECGoodsPriceClicked(String s) {
                Logger.d("KFMainActivity","OnECGoodsPriceClicked");
            }

            @Override
            public Boolean userSelfFaqAction() {
                return false;
            }

            @Override
            public void OnFaqButtonClicked() {
                Logger.d("KFMainActivity","OnFaqButtonClicked");
            }
        });
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Logs every result, including the ones that are not handled below.
        Logger.d("requestCode--->" + requestCode + "resultCode---->" + resultCode + "data--->" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // RequestCode must match the code passed to
        // startActivityForResult for the photo picker. Results for any other request or a
        // cancelled pick are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode) {   //单选
            // picPaths.get(0) relies on the picker returning at least one path under
            // picker_result, which the single-select request with a limit of one sets up.
            if (data != null) {
                List<String> picPaths = data.getStringArrayListExtra("picker_result");
                // The chosen file becomes a multipart part named uploadfile, with its file name
                // taken from the last segment of the path.
                RequestBody requestBody =
                        RequestBody.create(MediaType.parse("multipart/form-data"), new File(picPaths.get(0)));
                MultipartBody.Part part =
                        MultipartBody.Part.createFormData("uploadfile", getFileNameFromUrl(picPaths.get(0)), requestBody);
                Logger.d(picPaths);
                // The upload sends the same stored access token that getUserData uses, and only
                // the avatar view is updated from its result.
                RetrofitHelper.getInstance().getBaseService().upAvatar(UserUtils.getInstance().queryAccessToken(), part).compose(RxSchedulerHelper.io_main()).compose(UserFragment.this.bindToLifecycle()).
                        subscribe(new ErrorHandleSubscriber<UpAvatarBean>(mRxErrorHandler) {
                            @Override
                            public void onNext(UpAvatarBean upAvatarBean) {
                                // A refused upload carries only the server's message, no URL.
                                if (upAvatarBean.getCode() != 1) {
                                    Toast.makeText(getContext(), upAvatarBean.getMsg(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // On success the toast shows the new avatar URL joined with the
                                // server message, and the icon reloads from that URL without
                                // refetching the user details.
                                Toast.makeText(getContext(), upAvatarBean.getAvatar() + upAvatarBean.getMsg(), Toast.LENGTH_SHORT).show();
                                Logger.d(upAvatarBean.getAvatar());
                                FrescoHelper.loadImage(mUserIcon, Uri.parse(upAvatarBean.getAvatar()));
                            }
                        });
            }
        }
    }

    /**
     * Returns the text after the last slash: /sdcard/DCIM/a.jpg gives a.jpg. With no slash,
     * lastIndexOf returns -1, so the start index is 0 and the whole string comes back.
     */
    private String getFileNameFromUrl(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        System.out.println(fileName);
        return fileName;
    }

}
