/*
 * JUnit tests under Robolectric drive the account screens through AppDriver. They type into
 * fields, click views, read the latest toast, and follow or inspect the Intent a screen started.
 * Backend answers arrive as main-thread work, which AppDriver's start, click and clickText run by
 * idling after they act. SMS codes are read back from log lines tagged "BmobSMS" through smsCode.
 * The register helper leaves a user signed in, which the login and reset tests undo with
 * BmobUser.logOut.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixnelin.common.SelfDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import cn.bmob.v3.BmobUser;

/** Registering with the SMS code, logging in, resetting the password, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PHONE = "13912345678";

    private static Intent login(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", from);
    }

    /**
     * The me screen shows the number masked. With PHONE 13912345678, the text 139****5678 passes,
     * because its part after the seven-character prefix, 5678, is how PHONE ends.
     */
    private static void assertMasked(MeActivity me) {
        String shown = text(me, R.id.ib_login);
        assertTrue(shown, shown.startsWith("139****") && PHONE.endsWith(shown.substring(7)));
    }

    /**
     * Gives a six-digit code that always differs from the real one: 123456 becomes 123457, and
     * 999999 wraps to 000000 through the modulo and the zero padding.
     */
    private static String otherThan(String code) {
        return String.format(Locale.US, "%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /**
     * The login button is found by its text rather than an id, so clickText climbs to the nearest
     * clickable parent before clicking.
     */
    private static void signIn(LoginActivity login, String phone, String password) {
        type(login, R.id.et_telphone, phone);
        type(login, R.id.et_password, password);
        clickText(login, "登录");
    }

    @Test
    public void registersWithTheSmsCodeOnce() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.editPhoneNumber, PHONE);
        click(register, R.id.btn_sendSMS);
        assertEquals("短信发送成功", toast());
        String code = smsCode(PHONE);
        type(register, R.id.editPassword, "secret");
        // A wrong code must fail without starting a screen or leaving a user signed in, and the
        // same screen then still accepts the right code.
        type(register, R.id.editSMSCode, otherThan(code));
        click(register, R.id.btnRegister);
        assertEquals("注册或登录失败，请稍后再试", toast());
        assertNull(nextStarted(register));
        assertNull(BmobUser.getCurrentUser());

        type(register, R.id.editSMSCode, code);
        click(register, R.id.btnRegister);
        MeActivity me = (MeActivity) follow(register);
        assertEquals("注册并登录成功", toast());
        assertMasked(me);

        // A second register screen starts with the number already filled in, and asking for a code
        // for that number is refused.
        RegisterActivity again = start(RegisterActivity.class);
        assertEquals(PHONE, text(again, R.id.editPhoneNumber));
        click(again, R.id.btn_sendSMS);
        assertEquals("该手机号已注册", toast());
    }

    @Test
    public void logsInAndRefusesAWrongPasswordOrAnUnregisteredNumber() {
        register(PHONE, "secret");
        BmobUser.logOut();
        // Opened from the me screen, the login screen shows the number registered earlier.
        LoginActivity login = start(LoginActivity.class, login("meActivity"));
        assertEquals(PHONE, text(login, R.id.et_telphone));
        signIn(login, PHONE, "wrong");
        assertEquals("密码输入错误", toast());
        signIn(login, "13700000000", "secret");
        assertEquals("该手机号尚未注册", toast());
        // Neither refusal may start a screen or sign a user in.
        assertNull(nextStarted(login));
        assertNull(BmobUser.getCurrentUser());

        signIn(login, PHONE, "secret");
        Intent next = nextStarted(login);
        assertEquals(MeActivity.class.getName(), next.getComponent().getClassName());
        // The origin in "from" decides the next screen. Coming from the me screen, login returns
        // there and marks the Intent as coming from "login".
        assertEquals("login", next.getStringExtra("from"));
        assertEquals(PHONE, BmobUser.getCurrentUser().getMobilePhoneNumber());

        // The "main" origin leads to RentalTypeActivity and "myIssue" leads to MyIssueActivity.
        login = start(LoginActivity.class, login("main"));
        signIn(login, PHONE, "secret");
        assertEquals(RentalTypeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        login = start(LoginActivity.class, login("myIssue"));
        signIn(login, PHONE, "secret");
        assertEquals(MyIssueActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // Opened with no origin, back and a login both lead to the me screen.
        login = start(LoginActivity.class);
        back(login);
        assertEquals(MeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        signIn(login, PHONE, "secret");
        assertEquals(MeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        register(PHONE, "old");
        BmobUser.logOut();
        LoginActivity login = start(LoginActivity.class, login("meActivity"));
        // The forgot-password text is reached from the login screen, and ForgetPwdActivity is
        // started with the Intent that login sent.
        clickText(login, "忘记密码");
        ForgetPwdActivity forget = (ForgetPwdActivity) follow(login);
        // ForgetPwdActivity fills the number in from its saved preference.
        assertEquals(PHONE, text(forget, R.id.editPhoneNumber));
        click(forget, R.id.btn_sendSMS);
        assertEquals("短信发送成功", toast());
        String code = smsCode(PHONE);
        type(forget, R.id.editPassword, "new");
        // A wrong code gives the failure toast and starts no login screen, as the error branch of
        // SubmitResetPwd does.
        type(forget, R.id.editSMSCode, otherThan(code));
        click(forget, R.id.btnSubmit);
        assertEquals("密码重置失败，请检查验证码", toast());
        assertNull(nextStarted(forget));

        type(forget, R.id.editSMSCode, code);
        click(forget, R.id.btnSubmit);
        // The right code starts the login screen, which is followed so that its toast and sign-in
        // can be checked.
        login = (LoginActivity) follow(forget);
        assertEquals("密码重置成功，请重新登录", toast());
        // After the reset, the old password is refused and only the new one signs in.
        signIn(login, PHONE, "old");
        assertEquals("密码输入错误", toast());
        signIn(login, PHONE, "new");
        assertEquals(MeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(PHONE, BmobUser.getCurrentUser().getMobilePhoneNumber());
    }

    @Test
    public void logsOutAfterTheConfirmation() {
        register(PHONE, "secret");
        MeActivity me = start(MeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeActivity.class).putExtra("from", "main"));
        assertMasked(me);
        click(me, R.id.ll_logout);
        // Logging out first asks for confirmation in a SelfDialog. The test answers yes and idles
        // so that the logout runs.
        SelfDialog dialog = (SelfDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否确定退出登录？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_yes).performClick();
        idle();
        assertEquals("你已退出登录", toast());
        assertFalse(dialog.isShowing());
        assertNull(BmobUser.getCurrentUser());
        // Once signed out, the me screen shows the sign-in prompt again and disables the logout
        // row.
        assertEquals("立即登录", text(me, R.id.ib_login));
        assertFalse(me.findViewById(R.id.ll_logout).isEnabled());

        // The login image then opens the login screen with "meActivity" as its origin.
        click(me, R.id.iv_login);
        Intent next = nextStarted(me);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("meActivity", next.getStringExtra("from"));
    }
}
