/*
 * Collects feedback text and at most one picked photo, then submits them with the access token and
 * the user's first phone number. The upload button starts PhotoPickerActivity, and
 * onActivityResult stores the chosen file path in mPathname and previews it. The commit button
 * sends a text-only request when no path is stored, or a multipart one carrying the file
 * otherwise. Both requests answer with the same success or error toasts.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;
import com.brirerel.rongledai.utils.RxSchedulerHelper;

import java.io.File;

import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {


    protected EditText mEditFeedbackContent;
    protected SimpleDraweeView mImageMoreFeedbackPhoto;
    protected TextView mUploadImg;
    protected TextView mCommit;
    /**
     * Path of the picked photo; null until a photo comes back from the picker, and a later pick
     * replaces it.
     */
    private String mPathname;
    /**
     * Trimmed text from the last commit attempt.
     */
    private String mContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initTitle();
    }

    private void initTitle() {
        getToolbarTitle().setText("意见反馈");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.upload_img:
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                // Single-select with camera and a cap of 1, so the result list holds one path;
                // 0xE9 is the request code onActivityResult checks for.
                intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
                intent.putExtra("is_show_camera", true);
                intent.putExtra("max_num", 1);
                startActivityForResult(intent, 0xE9);
                break;

            case R.id.commit:
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // refused before any request is made.
                mContent = mEditFeedbackContent.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // TextUtils.isEmpty is also true for null, so with no photo picked the
                    // text-only endpoint is used.
                    if (TextUtils.isEmpty(mPathname)) {
                        RetrofitHelper.getInstance()
                                .getBaseService()
                                .feedBackNoImg(UserUtils.getInstance().queryAccessToken(),mContent,UserUtils.getInstance().queryFirstPhone())
                                .compose(RxSchedulerHelper.io_main())
                                .compose(bindToLifecycle())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {
                                        // Code 1 means accepted; any other code shows the server's
                                        // message.
                                        if (smsBean.getCode()==1){
                                            Toast.makeText(FeedBackActivity.this, "您的反馈意见已经提交成功,请耐心等待", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(FeedBackActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse("multipart/form-data"), new File(mPathname));
                        MultipartBody.Part body =
                                MultipartBody.Part.createFormData("uploadfile", getFileNameFromUrl(mPathname), requestFile);
                        RetrofitHelper.getInstance()
                                .getBaseService()
                                .feedBackWithImg(UserUtils.getInstance().queryAccessToken(),body,mContent,UserUtils.getInstance().queryFirstPhone())
                                .compose(RxSchedulerHelper.io_main())
                                .compose(bindToLifecycle())
                                .subscribe(new ErrorHandleSubscriber<SMSBean>(mRxErrorHandler) {
                                    @Override
                                    public void onNext(SMSBean smsBean) {
                                        if (smsBean.getCode()==1){
                                            Toast.makeText(FeedBackActivity.this, "您的反馈意见已经提交成功,请耐心等待", Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(FeedBackActivity.this, smsBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }

                break;
        }
    }

    private void initView() {
        mEditFeedbackContent = (EditText) findViewById(R.id.edit_feedback_content);
        mImageMoreFeedbackPhoto = (SimpleDraweeView) findViewById(R.id.image_more_feedback_photo);
        mUploadImg = (TextView) findViewById(R.id.upload_img);
        mUploadImg.setOnClickListener(this);
        mCommit = (TextView) findViewById(R.id.commit);
        // Both buttons share this activity's onClick, which tells them apart by view id.
        mCommit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold: an OK result, the picker's request code and a non-null
        // intent; otherwise the stored path is kept.
        if (resultCode == RESULT_OK && requestCode == 0xE9 && data != null) {
            // Takes the first entry of the picker's list, which single mode with a max of 1 limits
            // to one path.
            mPathname = data.getStringArrayListExtra("picker_result").get(0);
            mImageMoreFeedbackPhoto.setImageURI(Uri.fromFile(new File(mPathname)));
        }
    }

    private String getFileNameFromUrl(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole path is returned; for example,
        // "/sdcard/DCIM/a.jpg" gives "a.jpg". The name is also printed to standard output.
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        System.out.println(fileName);
        return fileName;
    }
}
