/*
 * Validates login and registration input: password length, an 11-character phone, a non-empty
 * code, matching passwords and a ticked checkbox. Each check returns this instance when it passes,
 * so checks can be chained and end with complete. When a check fails it returns null and, if
 * enableToast is set, shows a short toast with a message from the string resources of the stored
 * context. Because a failed check returns null, any further call on that result throws
 * NullPointerException, so complete is never reached after a failure.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brirerel.rongledai.R;

public class LoginCheckUtil {
    /**
     * Both bounds are inclusive. Passwords of 6 and 20 characters pass, while 5 and 21 fail.
     */
    private static final int Max_length = 20;
    private static final int Min_length = 6;
    boolean enableToast = true;
    Context context;

    public LoginCheckUtil(Context context) {
        this.context = context;
    }

    public LoginCheckUtil(Context context, boolean enableToast) {
        this.context = context;
        this.enableToast = enableToast;
    }

    public static LoginCheckUtil with(Context context, boolean enableToast) {
        return new LoginCheckUtil(context, enableToast);
    }

    public static LoginCheckUtil with(Context context) {
        return new LoginCheckUtil(context);
    }

    public void setEnableToast(boolean enableToast) {
        this.enableToast = enableToast;
    }

    public boolean isEnableToast() {
        return enableToast;
    }

    /**
     * Example: "abc12" has 5 characters, which is below Min_length, so this shows a toast and
     * returns null.
     */
    public LoginCheckUtil checkPassWordLength(String password) throws Exception {
        if (password.toString().length() <= Max_length && password.toString().length() >= Min_length) {
            return this;
        }
        if (enableToast) {
            Toast.makeText(context, context.getResources().getString(R.string.password_length_not_true), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public LoginCheckUtil checkPhone(String phone) throws Exception {
        // Only the character count is checked, so any 11-character string passes, digits or not.
        if (phone.length() == 11) {
            return this;
        } else {
            if (enableToast) {
                Toast.makeText(context, context.getResources().getString(R.string.phone_length_not11), Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }

    public LoginCheckUtil checkCode(String code) throws Exception {
        // A null code becomes "", so it fails with the not-input message instead of throwing.
        if (code == null) {
            code = "";
        }
        if (code.length() > 0) {
            return this;
        } else {
            if (enableToast) {
                Toast.makeText(context, context.getResources().getString(R.string.code_not_input), Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }

    public LoginCheckUtil checkPassWordSame(String password, String passwordAgain) throws Exception {
        // Nulls become "", so two nulls count as equal and pass, while null against "a" fails.
        if (password == null) {
            password = "";
        }
        if (passwordAgain == null) {
            passwordAgain = "";
        }
        if (password.equals(passwordAgain)) {
            return this;
        } else {
            if (enableToast) {
                Toast.makeText(context, context.getResources().getString(R.string.code_not_same), Toast.LENGTH_SHORT).show();
            }
            return null;
        }
    }

    public LoginCheckUtil checkCheckBox(CheckBox checkBox) {
        // A null checkbox falls through to return null with no toast.
        if (checkBox != null) {
            if (checkBox.isChecked()) {
                return this;
            } else {
                if (enableToast) {
                    Toast.makeText(context, context.getString(R.string.please_check_box), Toast.LENGTH_SHORT).show();
                }
            }
        }
        return null;
    }

    /**
     * This only runs the callback; it checks nothing itself.
     */
    public void complete(Complete complete) throws Exception {
        if (complete != null) {
            complete.complete();
        }
    }

    public interface Complete {
        void complete();
    }
}
