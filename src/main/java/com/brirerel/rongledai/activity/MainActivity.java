/*
 * Hosts the app's main screen: a bottom radio bar swaps one fragment at a time into
 * R.id.container, and Home is shown first. onCreate binds the views, shows Home, then runs
 * checkApk. If an access token is stored, checkApk asks the server about the current version name.
 * On code 1 it requests storage permissions, offers an update dialog and downloads the APK with a
 * progress dialog. After the download, setUpApk uses isSignedLikeThisApp to check that the file
 * has this app's package name and signature set, and only then opens the system installer.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.BaseFragment;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.UpdateBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.fragment.EventFragment;
import com.brirerel.rongledai.fragment.FinancialFragment;
import com.brirerel.rongledai.fragment.HomeFragment;
import com.brirerel.rongledai.fragment.UserFragment;
import com.brirerel.rongledai.utils.ApkInfoUtil;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Bottom navigation buttons inside mRgpBottom; initView binds them, so they are null until
     * onCreate has called it.
     */
    protected RadioButton mBottomHomeGuide;
    protected RadioButton mBottomFinaGuide;
    protected RadioButton mBottomEventGuide;
    protected RadioButton mBottomUserGuide;
    protected RadioGroup mRgpBottom;


    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTopLayoutVisiable(View.GONE);
        initView();
        // Home is put in place directly, without the fade that onCheckedChanged uses for later
        // switches.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, HomeFragment.newInstance()).commit();
        // The group's listener is already attached in initView, so if this changes the button's
        // state it also runs onCheckedChanged, which replaces the container again with a fresh
        // HomeFragment.
        mBottomHomeGuide.setChecked(true);
        checkApk();

    }

    private void checkApk()
    {
        // FileDownloader must be set up before FileDownloader.getImpl() is used in the download
        // step below.
        FileDownloader.setup(this);
        // The target path is final so the nested callbacks can capture it; the same path is
        // cleared before a download and passed to setPath.
        final String normalTaskFilePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + "update.apk";
        // With no stored access token the update request is never sent.
        if (TextUtils.isEmpty(UserUtils.getInstance().queryAccessToken())){
            return;
        }
        // The installed version name is sent to the server; failures go to the shared
        // mRxErrorHandler instead of being handled here.
        RetrofitHelper.getInstance().getBaseService().updateApk("ANDROID_VERSION", ApkInfoUtil.getAppVersionName(this)).compose(RxSchedulerHelper.io_main()).compose(this.<UpdateBean>bindToLifecycle()).subscribe(new ErrorHandleSubscriber<UpdateBean>(mRxErrorHandler)
        {
            @Override
            public void onNext(final UpdateBean updateBean)
            {

                // Only code 1 starts the update flow; any other code ends it with nothing shown.
                if (updateBean.getCode() == 1)
                {
                    // RxPermissions emits one Boolean for the whole request, true only when both
                    // storage permissions are granted.
                    new RxPermissions(MainActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).compose(RxSchedulerHelper.io_main()).subscribe(new ErrorHandleSubscriber<Boolean>(mRxErrorHandler)
                    {
                        @Override
                        public void onNext(Boolean granted)
                        {
                            // If either permission is refused, no dialog appears and nothing is
                            // downloaded.
                            if (granted)
                            {
                                // Deleting the old APK and its temp file makes the new download
                                // start from zero instead of reusing files left by an earlier run.
                                new File(normalTaskFilePath).delete();
                                new File(FileDownloadUtils.getTempPath(normalTaskFilePath)).delete();
                                // The neutral button only closes the dialog; the positive button
                                // starts the download.
                                new MaterialDialog.Builder(MainActivity.this).title("新版本更新").content("新版本更新,更多体验等你来").positiveText("确定").neutralText("取消").onNeutral(new MaterialDialog.SingleButtonCallback()
                                {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).onPositive(new MaterialDialog.SingleButtonCallback()
                                {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
                                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        progressDialog.setMessage("下载中,请稍后...");
                                        // This button only dismisses the progress dialog. The
                                        // download task keeps running, so completed still checks
                                        // and opens the installer when it finishes.
                                        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "去后台下载", new DialogInterface.OnClickListener()
                                        {

                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                progressDialog.dismiss();
                                            }
                                        });
                                        progressDialog.show();
                                        // Touches outside the dialog do not close it, so only the
                                        // neutral button or a download result removes it.
                                        progressDialog.setCanceledOnTouchOutside(false);

                                        // The URL comes from the server's update answer; the file
                                        // is written to normalTaskFilePath.
                                        FileDownloader.getImpl().create(updateBean.getDownLoadUrl()).setCallbackProgressTimes(300)
                                                .setMinIntervalUpdateSpeed(400)
                                                .setPath(normalTaskFilePath)
                                                .setListener(new FileDownloadListener()
                                                {
                                                    @Override
                                                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                                    {
                                                        // Sizes are shown in whole megabytes by integer
                                                        // division: 5,500,000 bytes / 1024 / 1024 gives 5,
                                                        // so a file under 1 MB gives a max of 0.
                                                        progressDialog.setMax(totalBytes / 1024 / 1024);
                                                        progressDialog.setProgress(soFarBytes / 1024 / 1024);
                                                    }

                                                    @Override
                                                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                                    {
                                                        progressDialog.setMax(totalBytes / 1024 / 1024);
                                                        progressDialog.setProgress(soFarBytes / 1024 / 1024);
                                                    }

                                                    @Override
                                                    protected void completed(BaseDownloadTask task)
                                                    {
                                                        // The finished file is checked and handed to the
                                                        // installer first; then the toast shows and the
                                                        // progress dialog closes.
                                                        setUpApk(MainActivity.this, task.getPath());
                                                        Toast.makeText(MainActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();

                                                    }

                                                    @Override
                                                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
                                                    {
                                                    }

                                                    @Override
                                                    protected void error(BaseDownloadTask task, Throwable e)
                                                    {
                                                        // On any download error the user is told to check
                                                        // the network and storage, and the progress dialog
                                                        // is closed.
                                                        Toast.makeText(MainActivity.this, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                                                        progressDialog.dismiss();
                                                    }

                                                    @Override
                                                    protected void warn(BaseDownloadTask task)
                                                    {

                                                    }

                                                    @Override
                                                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes)
                                                    {

                                                    }

                                                    @Override
                                                    protected void blockComplete(BaseDownloadTask task)
                                                    {
                                                    }

                                                    @Override
                                                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes)
                                                    {

                                                    }


                                                }).start();
                                    }
                                }).show();
                            }


                        }
                    });
                }
            }
        });
    }

    private void initView()
    {
        mBottomHomeGuide = (RadioButton) findViewById(R.id.bottom_home_guide);
        mBottomFinaGuide = (RadioButton) findViewById(R.id.bottom_fina_guide);
        mBottomEventGuide = (RadioButton) findViewById(R.id.bottom_event_guide);
        mBottomUserGuide = (RadioButton) findViewById(R.id.bottom_user_guide);
        mRgpBottom = (RadioGroup) findViewById(R.id.rgp_bottom);
        mRgpBottom.setOnCheckedChangeListener(this);

    }


    /**
     * Maps the checked button id to a new fragment instance, so switching back to a tab rebuilds
     * its fragment instead of reusing the earlier one.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        BaseFragment fragment;
        switch (checkedId)
        {
            case R.id.bottom_event_guide:
                fragment = EventFragment.newInstance();
                break;
            case R.id.bottom_fina_guide:
                fragment = FinancialFragment.newInstance();
                break;
            case R.id.bottom_home_guide:
                fragment = HomeFragment.newInstance();
                break;
            case R.id.bottom_user_guide:
                fragment = UserFragment.newInstance();
                break;
            default:
                // Ids not listed here, such as -1 when the group's check is cleared, leave the
                // current fragment in place.
                fragment = null;
                break;
        }
        if (fragment == null)
            return;
        // The replace is not added to the back stack, so Back does not step through earlier tabs.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.container, fragment).commit();
    }

    /**
     * Installs only a verified APK. If the check fails, the file is deleted and an install failure
     * is shown. Otherwise the system installer is opened for the file. Any exception, for example
     * no app that can handle the intent, ends in the same failure toast.
     */
    private static void setUpApk(Context context, String filePath)
    {
        try
        {
            if (!isSignedLikeThisApp(context, filePath))
            {
                new File(filePath).delete();
                Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from any Context, not just an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the APK at filePath can be parsed, has at least one signature,
     * declares this app's package name, and has exactly the same set of signatures as the
     * installed app.
     */
    private static boolean isSignedLikeThisApp(Context context, String filePath)
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        // An unparseable file, an unsigned archive or another package name is rejected before the
        // installed app's signatures are read.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName))
        {
            return false;
        }
        try
        {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The arrays become sets, so their order does not matter; Signature equality compares
            // the certificate bytes.
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the system cannot find this app's own package, the archive counts as not
            // matching.
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; no request code is handled here.
        Logger.d("requestCode--->" + requestCode + "resultCode---->" + resultCode + "data--->" + data);

    }
}
