package com.evrario.kfc.knight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.managers.RiderManager;
import com.evrario.kfc.knight.login.view.CaptchaImageView;
import com.evrario.kfc.knight.login.view.LoginInputView;
import com.evrario.kfc.knight.register.RegisterActivity;
import com.evrario.kfc.knight.web.WebAgreementActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    private LoginActivity login;

    @Test
    public void riderLogsInWithPasswordAndCaptchaAndGoesHome() throws Exception {
        HostRunner.BACKEND.addAccount("rider7", "13800000007", "secret77");
        String captcha = openLoginAndCaptcha();
        fillAndLogIn("rider7", "secret77", captcha);
        // The first started activity after the login click must be Home.
        Intent home = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrCaptchaStaysWithTheMessageAndANewCaptcha() throws Exception {
        HostRunner.BACKEND.addAccount("rider8", "13800000008", "secret88");
        String captcha = openLoginAndCaptcha();
        fillAndLogIn("rider8", "wrong", captcha);
        TextView error = login.findViewById(R.id.tvErrorText);
        waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertTrue(error.getText().length() > 0);
        // A failed login must load a new captcha before the next attempt.
        String next = waitFor(() -> hasCaptcha() ? HostRunner.BACKEND.lastCaptchaCode() : null);

        // Any code other than the current one is sent, so this attempt fails on the captcha even
        // with the right password.
        fillAndLogIn("rider8", "secret88", next.equals("0000") ? "1111" : "0000");
        // The wait ends only when a further captcha differs from the one just failed.
        waitFor(() -> hasCaptcha() && !next.equals(HostRunner.BACKEND.lastCaptchaCode()) ? error : null);
        assertNotEquals("", error.getText().toString());
        // null means no activity was started by either failed attempt.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRiderRequestWithoutASessionSendsTheRiderBackToLogin() throws Exception {
        openLoginAndCaptcha();
        // Earlier starts are dropped, so the next started activity is the one caused by the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.onMain(() -> {
            RiderManager.Companion.getInstance().requestRiderInfo();
            return null;
        });
        Intent back = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TASK must be set, so no screen is left under the login.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aRiderInfoReply200001ShowsTheTipAndStays() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("rider9", "13800000009", "secret99");
        HostRunner.BACKEND.rider(rider).errnoOfInfo = 200001;
        String captcha = openLoginAndCaptcha();
        fillAndLogIn("rider9", "secret99", captcha);
        TextView error = login.findViewById(R.id.tvErrorText);
        waitFor(() -> error.getText().toString().equals("操作失败，请到您所属供应商服务的餐厅操作") ? error : null);
        // Code 200001 shows both the error text and a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theLinksOpenTheAgreementsAndRegistration() throws Exception {
        openLoginAndCaptcha();
        List<String> opened = new ArrayList<>();
        // The click order matches the expected list order. getNextStartedActivity gives the starts
        // oldest first.
        for (int id : new int[]{R.id.registerLinkTv, R.id.privacyLinkTv, R.id.tvRegister}) {
            Host.onMain(() -> login.findViewById(id).performClick());
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(Arrays.asList(WebAgreementActivity.class.getName(), WebAgreementActivity.class.getName(),
                RegisterActivity.class.getName()), opened);
    }

    private String openLoginAndCaptcha() throws Exception {
        login = Host.onMain(() -> Robolectric.buildActivity(LoginActivity.class).setup().get());
        return waitFor(() -> hasCaptcha() ? HostRunner.BACKEND.lastCaptchaCode() : null);
    }

    private boolean hasCaptcha() {
        String token = ((CaptchaImageView) login.findViewById(R.id.inputVerify).findViewById(R.id.viewCaptcha)).getCaptchaToken();
        // A null or empty token means no captcha has loaded yet.
        return token != null && !token.isEmpty();
    }

    private void fillAndLogIn(String account, String password, String captcha) {
        Host.onMain(() -> {
            ((LoginInputView) login.findViewById(R.id.inputAccount)).etInput.setText(account);
            ((LoginInputView) login.findViewById(R.id.inputPassword)).etInput.setText(password);
            ((LoginInputView) login.findViewById(R.id.inputVerify)).etInput.setText(captcha);
            ((CheckBox) login.findViewById(R.id.agreementCb)).setChecked(true);
            return login.findViewById(R.id.btnLogin).performClick();
        });
    }

    /** Lets the app's background work end on the main thread until the condition gives a value. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // This polls up to 50 times with 200 ms sleeps, about 10 s. A condition means "not yet" by
        // returning null, since a Boolean false would end the wait.
        for (int i = 0; i < 50; i++) {
            T value = Host.onMain(condition);
            if (value != null) {
                return value;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }
}
