/*
 * Lets the user pick images from a grid and returns their absolute paths to the calling activity.
 * onCreate reads the intent extras into mMaxNum, mSingle and mShowCamera, then initView builds the
 * toolbar and grid and loadImages fills the adapter off the main thread. A tap opens the camera,
 * returns one path at once, or toggles the path in mSelected, which convert also reads to draw the
 * ticks. The camera's output file is kept in mCameraFile so onActivityResult can return its path.
 * Every exit that returns paths goes through finishWithResult.
 */
package com.brirerel.rongledai.photoPicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseActivity;
import com.brirerel.rongledai.utils.RxSchedulerHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * Picks images from the shared DCIM and Pictures folders, newest first, or takes one with the
 * camera (the first cell, when is_show_camera). select_mode 0 or max_num 1 returns the first tap;
 * otherwise up to max_num are ticked and 完成 returns them. The paths come back under
 * "picker_result".
 */
public class PhotoPickerActivity extends BaseActivity {
    /**
     * The select_mode value that asks for a single pick; it is also the default when the extra is
     * missing.
     */
    public static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Marker entry put first in the adapter's data to stand for the camera cell. Image paths are
     * absolute, so none equals it.
     */
    private static final String CAMERA = "camera";

    protected RecyclerView mPhotoRecycler;
    private BaseQuickAdapter<String, BaseViewHolder> mAdapter;
    /**
     * Paths ticked in multi mode, in tap order; convert checks membership to draw each cell.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    private boolean mSingle;
    private boolean mShowCamera;
    private int mMaxNum;
    /**
     * Set just before the camera starts, so onActivityResult knows which file to return.
     */
    private File mCameraFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing, zero or negative max_num becomes 1.
        mMaxNum = Math.max(1, getIntent().getIntExtra("max_num", 1));
        // max_num 1 forces single mode even when select_mode asks for many: select_mode 1 with
        // max_num 1 still returns the first tap.
        mSingle = getIntent().getIntExtra("select_mode", MODE_SINGLE) == MODE_SINGLE || mMaxNum == 1;
        mShowCamera = getIntent().getBooleanExtra("is_show_camera", false);
        initView();
        loadImages();
    }

    private void initView() {
        getToolbarTitle().setText("选择图片");
        getBackbtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The 完成 button is set up only in multi mode; single mode returns on the first tap.
        if (!mSingle) {
            updateDone();
            getToolbarRightDeclare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected.isEmpty()) {
                        Toast.makeText(PhotoPickerActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                    } else {
                        finishWithResult(mSelected);
                    }
                }
            });
        }
        mPhotoRecycler = (RecyclerView) findViewById(R.id.photo_recycler);
        mPhotoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts with no data; loadImages supplies the paths later.
        mAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.photo_picker_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                ImageView image = helper.getView(R.id.photo_image);
                if (CAMERA.equals(item)) {
                    // Clears any Glide load left on this recycled view, so a late photo cannot
                    // replace the camera icon.
                    Glide.with(mContext).clear(image);
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                    // The camera cell never shows a tick box.
                    helper.setGone(R.id.photo_check, false);
                    return;
                }
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(mContext).load(new File(item)).into(image);
                boolean checked = mSelected.contains(item);
                // The tick box shows only in multi mode, and its text and colour follow whether
                // the path is in mSelected.
                helper.setGone(R.id.photo_check, !mSingle);
                helper.setText(R.id.photo_check, checked ? "✓" : "");
                helper.getView(R.id.photo_check).setBackgroundColor(checked ? 0xFFE84C3D : 0x80000000);
            }
        };
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String path = (String) adapter.getItem(position);
                if (CAMERA.equals(path)) {
                    openCamera();
                } else if (mSingle) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(path);
                    finishWithResult(result);
                } else if (mSelected.remove(path)) {
                    adapter.notifyItemChanged(position);
                    updateDone();
                } else if (mSelected.size() >= mMaxNum) {
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + mMaxNum + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    mSelected.add(path);
                    adapter.notifyItemChanged(position);
                    updateDone();
                }
            }
        });
        mPhotoRecycler.setAdapter(mAdapter);
    }

    private void loadImages() {
        // Scans storage inside the callable, with threading set by io_main. bindToLifecycle ties
        // the subscription to this activity, and failures go to mRxErrorHandler.
        Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<File> files = new ArrayList<>();
                findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
                findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
                // Sorts newest first by last-modified time: comparing b before a reverses the
                // order, so times 100 and 200 sort as 200, 100.
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                List<String> paths = new ArrayList<>();
                // The camera marker goes first, ahead of every image.
                if (mShowCamera) {
                    paths.add(CAMERA);
                }
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
                return paths;
            }
        }).compose(RxSchedulerHelper.<List<String>>io_main())
                .compose(this.<List<String>>bindToLifecycle())
                .subscribe(new ErrorHandleSubscriber<List<String>>(mRxErrorHandler) {
                    @Override
                    public void onNext(List<String> paths) {
                        mAdapter.setNewData(paths);
                    }
                });
    }

    /**
     * Adds the jpg, jpeg and png files under dir, skipping hidden folders such as .thumbnails.
     */
    private static void findImages(File dir, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Lower-cased so .JPG and .Png match as well.
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                if (!name.startsWith(".")) {
                    findImages(child, files);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(child);
            }
        }
    }

    private void updateDone() {
        // Two ticked out of nine shows 完成(2/9).
        getToolbarRightDeclare().setText("完成(" + mSelected.size() + "/" + mMaxNum + ")");
    }

    private void openCamera() {
        // The shared Pictures folder, named from the storage root as FileProvider's external-path is.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named from the current time in milliseconds, so each shot gets its own file.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content URI from this app's FileProvider, whose
        // authority is the package name plus .fileprovider. The write flag lets it fill that URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns nothing and leaves the picker open. The null check covers a
        // result that arrives when no capture was started here.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mCameraFile != null) {
            ArrayList<String> result = new ArrayList<>();
            result.add(mCameraFile.getAbsolutePath());
            finishWithResult(result);
        }
    }

    private void finishWithResult(ArrayList<String> paths) {
        Intent data = new Intent();
        // Always a list, even when it holds a single path.
        data.putStringArrayListExtra("picker_result", paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
