package com.evrario.kfc.knight.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.login.view.LoginInputView;
import com.evrario.kfc.knight.personal.ModifyPwdActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ModifyPwdActivity in its two modes: from Setting (NORMAL) and from Home after a weak-password login (FIRST_LOGIN). */
@RunWith(HostRunner.class)
public class PasswordChangeTest {

    private ModifyPwdActivity screen;

    @Test
    public void aRiderChangesThePasswordPastTheChecksAndLogsInWithTheNewOne() throws Exception {
        HostRunner.BACKEND.addAccount("pwd1", "13800000111", "secret111");
        Host.logIn("pwd1", "secret111");
        open(() -> ModifyPwdActivity.Companion.startModifyActivity(RuntimeEnvironment.getApplication()));
        TextView error = screen.findViewById(R.id.tvError);
        String hint = error.getText().toString();
        // An empty submit changes nothing, so the initial hint stays.
        submit("", "", "");
        assertEquals(hint, error.getText().toString());
        // The two new entries match, so only the complexity rule can reject letters only.
        submit("secret111", "abcdefgh", "abcdefgh");
        assertEquals("最少8位字符，包含字母、数字、符号中的任意两项", error.getText().toString());
        submit("secret111", "newpass12", "newpass13");
        assertEquals("两次输入的密码不一致", error.getText().toString());
        submit("secret000", "newpass12", "newpass12");
        // The old password is checked by the backend, so this waits for the reply instead of
        // asserting at once.
        Host.waitFor(() -> error.getText().toString().equals("原密码错误"));

        submit("secret111", "newpass12", "newpass12");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logging in with the new password proves the backend stored it.
        Host.logIn("pwd1", "newpass12");
    }

    @Test
    public void aWeakPasswordLeadsHomeToChangeTheInitialPassword() throws Exception {
        HostRunner.BACKEND.addAccount("pwd2", "13800000112", "12345678");
        HostRunner.BACKEND.requirePasswordChange("pwd2");
        Host.logIn("pwd2", "12345678");
        Dialog dialog = null;
        // The loop keeps the last shown dialog with that text. If none has it, weak is null and
        // the click below throws.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView text = shown.findViewById(com.pelverix.android.common.ui.R.id.content);
            dialog = text != null && text.getText().toString().equals("建议立即修改初始密码") ? shown : dialog;
        }
        // The lambda needs an effectively final copy.
        Dialog weak = dialog;
        open(() -> weak.findViewById(com.pelverix.android.common.ui.R.id.ok).performClick());
        // The origin input is hidden in FIRST_LOGIN mode, so an empty origin is submitted below.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.inputOriginPwd).getVisibility());

        submit("", "strong123", "strong123");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the change, a login lands on HOME_NORMAL. A missing extra would read as 0.
        assertEquals(HomeActivity.HOME_NORMAL, Host.logIn("pwd2", "strong123").getIntent().getIntExtra("HOME_PAGE_TYPE", 0));
    }

    private void open(Runnable starter) throws Exception {
        // Clearing first makes nextStarted return the activity this starter launched, not Home
        // from logIn.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.onMain(() -> {
            starter.run();
            return null;
        });
        Intent intent = nextStarted();
        screen = Host.onMain(() -> Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup().get());
    }

    private void submit(String origin, String fresh, String confirm) {
        Host.onMain(() -> {
            ((LoginInputView) screen.findViewById(R.id.inputOriginPwd)).etInput.setText(origin);
            ((LoginInputView) screen.findViewById(R.id.inputNewPwd)).etInput.setText(fresh);
            ((LoginInputView) screen.findViewById(R.id.inputConfirmPwd)).etInput.setText(confirm);
            return screen.findViewById(R.id.btnConfirm).performClick();
        });
    }

    private static Intent nextStarted() throws Exception {
        return Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
