/*
 * Checks LoginCheckUtil's chain: a passing check returns the same util, so checks chain up to
 * complete(), while a failing one returns null after toasting its message. A util made with
 * with(context, false) fails without a toast.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginCheckUtilTest {
    /**
     * A failing check returns null, which stops a chain; its message is read from Robolectric's
     * latest toast.
     */
    private static void fails(LoginCheckUtil result, String message) {
        assertNull(result);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksPassOnGoodInputAndToastTheirMessageOtherwise() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginCheckUtil check = LoginCheckUtil.with(context);
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] completed = {false};
        // Lengths 6 and 20 are both accepted, so each end of the 6-20 range is inclusive; a
        // one-character code also passes.
        check.checkPhone("13911110000").checkCode("8").checkPassWordLength("abc123")
                .checkPassWordLength("abcdefghij0123456789").checkPassWordSame("abc123", "abc123")
                .complete(new LoginCheckUtil.Complete() {
                    @Override
                    public void complete() {
                        completed[0] = true;
                    }
                });
        assertTrue(completed[0]);

        // Ten digits, one short of eleven.
        fails(check.checkPhone("1391111000"), "请输入11位手机号码");
        fails(check.checkCode(null), "请输入验证码");
        // Five characters, one under the range.
        fails(check.checkPassWordLength("abc12"), "密码长度应为6-20位");
        // Twenty-one characters, one over the range.
        fails(check.checkPassWordLength("abcdefghij01234567890"), "密码长度应为6-20位");
        fails(check.checkPassWordSame("abc123", "abc124"), "两次输入不一致");
        CheckBox agree = new CheckBox(context);
        // A newly made CheckBox is unchecked.
        fails(check.checkCheckBox(agree), "请先阅读并同意用户协议");
        agree.setChecked(true);
        assertSame(check, check.checkCheckBox(agree));

        // Clears the latest toast, so a null read afterwards shows that the quiet util toasted
        // nothing.
        ShadowToast.reset();
        fails(LoginCheckUtil.with(context, false).checkPhone(""), null);
    }
}
