package com.evrario.kfc.knight.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.login.LoginActivity;
import com.evrario.kfc.knight.login.view.LoginInputView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class RegisterTest {

    private RegisterActivity register;

    @Test
    public void aNewPhoneRegistersPastTheChecksAndLogsInFromTheSuccessPage() throws Exception {
        register = Host.onMain(() -> Robolectric.buildActivity(RegisterActivity.class).setup().get());
        submit("1380000013", "abc12345", "abc12345");
        assertEquals("手机号需为11位数字", error(R.id.inputAccount));
        submit("13800000131", "12345678", "12345678");
        assertEquals("密码需包含字母、数字、符号中的任意两项", error(R.id.inputPassword));
        submit("13800000131", "abc12345", "abc12346");
        assertEquals("两次密码需输入一致", error(R.id.inputPasswordConfirm));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        submit("13800000131", "abc12345", "abc12345");
        Intent success = Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RegisterSuccessActivity.class.getName(), success.getComponent().getClassName());
        RegisterSuccessActivity page = Host.onMain(() -> Robolectric.buildActivity(RegisterSuccessActivity.class, success).setup().get());
        Host.onMain(() -> page.findViewById(R.id.tvGoLogin).performClick());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Host.logIn("13800000131", "abc12345");
    }

    private void submit(String phone, String password, String confirm) {
        Host.onMain(() -> {
            ((LoginInputView) register.findViewById(R.id.inputAccount)).etInput.setText(phone);
            ((LoginInputView) register.findViewById(R.id.inputPassword)).etInput.setText(password);
            ((LoginInputView) register.findViewById(R.id.inputPasswordConfirm)).etInput.setText(confirm);
            ((CheckBox) register.findViewById(R.id.agreementCb)).setChecked(true);
            return register.findViewById(R.id.btnCommit).performClick();
        });
    }

    /** The field's error, once it is shown with a width. */
    private String error(int input) throws Exception {
        TextView error = ((LoginInputView) register.findViewById(input)).errorTv;
        Host.waitFor(() -> error.isShown() && error.getWidth() > 0);
        return error.getText().toString();
    }
}
