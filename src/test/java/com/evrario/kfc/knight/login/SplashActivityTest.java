package com.evrario.kfc.knight.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.KFCKnightApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class SplashActivityTest {

    @Test
    public void withNoOneLoggedInSplashLeadsToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KFCKnightApplication);
        SplashActivity splash = Host.onMain(() -> Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
