package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldero.R;
import com.taldero.activities.AboutActivity;
import com.taldero.activities.FeedbackActivity;
import com.taldero.activities.MyInfoActivity;
import com.taldero.activities.UserAgreementActivity;
import com.taldero.activities.WelcomeActivity;
import com.taldero.share.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutAgreementFeedbackShareTest extends AccountTestSupport {

    private AlertDialog askToCall(Activity about) {
        tap(about.getWindow().getDecorView(), R.id.layout_call_taldero);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打云影客服电话吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aboutDialsTheServiceNumberOnlyWithPermission() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        askToCall(about);
        assertNull(nextStarted(about));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertFalse(askToCall(about).isShowing());
        Intent call = nextStarted(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + about.getString(R.string.about_content4), call.getDataString());

        about.findViewById(R.id.about_back_view).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void agreementShowsEachParagraphSizedByType() {
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        LinearLayout layout = (LinearLayout) agreement.findViewById(R.id.layout_user_agreement);
        assertEquals(11, layout.getChildCount());
        TextView heading = (TextView) layout.getChildAt(0);
        TextView body = (TextView) layout.getChildAt(1);
        TextView subClause = (TextView) layout.getChildAt(4);
        assertEquals("专拍用户协议", heading.getText().toString());
        assertEquals(16f, heading.getTextSize() / agreement.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertTrue(body.getText().toString().startsWith("　　欢迎使用"));
        assertEquals(14f, body.getTextSize() / agreement.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertTrue(subClause.getText().toString().startsWith("　　　　(1)"));
        assertEquals(12f, subClause.getTextSize() / agreement.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void feedbackChecksItsFieldsAndSends() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        final View root = feedback.getWindow().getDecorView();
        tap(root, R.id.save_feedback);
        assertEquals("请填写您的宝贵意见.", toast());

        final String opinion = "希望增加夜间预约 " + freshPhone();
        type(root, R.id.feedback_description, opinion);
        type(root, R.id.feedback_telephone, "12345");
        tap(root, R.id.save_feedback);
        assertEquals("您输入的手机号格式不正确.", toast());

        type(root, R.id.feedback_telephone, "13912345678");
        type(root, R.id.feedback_mail, "not-a-mail");
        tap(root, R.id.save_feedback);
        assertEquals("您输入的邮箱格式不正确.", toast());

        type(root, R.id.feedback_mail, "reader@example.com");
        type(root, R.id.feedback_name, "读者");
        tap(root, R.id.save_feedback);
        assertTrue(waitFor(() -> "非常感谢您的宝贵意见.".equals(toast())));
        assertEquals("", ((EditText) root.findViewById(R.id.feedback_description)).getText().toString());
        assertTrue(serverRecords("feedback").contains("| name=读者 | mobilePhone=13912345678 | mail=reader@example.com | description=" + opinion));
    }

    @Test
    public void shareHandsTheAppTextToTheSharePanel() {
        Activity mine = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        tap(mine.getWindow().getDecorView(), R.id.layout_share);
        Intent chooser = nextStarted(mine);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来影约，找到你的摄影拍档", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("影约为摄影线上预约平台") && text.contains("http://www.photo-booking.example")
                && text.contains("pictures/logo.png"));
    }

    @Test
    public void weChatMessagesAreShownAndRequestsBringTheAppForward() {
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_SHOWMESSAGE_FROM_WX)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "style=7")).setup();
        assertEquals("style=7", toast());

        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra(WechatHandlerActivity.EXTRA_COMMAND_TYPE, WechatHandlerActivity.COMMAND_GETMESSAGE_FROM_WX)).setup().get();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
