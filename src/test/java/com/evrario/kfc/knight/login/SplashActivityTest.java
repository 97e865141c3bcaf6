package com.evrario.kfc.knight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.KFCKnightApplication;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager;
import com.evrario.kfc.knight.managers.NewMessageManager;
import com.pelverix.android.common.polling.PollingHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoOneLoggedInSplashLeadsToLogin() {
        // HostRunner must load the app's own Application class, otherwise the splash would run
        // against a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KFCKnightApplication);
        SplashActivity splash = Host.onMain(() -> Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The splash starts its next screen itself; the shadow records that start without
        // launching it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash hands over and closes itself instead of staying on the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withAStoredSessionSplashGoesHomeAndStartsThePollers() throws Exception {
        HostRunner.BACKEND.addAccount("splash1", "13800000101", "secret101");
        Host.logIn("splash1", "secret101");
        Host.onMain(() -> {
            // Both pollers are stopped first, so listeners found afterwards were registered by the
            // splash and not left over from the login.
            NewMessageManager.Companion.getInstance().stopPolling();
            OrderTakePhotoManager.Companion.getInstance().stopPolling();
            // logIn already started HomeActivity; clearing the record means the next started
            // activity is the one the splash starts.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            return Robolectric.buildActivity(SplashActivity.class).setup().get();
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(PollingHelper.getInstance().getPollingListener(1002));
        assertNotNull(PollingHelper.getInstance().getPollingListener(100556826));
    }
}
