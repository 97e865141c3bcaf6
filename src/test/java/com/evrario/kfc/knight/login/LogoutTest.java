package com.evrario.kfc.knight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.managers.LoginManager;
import com.evrario.kfc.knight.managers.RiderManager;
import com.pelverix.android.common.polling.PollingHelper;
import com.pelverix.android.location.full.queued.LocationManager;
import com.evrario.kfc.knight.mycenter.setting.SettingActivity;
import com.pelverix.android.pass.restfull.core.SfPass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromSettingEndsTheSessionAndReturnsToLogin() throws Exception {
        // The rider gets work_status 1 and the device a position, so logging in fills the location
        // cache checked below.
        HostRunner.BACKEND.rider(HostRunner.BACKEND.addAccount("out1", "13800000121", "secret121")).work_status = 1;
        Host.deviceAt(31.2304, 121.4737);
        Host.logIn("out1", "secret121");
        // The cache is non-empty before logout, so the empty check at the end proves logout
        // cleared it.
        assertFalse(LocationManager.getInstance().getLocationCache().isEmpty());
        // LoginManager keeps the first Application it is given; each test has a new one, as a new process would.
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SettingActivity setting = Host.onMain(() -> Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Earlier starts are dropped, so the next one read is caused by the logout.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.onMain(() -> setting.findViewById(R.id.viewLogout).performClick());
        Host.onMain(() -> ShadowDialog.getLatestDialog().findViewById(com.pelverix.android.common.ui.R.id.ok).performClick());

        Intent back = Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        Host.waitFor(() -> !SfPass.isLogin());
        // Delayed main-looper work runs before the cache is checked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(LocationManager.getInstance().getLocationCache().isEmpty());
    }

    @Test
    public void anExpiredSessionAtHomeReturnsToLoginWhichStopsThePollers() throws Exception {
        HostRunner.BACKEND.addAccount("out2", "13800000122", "secret122");
        Host.logIn("out2", "secret122");
        // The poller exists after login, so its absence at the end is caused by the return to
        // login.
        assertNotNull(PollingHelper.getInstance().getPollingListener(1002));
        HostRunner.BACKEND.expireSessions();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.onMain(() -> {
            RiderManager.Companion.getInstance().requestRiderInfo();
            return null;
        });
        Intent back = Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The pollers are checked only after the login screen has been built from the intent it
        // was started with.
        Host.onMain(() -> Robolectric.buildActivity(LoginActivity.class, back).setup().get());
        assertNull(PollingHelper.getInstance().getPollingListener(1002));
        assertNull(PollingHelper.getInstance().getPollingListener(100556826));
    }
}
