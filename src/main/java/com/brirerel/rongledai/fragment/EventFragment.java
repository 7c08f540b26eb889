/*
 * Shows an invite-friends screen with a snapping carousel of three reward images, two dialogs with
 * activity details and rules, a link to the invite record, and a share button. When the view is
 * created it fetches the system parameters (share link template, title and description) and, if an
 * access token exists, the user's uuid and the invite totals. All of these arrive in asynchronous
 * callbacks that fill fields the share click reads later. Without a token, a login prompt is shown
 * and mAskedLogin is set, so onResume repeats the uuid and totals fetch once a token appears.
 */
package com.brirerel.rongledai.fragment;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.InviteRecordActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.InviteRecordBean;
import com.brirerel.rongledai.bean.SystemBean;
import com.brirerel.rongledai.bean.UserDetail;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.utils.BigDecimalutils;
import com.brirerel.rongledai.utils.CardAdapterHelper;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class EventFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Header views shared with the layout; initView hides the back button and the right label.
     */
    protected TextView Title, mBtn, mRightDeclare;
    protected ImageView mBack;
    private RecyclerView mReycler;
    private TextView mDetail, mRule;
    protected WebView mWebView;
    private TextView mInviteNumber, mInviteMoney, mInviteRecorde;
    /**
     * Holds the last share link built in the invite button handler, with the uuid substituted into
     * mUrl.
     */
    private String content;

    /**
     * The arguments bundle is empty and nothing in this fragment reads it.
     */
    public static EventFragment newInstance() {

        Bundle args = new Bundle();

        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUrl and initUUID only start asynchronous requests, so mUrl and mUuid can still be
        // null when the share button is pressed. After logging in from the prompt, onResume
        // loads them when the user comes back.
        initUrl();
        initUUID();
        initLin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after initUUID found no token and showed the prompt. mAskedLogin stays true
        // even if the prompt was cancelled, so a later resume with a token still refetches. The
        // flag is cleared first, so only one refetch happens per prompt.
        if (mAskedLogin && !TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
            mAskedLogin = false;
            initUUID();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound here, before onViewCreated, so initLin can rely on mReycler already
        // being set.
        View view = inflater.inflate(R.layout.activity_invite, container, false);
        initView(view);
        return view;
    }


    /**
     * Wires the click listeners of the detail, rule, record and invite views to the single onClick
     * dispatcher below.
     */
    private void initView(View view) {
        mBtn = view.findViewById(R.id.invite_btn);
        mInviteNumber = view.findViewById(R.id.invite_number);
        mInviteMoney = view.findViewById(R.id.invite_money);
        mInviteRecorde = view.findViewById(R.id.invite_record);
        mInviteRecorde.setOnClickListener(this);
        mReycler = view.findViewById(R.id.recycler);
        mDetail = view.findViewById(R.id.detail);
        mRule = view.findViewById(R.id.rule);
        mDetail.setOnClickListener(this);
        mRule.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mBack = view.findViewById(R.id.back);
        Title = view.findViewById(R.id.title);
        mRightDeclare = view.findViewById(R.id.right_declare);
        mBack.setVisibility(View.GONE);
        Title.setText("邀请好友");
        mRightDeclare.setVisibility(View.GONE);
    }

    /**
     * Link template containing the {invateCode} placeholder, filled by initUrl. It stays null
     * until a successful response carries the matching parameter, and sharing is blocked while it
     * is null.
     */
    private String mUrl;
    /**
     * Share description, taken from the share_content_text_Android parameter; it may stay null.
     */
    private String mContent;
    /**
     * Share title, taken from the share_title_Android parameter; it may stay null.
     */
    private String mTitle;

    /**
     * Builds a horizontal carousel whose adapter maps each position to a drawable id in integers.
     * getItemCount returns a fixed 3 that matches the three ids added here, so adding or removing
     * an image means changing both.
     */
    private void initLin() {
        final ArrayList<Integer> integers = new ArrayList<>();
        integers.add(R.drawable.registrationceremony);
        integers.add(R.drawable.lendatfirst);
        integers.add(R.drawable.thefirstcasttheritual);
        mReycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.img_item, parent, false);
                mCardAdapterHelper.onCreateViewHolder(parent, view);
                // onBindViewHolder casts every holder to this ViewHolder type, so it must be the
                // one created here.
                return new EventFragment.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.img.setImageResource(integers.get(position));
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };
        mReycler.setAdapter(adapter);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // The snap helper settles the carousel on the item nearest the centre after a scroll or
        // fling.
        linearSnapHelper.attachToRecyclerView(mReycler);
    }

    /**
     * Non-static inner holder that keeps the image view of img_item for binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image_item);
        }
    }

    /**
     * Invite code substituted into mUrl; set only when the user-detail response has code 1.
     */
    private String mUuid;
    /**
     * Marks that a login prompt was shown, telling onResume to retry the uuid and totals fetch
     * once a token exists.
     */
    private boolean mAskedLogin;

    /**
     * With no token it prompts for login. Otherwise it starts two independent requests with the
     * same token: the user detail for the uuid, and page 1 of the invite records for the totals.
     */
    private void initUUID() {
        if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
            mAskedLogin = true;
            // Confirming opens the login screen, and the neutral button only dismisses. Either way
            // mAskedLogin is already set.
            new MaterialDialog.Builder(getContext())
                    .title("温馨提示")
                    .content("你未登录,是否登录")
                    .neutralText("取消")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startActivity(new Intent(getContext(), LoginAndRegistActivity.class));
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        } else {
            //那借口获得uuid
            RetrofitHelper.getInstance().getBaseService()
                    .getUserDatail(UserUtils.getInstance().queryAccessToken())
                    .compose(RxSchedulerHelper.io_main())
                    .compose(this.<UserDetail>bindToLifecycle())
                    .subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                        @Override
                        public void onNext(UserDetail userDetail) {
                            if (userDetail.getCode() == 1) {

                                // Any response code other than 1 leaves mUuid null, which keeps
                                // the share button inert.
                                mUuid = userDetail.getUserVO().getUuid();
                            }
                        }
                    });
            // Runs right after subscribing, not after the uuid arrives, so the two responses can
            // come back in either order.
            getData(1);
        }
    }

    //获得接口地址。
    private void initUrl() {
        // Scans every system parameter and keeps the values whose code matches one of three keys.
        // If a key appears twice, the later entry wins. A response code other than 1 leaves all
        // three fields unchanged.
        RetrofitHelper.getInstance().getBaseService().getSystem().
                compose(RxSchedulerHelper.io_main())
                .compose(this.<SystemBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<SystemBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SystemBean systemBean) {
                        if (systemBean.getCode() == 1) {
                            List<SystemBean.SysParamVOsBean> sysParamVOs = systemBean.getSysParamVOs();
                            for (SystemBean.SysParamVOsBean sysParamVOsBean : sysParamVOs) {
                                if (sysParamVOsBean.getCode().equals("InvateUserRegisterURL")) {
                                    mUrl = sysParamVOsBean.getValue();
                                }
                                if (sysParamVOsBean.getCode().equals("share_content_text_Android")) {
                                    mContent = sysParamVOsBean.getValue();
                                }
                                if (sysParamVOsBean.getCode().equals("share_title_Android")) {
                                    mTitle = sysParamVOsBean.getValue();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Each branch either builds a dialog or checks the
        // token before navigating or sharing.
        if (v.getId() == R.id.detail) {
            // This dialog uses the R.style.dialog theme, while the rules dialog below uses the
            // default Dialog theme.
            final Dialog dialog = new Dialog(getContext(), R.style.dialog);
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.rule_dialog, null);
            TextView rule = inflate.findViewById(R.id.rule_content);
            TextView title = inflate.findViewById(R.id.rule_title);
            ImageView ruleDelect = inflate.findViewById(R.id.rule_delect);
            title.setText("活动详情");
            TextView rule1 = inflate.findViewById(R.id.rule_content1);
            TextView rule2 = inflate.findViewById(R.id.rule_content2);
            // rule_dialog has three content text views; the details dialog fills only the first
            // and hides the other two.
            rule1.setVisibility(View.GONE);
            rule2.setVisibility(View.GONE);
            rule.setText("1、被邀请人至注册180天后进行首次出借，满足首投奖励条件，您以为可获得对应奖励与对应佣金\n" +
                    "2、若被邀请人在180天后发生出借行为，您无法获得对应奖励和佣金\n" +
                    "3、注册礼红包邀请注册成功及时发放至账户，在我的-优惠中查看\n" +
                    "4、被邀请人必须要有邀请人才能获得额外奖励\n" +
                    "5、本活动所有现金奖励（首投礼、出借礼）每个自然月的1号统计上月数据，每个自然月10号统一发放奖励。\n" +
                    "6、现金奖励全部发放至平台账户余额中，请及时查看");
            //设置内容
            dialog.setContentView(inflate);
            //设置dialog的宽高
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            //获得当前对话框的窗口
            Window window = dialog.getWindow();
            //复制窗口当前属性
            attributes.copyFrom(window.getAttributes());
            //设置宽高
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The window's current attributes are copied first, so only width and height differ
            // from the defaults: full width, height fitted to the content.
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //设置显示
            dialog.show();
            // The attributes are applied after show(), through the same window object fetched
            // before showing.
            window.setAttributes(attributes);
            ruleDelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon inside the layout is the dialog's own dismiss control.
                    dialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.rule) {
            // Same layout as the details dialog, but all three content views are used, one per
            // reward type, each with its label coloured.
            final Dialog dialog = new Dialog(getContext());
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.rule_dialog, null);
            TextView rule = inflate.findViewById(R.id.rule_content);
            TextView title = inflate.findViewById(R.id.rule_title);
            title.setText("活动规则");
            TextView rule1 = inflate.findViewById(R.id.rule_content1);
            TextView rule2 = inflate.findViewById(R.id.rule_content2);
            ImageView ruleDelect = inflate.findViewById(R.id.rule_delect);
            SpannableStringBuilder mType = new SpannableStringBuilder("1、注册礼：邀请好友成功注册；邀请人获得：50元红包（满5000减50元，≥60天试用，有效期30天）；被邀请人可获得：新人尊享红包\n");
            SpannableStringBuilder mType1 = new SpannableStringBuilder("2、首投礼：邀请好友成功投资(被邀请人首投金额>5000元);邀请人和被邀请人均可获得：30元。(项目期限≥30天可用)\n");
            SpannableStringBuilder mType2 = new SpannableStringBuilder("3、出借礼：邀请人特别福利：好友注册之日起180天内所有的出借，您可获得好友年化出借金额1%的佣金奖励\n" +
                    "每日佣金=好友出借待收本金*1%/365*首笔投资项目期限\n" +
                    "（佣金统计与发放，每个自然月1日统计上月佣金，每个自然月10日发放佣金）\n");
            ForegroundColorSpan mS = new ForegroundColorSpan(Color.RED);
            // Indexes 0 to 6 cover the six-character numbered label, for example the digit,
            // enumeration comma, three-character reward name and colon of the first rule. The same
            // span object is set on all three builders.
            mType.setSpan(mS, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mType1.setSpan(mS, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mType2.setSpan(mS, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            rule.setText(mType);
            rule1.setText(mType1);
            rule2.setText(mType2);
            dialog.setContentView(inflate);
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            attributes.copyFrom(window.getAttributes());
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            window.setAttributes(attributes);
            ruleDelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.invite_record) {
            // Without a token the user gets a short toast and the login screen; with one, the
            // invite record screen opens.
            if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), LoginAndRegistActivity.class));
            } else {
                startActivity(new Intent(getContext(), InviteRecordActivity.class));
            }

        } else if (v.getId() == R.id.invite_btn) {
            if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
                Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getContext(), LoginAndRegistActivity.class));
            } else {
                // RxPermissions requests all five permissions together and emits a single Boolean,
                // which is true only when every one of them is granted.
                RxPermissions permissions = new RxPermissions(getActivity());
                permissions.request(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CALL_PHONE, READ_PHONE_STATE, READ_EXTERNAL_STORAGE).subscribe(
                        new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    //链接或uuid尚未获取到时不分享
                                    if (mUrl == null || mUuid == null) {
                                        return;
                                    }
                                    //uuid
                                    content = mUrl.replace("{invateCode}", mUuid);
                                    //分享
                                    UMWeb web = new UMWeb(content);
                                    // Title and description come from initUrl and may still be
                                    // null if those parameters were absent, even though the link
                                    // itself exists.
                                    web.setTitle(mTitle);
                                    web.setDescription(mContent);
                                    web.setThumb(new UMImage(getContext(), R.drawable.logo));
                                    // Opens the share panel limited to five platforms; the link
                                    // uses replace, so every {invateCode} occurrence is
                                    // substituted. For example, a template ending in
                                    // code={invateCode} with uuid abc becomes code=abc. The
                                    // callbacks only log each outcome.
                                    new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                                            .withMedia(web)
                                            .setCallback(new UMShareListener() {
                                                @Override
                                                public void onStart(SHARE_MEDIA share_media) {
                                                    Logger.d("onStart" + share_media);
                                                }

                                                @Override
                                                public void onResult(SHARE_MEDIA share_media) {
                                                    Logger.d("onResult" + share_media);
                                                }

                                                @Override
                                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                                    Logger.d("onError " + "\n" + share_media + "\n" + throwable);
                                                }

                                                @Override
                                                public void onCancel(SHARE_MEDIA share_media) {
                                                    Logger.d("onCancel" + share_media);
                                                }
                                            })
                                            .open();

                                } else {
                                    // Reached when any of the five permissions is denied; nothing
                                    // is shared.
                                    Toast.makeText(getContext(), "请到设置中心打开相关权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each activity result to the share SDK so it can complete flows started by the
        // platforms it launched.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests page mPage of the invite records with a page size of 10, keyed by the token and the
     * first stored phone. Only the summary totals are shown here, not the records themselves.
     */
    private void getData(int mPage) {
        RetrofitHelper.getInstance().getBaseService().getInviteRecordeBean(UserUtils.getInstance().queryAccessToken(),
                UserUtils.getInstance().queryFirstPhone(), mPage, 10).compose(RxSchedulerHelper.io_main())
                .compose(this.<InviteRecordBean>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<InviteRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(InviteRecordBean inviteRecordBean) {
                        Logger.d(inviteRecordBean.toString());
                        // Only code 1 carries the totals; any other code leaves them as they are.
                        if (inviteRecordBean.getCode() == 1) {
                            // CalculateMoney turns the raw reward total into the displayed money
                            // text; the empty-string prefix converts its result to a String.
                            mInviteMoney.setText("" + BigDecimalutils.CalculateMoney(inviteRecordBean.getTotalRewardAmount()));
                            // Uses the page's total count rather than the size of the returned
                            // page, so the number shown can be larger than 10.
                            mInviteNumber.setText(inviteRecordBean.getBeInvitedUserPage().getTotal() + "");
                        }
                    }
                });
    }


}
