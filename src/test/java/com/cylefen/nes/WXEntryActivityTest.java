/*
 * Starts WXEntryActivity with crafted intents and checks its three paths through the WeChat API
 * from WXAPIFactory: outgoing shares, WeChat's answers and WeChat's own requests. Shares are read
 * back from the "sendReq scene= title= description= url=" line that sendReq writes under the WXAPI
 * log tag. Answers are fed in as an EXTRA_RESP_ERR_CODE extra and checked through toasts and the
 * user's points. Requests come in as EXTRA_REQ_TYPE and are checked through the activity the entry
 * starts; each case expects the entry to finish itself.
 */
package com.cylefen.nes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cylefen.nes.db.UserDBHelper;
import com.cylefen.nes.utils.ApplicationConstant;
import com.cylefen.nes.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void tearDown() {
        AppSupport.finishAll();
    }

    /**
     * Sends a share with a three-byte bitmap and returns the last WXAPI log line. The last one is
     * taken because registerApp writes to the same tag before it.
     */
    private static String share(String gameName, int flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("share", true).putExtra("bitmap", new byte[] { 1, 2, 3 }).putExtra("text", "text")
                .putExtra("flag", flag).putExtra("gameName", gameName);
        assertTrue(AppSupport.start(WXEntryActivity.class, intent).isFinishing());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void shareSendsAWebPageMessageToWeChat() {
        // Started with an empty intent only so its resources can be read.
        WXEntryActivity any = AppSupport.start(WXEntryActivity.class, new Intent());
        String description = any.getString(R.string.wx_share_description_text);
        // Flag 2 gives scene 0 and flag 1 gives scene 1, and the URL is always APK_DOWNLOAD_URL.
        assertEquals("sendReq scene=0 title=" + any.getString(R.string.wx_share_title_text, "魂斗罗") + " description=" + description
                + " url=" + ApplicationConstant.APK_DOWNLOAD_URL, share("魂斗罗", 2));
        // An empty game name makes the title fall back to the app's label.
        assertEquals("sendReq scene=1 title=" + any.getString(R.string.wx_share_title_text, any.getString(R.string.app_label))
                + " description=" + description + " url=" + ApplicationConstant.APK_DOWNLOAD_URL, share("", 1));
    }

    @Test
    public void onlyASuccessfulShareEarnsPoints() {
        AppSupport.startApp();
        UserDBHelper users = new UserDBHelper(RuntimeEnvironment.getApplication());
        int before = users.queryUser().getPoints();
        // Each pair is an error code and the toast it should give; -1 is none of the listed codes
        // and so should give errcode_unknown.
        int[][] answers = { { BaseResp.ErrCode.ERR_OK, R.string.errcode_success }, { BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel },
                { BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny }, { -1, R.string.errcode_unknown } };
        for (int[] answer : answers) {
            WXEntryActivity entry = AppSupport.start(WXEntryActivity.class,
                    new Intent().putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, answer[0]));
            assertTrue(entry.isFinishing());
            assertEquals(entry.getString(answer[1]), ShadowToast.getTextOfLatestToast());
        }
        // Of the four answers only ERR_OK pays, so the points rise by exactly one
        // SHARE_REWARD_POINTS.
        assertEquals(before + ApplicationConstant.SHARE_REWARD_POINTS, users.queryUser().getPoints());
    }

    @Test
    public void aRequestFromWeChatOpensTheAppWithItsExtras() {
        // Type 3 reaches onReq, which should open MyActivity and pass along the "from" extra.
        WXEntryActivity entry = AppSupport.start(WXEntryActivity.class,
                new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 3).putExtra("from", "wechat"));
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("wechat", started.getStringExtra("from"));
        assertTrue(entry.isFinishing());
    }
}
