/*
 * Checks the invite record list. With one friend registered through the user's invite, a row shows
 * the friend's masked phone and reward. When logged out, the screen toasts and opens login.
 */
package com.brirerel.rongledai.activity;

import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J27: the friends registered through the user's invite link. */
public class InviteRecordActivityTest extends AppTest {
    @Test
    public void listsTheFriendWhoRegisteredThroughTheInvitePage() throws Exception {
        newUser("13944440008");
        inviteFriend("13944440009");
        InviteRecordActivity a = start(InviteRecordActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("邀请记录", text(a, R.id.title));
        waitRows(list, R.id.invite_phone, "139****0009");
        // Only the first row's reward is checked, matching the single invited friend.
        assertEquals("20.00元", rows(list, R.id.invite_reward).get(0));
    }

    @Test
    public void loggedOutOpensLogin() {
        InviteRecordActivity a = start(InviteRecordActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(a));
    }
}
