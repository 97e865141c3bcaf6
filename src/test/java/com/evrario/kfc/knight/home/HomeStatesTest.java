package com.evrario.kfc.knight.home;

import static com.evrario.kfc.knight.home.HomeActivityTest.click;
import static com.evrario.kfc.knight.home.HomeActivityTest.find;
import static com.evrario.kfc.knight.home.HomeActivityTest.first;
import static com.evrario.kfc.knight.home.HomeActivityTest.next;
import static com.evrario.kfc.knight.home.HomeActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.auth.ActivityIdCard;
import com.evrario.kfc.knight.auth.view.GuideDialog;
import com.evrario.kfc.knight.home.view.card.ViewOrderCard;
import com.evrario.kfc.knight.home.view.drawer.HomePageConfigurableDrawer;
import com.evrario.kfc.knight.home.view.mainpage.HomePageErrorView;
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity;
import com.evrario.kfc.knight.net.NetworkAPIs;
import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.evrario.kfc.knight.web.WebActivity;
import com.evrario.kfc.knight.widget.dialog.CheckDialog;
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshRecyclerView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Home's states beside its orders: rest, refresh, error, the prompts it raises from the rider's state. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStatesTest {

    private static final BackendServer B = HostRunner.BACKEND;
    private final HomeActivityTest t = new HomeActivityTest();
    private HomeActivity home;

    @Test
    public void theRiderRestsAndComesBackWithTheShopsCodesAndTheDrawerShowsTheOffDutyTime() throws Exception {
        t.newRider(Double.NaN, 0);
        long offDuty = System.currentTimeMillis() / 1000 + 7200;
        B.rider(t.rider).work_status = 1;
        B.rider(t.rider).rest_time = String.valueOf(offDuty);
        home = Host.logIn(t.name, "secret77");
        HomePageConfigurableDrawer box = openDrawer();
        click(home, "扫一扫");
        Intent scanner = next(ScanCodeActivity.class);
        HomeActivityTest.scan(Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class, scanner).setup().get()),
                () -> B.dutyQrCode(t.shop, 3), () -> B.rider(t.rider).work_status == 3);
        Host.waitFor(() -> "小休中".contentEquals(((TextView) home.findViewById(R.id.tvRiderWorkStatus)).getText()));
        assertEquals("小休中", ((TextView) box.findViewById(R.id.tvRiderState)).getText().toString());
        assertEquals("(" + new SimpleDateFormat("HH:mm").format(new Date(offDuty * 1000)) + "下班)",
                ((TextView) box.findViewById(R.id.tvRestTime)).getText().toString());

        HomeActivityTest.scan(Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class).setup().get()),
                () -> B.dutyQrCode(t.shop, 1), () -> B.rider(t.rider).work_status == 1);
        Host.waitFor(() -> "上班中".contentEquals(((TextView) box.findViewById(R.id.tvRiderState)).getText()));
    }

    @Test
    public void pullingTheListDownShowsAnOrderAddedMeanwhile() throws Exception {
        t.newRider(39.915, 116.404);
        home = Host.logIn(t.name, "secret77");
        PullToRefreshRecyclerView list = home.findViewById(R.id.orderList);
        Host.waitFor(() -> first(list, ViewOrderCard.class));
        B.addOrder(t.rider, t.shop, "Li Lei", "9 South Road", "13900000008", 39.916, 116.405);
        Host.onMain(() -> {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 60; y <= 1010; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
            return list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1010, 0));
        });
        Host.waitFor(() -> texts(list).contains("Li Lei"));
        assertEquals(2, find(list, ViewOrderCard.class).size());
    }

    @Test
    public void aFailedOrderListShowsTheErrorViewWhoseRetryShowsTheOrders() throws Exception {
        t.newRider(39.915, 116.404);
        B.outage("/rider/stunfinishlist", true);
        try {
            home = Host.logIn(t.name, "secret77");
            HomePageErrorView error = Host.waitFor(() -> first(home.findViewById(R.id.orderList), HomePageErrorView.class));
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            assertTrue(B.outage("/rider/stunfinishlist", false) > 0);
            Host.onMain(error::performClick);
        } finally {
            B.outage("/rider/stunfinishlist", false);
        }
        Host.waitFor(() -> first(home.findViewById(R.id.orderList), ViewOrderCard.class));
        assertTrue(texts(home.findViewById(R.id.orderList)).contains("Han Meimei"));
    }

    @Test
    public void aNewRiderWhoMustVerifyTheRealNameIsGuidedToTheIdCard() throws Exception {
        t.newRider(Double.NaN, 0);
        B.rider(t.rider).is_new = 1;
        B.rider(t.rider).authentication_status = 2;
        home = Host.logIn(t.name, "secret77");
        guide();

        // Home is destroyed and restored by the system: the restored guide gives way to a fresh one.
        Bundle state = new Bundle();
        Host.onMain(() -> {
            Instrumentation system = InstrumentationRegistry.getInstrumentation();
            system.callActivityOnPause(home);
            system.callActivityOnSaveInstanceState(home, state);
            system.callActivityOnStop(home);
            system.callActivityOnDestroy(home);
            return null;
        });
        home = Host.onMain(() -> Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get());
        click(guide(), "实名认证");
        next(ActivityIdCard.class);
    }

    @Test
    public void aNewRiderWithAnExamDueIsGuidedToTheExamPage() throws Exception {
        t.newRider(Double.NaN, 0);
        B.rider(t.rider).is_new = 1;
        B.rider(t.rider).rider_exam.put("exam_link", "static/exam/index.html");
        home = Host.logIn(t.name, "secret77");
        click(guide(), "培训考试");
        assertEquals(NetworkAPIs.INSTANCE.getBASE_HTTP_URL() + "/static/exam/index.html", next(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void aRiderWhoMustVerifyTheRealNameIsAskedAndOpensTheIdCard() throws Exception {
        t.newRider(Double.NaN, 0);
        B.rider(t.rider).authentication_status = 2;
        home = Host.logIn(t.name, "secret77");
        Dialog ask = dialogOfHome("根据平台要求，骑手需完成实名认证");
        assertTrue(texts(ask.getWindow().getDecorView()).contains("暂不认证"));
        click(ask, "去认证");
        next(ActivityIdCard.class);
    }

    @Test
    public void aForcedRealNameCheckOffersNoWayOutButToTheIdCard() throws Exception {
        t.newRider(Double.NaN, 0);
        B.rider(t.rider).authentication_status = 2;
        B.rider(t.rider).is_force_status = 1;
        home = Host.logIn(t.name, "secret77");
        Dialog ask = dialogOfHome("根据平台要求，骑手需完成实名认证");
        assertFalse(texts(ask.getWindow().getDecorView()).contains("暂不认证"));
        click(ask, "去认证");
        next(ActivityIdCard.class);
    }

    @Test
    public void withLocationOffHomesDeviceCheckFailsOpensItsSettingAndPassesOnRetryOnceItIsOn() throws Exception {
        t.newRider(Double.NaN, 0);
        Host.deviceAt(39.9087, 116.3975);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Host.onMain(() -> { shadowOf(location).setLocationEnabled(false); return null; });
        home = Host.logIn(t.name, "secret77");
        CheckDialog check = Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CheckDialog && ((CheckDialog) d).getActivity() == home) return (CheckDialog) d;
            return null;
        });
        later(3);
        assertTrue(texts(check.getWindow().getDecorView()).contains("检测未通过"));
        Host.onMain(() -> check.findViewById(R.id.checkGpsToOpenTv).performClick());
        next(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction()));

        Host.onMain(() -> { shadowOf(location).setLocationEnabled(true); return null; });
        click(check, "重新检测");
        later(3);
        assertTrue(texts(check.getWindow().getDecorView()).contains("检测通过"));
        later(5);
        assertFalse(check.isShowing());
    }

    @Test
    public void aDistrictRidersShopNameInTheDrawerListsAllTheirShops() throws Exception {
        t.newRider(Double.NaN, 0);
        String second = B.addShop("Second " + t.name, "2 Main Street", "010-7654321", 39.91, 116.40);
        B.assignShop(t.rider, second);
        B.rider(t.rider).work_type = 3;
        B.rider(t.rider).aoi_name = "North District";
        home = Host.logIn(t.name, "secret77");
        HomePageConfigurableDrawer box = openDrawer();
        click(home, "North District");
        assertTrue(box.mShopListWindow.isShowing());
        assertEquals("Shop " + t.name + "|Second " + t.name + "|", texts(box.mShopListWindow.getContentView()));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the drawer from the title's rider icon; returns its box. */
    private HomePageConfigurableDrawer openDrawer() throws Exception {
        return first(HomeActivityTest.openDrawer(home), HomePageConfigurableDrawer.class);
    }

    /** The guide Home raises for a new rider. */
    private Dialog guide() throws Exception {
        return Host.waitFor(() -> {
            DialogFragment f = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(GuideDialog.class.getName());
            return f == null ? null : f.getDialog();
        });
    }

    /** The dialog of this test's Home with the text (Homes of earlier tests still listen to the rider's info). */
    private Dialog dialogOfHome(String text) throws Exception {
        return Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (c != home && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
                if (c == home && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
            }
            return null;
        });
    }

    /** Lets the main thread's clock run on by that many seconds. */
    private static void later(int seconds) {
        Host.onMain(() -> { ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS); return null; });
    }
}
