/*
 * Sends feedback from the feedback screen, first as text only, then with a picture. Blank text is
 * refused before anything is sent. The picture path is driven by hand: the picker intent is
 * captured, a cache file is returned as its result, and the preview gains a controller. The same
 * file is then sent empty and again with bytes written, and only the second send succeeds.
 */
package com.brirerel.rongledai.activity;

import android.app.Activity;
import android.content.Intent;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackActivityTest extends AppTest {
    /**
     * The screen under test; it must be started before send is called.
     */
    private FeedBackActivity mScreen;

    private void send(String text, String toast) throws Exception {
        type(mScreen, R.id.edit_feedback_content, text);
        tapForToast(mScreen.findViewById(R.id.commit), toast);
    }

    @Test
    public void sendsFeedbackWithoutAndWithAnImage() throws Exception {
        newUser("13911110006");
        mScreen = start(FeedBackActivity.class);
        send("  ", "反馈内容不能为空");
        send("首页加载有点慢", "您的反馈意见已经提交成功,请耐心等待");

        mScreen.findViewById(R.id.upload_img).performClick();
        Intent pick = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most one image.
        assertEquals(1, pick.getIntExtra("max_num", 0));
        SimpleDraweeView photo = mScreen.findViewById(R.id.image_more_feedback_photo);
        assertNull(photo.getController());
        File file = new File(mScreen.getCacheDir(), "screen.png");
        new FileOutputStream(file).close();
        shadowOf(mScreen).receiveResult(pick, Activity.RESULT_OK, picked(file));
        assertNotNull(photo.getController());
        send("充值页面截图", "请选择图片"); // an empty picture goes to the image upload, which refuses it
        // Rewrites the same file with a few bytes so the retry carries a non-empty picture.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 4, 5, 6});
        }
        send("充值页面截图", "您的反馈意见已经提交成功,请耐心等待");
    }
}
