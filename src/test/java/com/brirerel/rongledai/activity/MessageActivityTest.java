/*
 * Checks the message screen's two tabs. The system tab lists three titles, and a row opens a web
 * page carrying that message's id and type. The personal tab lists the registration message. After
 * a failed pull there, going back to the first tab lists the system messages again.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J28: system and personal messages; a row opens its page. */
public class MessageActivityTest extends AppTest {
    @Test
    public void tabsListSystemThenPersonalMessagesAndARowOpensItsPage() throws Exception {
        newUser("13944440004");
        MessageActivity a = start(MessageActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("帮助中心", text(a, R.id.title).trim());
        waitRows(list, R.id.message_title, "邀请好友活动开启", "新手专享标上线", "平台系统升级公告");
        list.getChildAt(1).performClick();
        Intent page = started(a);
        assertEquals(WebTitleActivity.class.getName(), page.getComponent().getClassName());
        // Tapping the second row opens the page for msgId 2 with type 1.
        assertEquals("http://api-static.loanapp.example/message/message.html?msgId=2&type=1", page.getStringExtra("url"));

        tab(a, 1);
        waitRows(list, R.id.message_title, "注册成功");
        // Runs a failed pull on the personal tab before switching back, so the system list must
        // reload afterwards.
        TranceRecordActivityTest.failedPull(a);
        tab(a, 0);
        waitRows(list, R.id.message_title, "邀请好友活动开启", "新手专享标上线", "平台系统升级公告");
    }
}
