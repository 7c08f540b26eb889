/*
 * Shows the invite-a-friend screen: a sideways-snapping strip of three banner images, the user's
 * invitee count and reward total, two rule dialogs and a share button. On creation it starts three
 * independent loads: the system parameters (share link template, title, text), the user detail
 * (whose uuid becomes the invite code) and the invite totals. These results land in fields that
 * the share button reads later. Sharing needs both the template and the uuid, and does nothing
 * until both have arrived. Without a token the user is offered login, and onRestart retries the
 * user loads once a token exists.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.brirerel.rongledai.base.BaseActivity;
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

/**
 * Handles taps on the detail, rule, record and invite views itself; onClick tells them apart by
 * view id.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {
    protected TextView mBtn;
    private TextView mInviteNumber;
    private TextView mInviteMoney;
    private TextView mInviteRecorde;
    private RecyclerView mReycler;
    private TextView mDetail;
    private TextView mRule;
    protected WebView mWebView;
    /**
     * Invite link template from the system parameter list; it holds the literal {invateCode} that
     * the share step replaces. Stays null if that parameter is absent or the request fails.
     */
    private String mUrl;
    /**
     * Rebuilt from mUrl and mUuid on every share tap, so a uuid loaded after an earlier tap is
     * picked up.
     */
    private String shareUrl;
    /**
     * Share description and title from the system parameters; they may still be null when sharing
     * and are passed on as they are.
     */
    private String mContent;
    private String mTitle;
    /**
     * Invite code; set only when the user-detail reply has code 1. While null it blocks sharing
     * and lets onRestart reload.
     */
    private String mUuid;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initView must run first: initLin uses mReycler, and the callbacks of the later loads
        // write into the views it looks up.
        super.onCreate(savedInstanceState);
        initView();
        // The three loads are started back to back and may finish in any order; none waits for
        // another.
        initUrl();
        initUUID();
        initLin();
    }

    private void initLin() {
        // Drawable ids in display order; adapter position n shows list.get(n).
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.registrationceremony);
        list.add(R.drawable.lendatfirst);
        list.add(R.drawable.thefirstcasttheritual);
        mReycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 使用CardAdapterHelper
        CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.img_item, parent, false);
                // Each new item view is handed to the helper together with its parent before it is
                // wrapped in a holder.
                mCardAdapterHelper.onCreateViewHolder(parent, view);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ViewHolder) holder).img.setImageResource(list.get(position));
            }

            @Override
            public int getItemCount() {
                // Fixed at 3 to match the three drawables above; a larger count would make
                // list.get throw IndexOutOfBoundsException in onBindViewHolder.
                return 3;
            }
        };

        mReycler.setAdapter(adapter);

        // 绑定RecyclerView
        LinearSnapHelper mLinearSnapHelper = new LinearSnapHelper();
        // The snap helper makes a fling settle with one image centered instead of stopping between
        // items.
        mLinearSnapHelper.attachToRecyclerView(mReycler);
    }

    /**
     * Without an access token, this only offers a login dialog and sends no requests. With a
     * token, it fetches the user detail, whose uuid becomes the invite code, and loads the invite
     * totals. It runs again on return while the code is missing.
     */
    private void initUUID() {
        // TextUtils.isEmpty treats a null token and an empty one alike, as logged out.
        if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
            final MaterialDialog dialog = new MaterialDialog.Builder(this).title("温馨提示").content("你未登录,是否登录").neutralText("取消").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Login opens on top of this screen; when the user comes back, onRestart
                    // repeats this method if a token now exists.
                    startActivity(new Intent(InviteActivity.this, LoginAndRegistActivity.class));
                    dialog.dismiss();
                }
            }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).build();
            dialog.show();
        } else {
            // The reply arrives on the main thread and is dropped once the lifecycle ends;
            // failures go to mRxErrorHandler and never reach onNext.
            RetrofitHelper.getInstance().getBaseService().getUserDatail(UserUtils.getInstance().queryAccessToken()).compose(RxSchedulerHelper.io_main()).compose(this.bindToLifecycle()).subscribe(new ErrorHandleSubscriber<UserDetail>(mRxErrorHandler) {
                @Override
                public void onNext(UserDetail userDetail) {
                    int code = userDetail.getCode();
                    // Any other code leaves mUuid null, so sharing stays blocked and the next
                    // onRestart tries again.
                    if (code == 1) {
                        mUuid = userDetail.getUserVO().getUuid();
                    }
                }
            });
            // Totals are requested alongside the user detail, not after it; page 1 is enough
            // because only totals from the reply are shown.
            getData(1);
        }
    }

    private void initUrl() {
        // Loads the system parameter list once per creation and keeps only three of its codes.
        RetrofitHelper.getInstance().getBaseService().getSystem()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<SystemBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(SystemBean systemBean) {
                        int code = systemBean.getCode();
                        if (code == 1) {
                            List<SystemBean.SysParamVOsBean> sysParamVOs = systemBean.getSysParamVOs();
                            // Each entry is compared with all three codes, so if a code repeats,
                            // the last matching value wins; other codes are ignored.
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
        // Views are told apart by id; a tap on any other id does nothing.
        if (v.getId() == R.id.detail) {
            // Unlike the rule dialog below, this one uses the R.style.dialog theme.
            final Dialog dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.rule_dialog, null);
            TextView content = view.findViewById(R.id.rule_content);
            TextView title = view.findViewById(R.id.rule_title);
            ImageView delect = view.findViewById(R.id.rule_delect);
            title.setText("活动详情");
            TextView rule_content1 = view.findViewById(R.id.rule_content1);
            TextView rule_content2 = view.findViewById(R.id.rule_content2);
            // Only the first content view is used here, so the other two are hidden.
            rule_content1.setVisibility(View.GONE);
            rule_content2.setVisibility(View.GONE);
            content.setText("1、被邀请人至注册180天后进行首次出借，满足首投奖励条件，您以为可获得对应奖励与对应佣金\n2、若被邀请人在180天后发生出借行为，您无法获得对应奖励和佣金\n3、注册礼红包邀请注册成功及时发放至账户，在我的-优惠中查看\n4、被邀请人必须要有邀请人才能获得额外奖励\n5、本活动所有现金奖励（首投礼、出借礼）每个自然月的1号统计上月数据，每个自然月10号统一发放奖励。\n6、现金奖励全部发放至平台账户余额中，请及时查看");
            dialog.setContentView(view);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            // Starts from the window's current attributes, so only the size changes: full screen
            // width, height fitted to the text.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            // The attributes are applied after show(), to the window now on screen.
            window.setAttributes(layoutParams);
            delect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (v.getId() == R.id.rule) {
            // Default dialog theme; same rule_dialog layout as the detail dialog, but here all
            // three content views are filled.
            final Dialog dialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.rule_dialog, null);
            TextView content = view.findViewById(R.id.rule_content);
            TextView title = view.findViewById(R.id.rule_title);
            title.setText("活动规则");
            TextView rule_content1 = view.findViewById(R.id.rule_content1);
            TextView rule_content2 = view.findViewById(R.id.rule_content2);
            ImageView delect = view.findViewById(R.id.rule_delect);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("1、注册礼：邀请好友成功注册；邀请人获得：50元红包（满5000减50元，≥60天试用，有效期30天）；被邀请人可获得：新人尊享红包\n");
            SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder("2、首投礼：邀请好友成功投资(被邀请人首投金额>5000元);邀请人和被邀请人均可获得：30元。(项目期限≧30天可用)\n");
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder("3、出借礼：邀请人特别福利：好友注册之日起180天内所有的出借，您可获得好友年化出借金额1%的佣金奖励\n每日佣金=好友出借待收本金*1%/365*首笔投资项目期限\n（佣金统计与发放，每个自然月1日统计上月佣金，每个自然月10日发放佣金）\n");
            // One red span object is attached to all three builders.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            // Colors characters 0 to 5 (the end index 6 is exclusive), which is the numbered
            // heading: in the first text, the six characters 1、注册礼：. INCLUSIVE_INCLUSIVE widens
            // the span over text inserted at either edge.
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder1.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder2.setSpan(foregroundColorSpan, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            content.setText(spannableStringBuilder);
            rule_content1.setText(spannableStringBuilder1);
            rule_content2.setText(spannableStringBuilder2);
            dialog.setContentView(view);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            window.setAttributes(layoutParams);
            delect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else if (v.getId() == R.id.invite_record) {
            // The record screen opens only when there is a token; otherwise the user goes to
            // login.
            if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginAndRegistActivity.class));
            } else {
                startActivity(new Intent(this, InviteRecordActivity.class));
            }
        } else if (v.getId() == R.id.invite_btn) {
            if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginAndRegistActivity.class));
            } else {
                RxPermissions rxPermissions = new RxPermissions(this);
                // The share runs only if every listed permission is granted; the emitted Boolean
                // is true only in that case.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // If the link template or the invite code has not arrived yet,
                                    // the tap ends here with no message.
                                    if (mUrl == null || mUuid == null) {
                                        return;
                                    }
                                    // Puts the invite code into the template; e.g. template
                                    // reg?c={invateCode} with uuid ab12 gives reg?c=ab12. A
                                    // template without the placeholder is shared unchanged.
                                    shareUrl = mUrl.replace("{invateCode}", mUuid);
                                    UMWeb web = new UMWeb(shareUrl);
                                    web.setTitle(mTitle);
                                    web.setDescription(mContent);
                                    // The logo drawable serves as the link's thumbnail.
                                    web.setThumb(new UMImage(InviteActivity.this, R.drawable.logo));
                                    // Opens the share panel limited to the five listed targets;
                                    // the callback only logs each outcome.
                                    new ShareAction(InviteActivity.this)
                                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE,
                                                    SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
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
                                                    Logger.d("onError " + "\n"
                                                            + share_media + "\n" +
                                                            throwable);
                                                }

                                                @Override
                                                public void onCancel(SHARE_MEDIA share_media) {
                                                    Logger.d("onCancel" + share_media);
                                                }
                                            }).open();
                                } else {
                                    // Reached when any permission is denied; the share panel is
                                    // not opened.
                                    Toast.makeText(InviteActivity.this, "请到设置中心打开相关权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }

        }
    }


    private void initView() {
        // Looks up every view used later and routes the four tappable ones to onClick.
        mBtn = findViewById(R.id.invite_btn);
        mInviteNumber = findViewById(R.id.invite_number);
        mInviteMoney = findViewById(R.id.invite_money);
        mInviteRecorde = findViewById(R.id.invite_record);
        mInviteRecorde.setOnClickListener(this);
        mReycler = findViewById(R.id.recycler);
        mDetail = findViewById(R.id.detail);
        mRule = findViewById(R.id.rule);
        mDetail.setOnClickListener(this);
        mRule.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        getToolbarTitle().setText("邀请好友");
        // The toolbar views come from BaseActivity; the right-side item is hidden on this screen.
        getToolbarRightDeclare().setVisibility(View.GONE);
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActivity.this.finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the login screen this one opened: the invite code and totals load now.
        if (mUuid == null && !TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())) {
            initUUID();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share library so it can finish a share or authorization
        // that went through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests one invite-record page of 10 for the current token and first phone. Of the reply,
     * only the reward total and the invitee count are shown.
     */
    private void getData(int page) {
        RetrofitHelper.getInstance().getBaseService().getInviteRecordeBean(UserUtils.getInstance().queryAccessToken(), UserUtils.getInstance().queryFirstPhone(), page, 10)
                .compose(RxSchedulerHelper.io_main())
                .compose(this.bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<InviteRecordBean>(mRxErrorHandler) {
                    @Override
                    public void onNext(InviteRecordBean inviteRecordBean) {
                        Logger.d(inviteRecordBean.toString());
                        // The reward total is formatted by BigDecimalutils.CalculateMoney before
                        // display.
                        mInviteMoney.setText(BigDecimalutils.CalculateMoney(inviteRecordBean.getTotalRewardAmount()) + "");
                        // The invitee count is the page object's total, not the size of its
                        // content list.
                        mInviteNumber.setText(String.valueOf(inviteRecordBean.getBeInvitedUserPage().getTotal()));
                    }
                });
    }

    /**
     * Holds the single ImageView of each img_item row. It is an inner, non-static class, so each
     * holder keeps a reference to the activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image_item);
        }
    }


}
