package com.evrario.kfc.knight.home;

import static com.evrario.kfc.knight.home.HomeActivityTest.click;
import static com.evrario.kfc.knight.home.HomeActivityTest.next;
import static com.evrario.kfc.knight.home.HomeActivityTest.shown;
import static com.evrario.kfc.knight.home.HomeActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.global.ForceOtherActivity;
import com.evrario.kfc.knight.global.epdprv.EpidemicPreventionInfoReportActivity;
import com.evrario.kfc.knight.managers.SoundManager;
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity;
import com.evrario.kfc.knight.orderdetail.orderproblem.OrderCompensateActivity;
import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.evrario.kfc.knight.stub.backend.Store;
import com.evrario.kfc.knight.views.PromoteCardDialog;
import com.pelverix.android.common.polling.PollingHelper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The Home order card's own actions, and what the message poll and the duty scan raise on Home. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderCardTest {

    private static final BackendServer B = HostRunner.BACKEND;
    private final HomeActivityTest h = new HomeActivityTest();
    private HomeActivity home;

    /** A logged-in in-shop rider out of the shop with one picked-up order, shown as a card; returns the order. */
    private Store.Order fetchedOrder() throws Exception {
        Store.Order o = B.order(h.newRider(39.915, 116.404));
        o.order_status = "8010";
        o.total_price = "1234";
        o.recommend_entrance = 1;
        o.button_text = "Share the card";
        home = Host.logIn(h.name, "secret77");
        Host.waitFor(() -> shown(home.findViewById(R.id.ivIconCall)));
        return o;
    }

    private static void poll() {
        Host.onMain(() -> {
            PollingHelper.getInstance().notifyPolling(1002, "");
            return null;
        });
    }

    /** Scans the shop's on-duty code as a rider who must report health, then fills in and sends the report the scan opens. */
    private Activity reportOnScan(String temperature) throws Exception {
        ScanCodeActivity scanner = Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class).setup().get());
        Intent[] report = new Intent[1];
        HomeActivityTest.scan(scanner, () -> B.dutyQrCode(h.shop, 1), () -> report[0] != null || (report[0] = started(EpidemicPreventionInfoReportActivity.class)) != null);
        assertEquals(2, B.rider(h.rider).work_status);
        Activity form = Host.onMain(() -> Robolectric.buildActivity(EpidemicPreventionInfoReportActivity.class, report[0]).setup().get());
        Host.onMain(() -> {
            ((Spinner) form.findViewById(R.id.spinnerVaccination)).setSelection(2);
            ((Spinner) form.findViewById(R.id.spinnerNat)).setSelection(1);
            ((Spinner) form.findViewById(R.id.spinnerHealthCode)).setSelection(1);
            return form.findViewById(R.id.btnSelectNatDate).performClick();
        });
        Host.onMain(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick());
        Host.onMain(() -> {
            ((TextView) form.findViewById(R.id.txtTemperature)).setText(temperature);
            return form.findViewById(R.id.btnSubmit).performClick();
        });
        Host.onMain(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick());
        return form;
    }

    @Test
    public void onDutyByScanAsksForTheHealthReportAndTheConformingReportPutsTheRiderOnDuty() throws Exception {
        h.newRider(Double.NaN, 0);
        B.rider(h.rider).healthCheck = true;
        home = Host.logIn(h.name, "secret77");
        Activity form = reportOnScan("36.5");
        Host.waitFor(() -> B.rider(h.rider).work_status == 1);
        assertTrue(form.isFinishing());
        String working = home.getString(R.string.rider_working);
        Host.waitFor(() -> working.contentEquals(((TextView) home.findViewById(R.id.tvRiderWorkStatus)).getText()));
        // The date picked is the device's today, as the form shows it.
        String picked = String.format("%s%02d%02d", text(form, R.id.editYear), Integer.parseInt(text(form, R.id.editMonth)),
                Integer.parseInt(text(form, R.id.editDay)));
        assertEquals("{vaccination=2, latest_check=1, latest_check_date=" + picked + ", health_code=1, temperature=36.5}",
                B.rider(h.rider).healthToday.toString().replaceAll(", date=.*", "}"));
    }

    @Test
    public void aFeverReportKeepsTheRiderOffDutyAndTheNextScanTellsWhy() throws Exception {
        h.newRider(Double.NaN, 0);
        B.rider(h.rider).healthCheck = true;
        home = Host.logIn(h.name, "secret77");
        Activity form = reportOnScan("37.5");
        click(HomeActivityTest.dialogWith("因为您所填报信息不符合防疫要求，今日将无法上岗"), "知道了");
        assertTrue(form.isFinishing());
        assertEquals(0, B.rider(h.rider).healthToday.get("is_legal"));

        ScanCodeActivity again = Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class).setup().get());
        HomeActivityTest.scan(again, () -> B.dutyQrCode(h.shop, 1), () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && texts(d.getWindow().getDecorView()).contains("您的健康状况不符合上岗要求，请与管理组确认")));
        click(HomeActivityTest.dialogWith("您的健康状况不符合上岗要求"), "知道了");
        assertTrue(again.isFinishing());
        assertEquals(2, B.rider(h.rider).work_status);
    }

    @Test
    public void theCardsCallIconDialsTheConcealedNumberFromTheServer() throws Exception {
        Store.Order o = fetchedOrder();
        Host.onMain(() -> home.findViewById(R.id.ivIconCall).performClick());
        Intent dial = next(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertTrue(o.user_conceal_phone.startsWith("170"));
        assertEquals("tel:" + o.user_conceal_phone, dial.getDataString());
    }

    @Test
    public void theCardsPromoEntryShowsTheServersCardInfo() throws Exception {
        Store.Order o = fetchedOrder();
        click(home, "Share the card");
        Fragment dialog = Host.waitFor(() -> home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PromoteCardDialog && f.getView() != null).findFirst().orElse(null));
        assertTrue(texts(dialog.getView()).contains(o.order_num + " " + o.shop_name + " → " + o.user_address));
    }

    @Test
    public void theCardsProblemButtonOffersTheProblemsAndCompensationIsCappedAtTheOrderPrice() throws Exception {
        Store.Order o = fetchedOrder();
        Host.onMain(() -> home.findViewById(R.id.btnErrorOrder).performClick());
        RecyclerView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_bottom_select_recycler_view);
        View row = Host.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 1080, rows.getMeasuredHeight());
            return rows.getChildAt(1);
        });
        assertEquals("送单失败|线下赔付|订单补送|", texts(rows));
        Host.onMain(row::performClick);
        Intent intent = next(OrderCompensateActivity.class);
        assertEquals(o.order_id, intent.getStringExtra("OrderId"));
        Activity compensate = Host.onMain(() -> Robolectric.buildActivity(OrderCompensateActivity.class, intent).setup().get());
        assertEquals("赔付金额不超过 12.34元", ((TextView) compensate.findViewById(R.id.tv_money_input_error_warning)).getText().toString());
    }

    @Test
    public void anEnterpriseGroupWithAnOrderInTheCabinetBatchFetchesTheOthersFromItsCard() throws Exception {
        String[] orders = {h.newRider(39.915, 116.404), null};
        orders[1] = B.addOrder(h.rider, h.shop, "Li Lei", "8 North Road", "13900000008", 39.915, 116.404);
        B.rider(h.rider).work_type = 3;
        for (String id : orders) {
            Store.Order o = B.order(id);
            o.order_type = "1";
            o.enterprise_group = "G" + orders[0];
            o.enterprise_sub_group = "1";
            o.order_status = "7030";
        }
        Store.Order inCabinet = B.order(orders[1]);
        inCabinet.delivery_type = "10";
        inCabinet.cabinet_info = new LinkedHashMap<>(Map.of("cabinet_num", "C1", "cabinet_door", "3",
                "cabinet_qr_code", "cabinet://" + orders[1], "complete_flag", "1", "need_confirm_pick", "1", "user_phone_suffix", "0008"));
        home = Host.logIn(h.name, "secret77");
        View take = Host.waitFor(() -> shown(home.findViewById(R.id.btnTakeOrderInEnterThumbCard)));
        assertEquals("批量取餐", ((TextView) take).getText().toString());
        Host.onMain(take::performClick);
        click(HomeActivityTest.dialogWith("当前有1单被放入餐柜， 仅可批量取餐1单"), "确定");
        Host.waitFor(() -> "8010".equals(B.order(orders[0]).order_status));
        assertEquals("7030", inCabinet.order_status);
        Host.waitFor(() -> shown(home.findViewById(R.id.btnTakeOrderInEnterThumbCard)) == null); // the list has the change
    }

    @Test
    public void aForcedRestFromThePollShowsItsNoticeAndAcknowledgingShowsTheNewState() throws Exception {
        h.newRider(Double.NaN, 0);
        home = Host.logIn(h.name, "secret77");
        B.forceDuty(h.rider, 2014, null);
        poll();
        Activity notice = Host.onMain(() -> Robolectric.buildActivity(ForceOtherActivity.class, next(ForceOtherActivity.class)).setup().get());
        assertEquals("您已被设为小休|您被小休|我知道了|", texts(notice.getWindow().getDecorView()));
        click(notice, "我知道了");
        assertTrue(notice.isFinishing());
        String rest = home.getString(R.string.rider_littering);
        Host.waitFor(() -> rest.contentEquals(((TextView) home.findViewById(R.id.tvRiderWorkStatus)).getText()));
    }

    @Test
    public void aPollOfMoreThanAHundredMessagesIsStillHandled() throws Exception {
        h.newRider(Double.NaN, 0);
        home = Host.logIn(h.name, "secret77");
        for (int i = 0; i < 100; i++) B.notice(h.rider, 2011, "门店出餐延迟");
        B.notice(h.rider, 2016, "请尽快配送");
        poll();
        assertEquals("请尽快配送", next(ForceOtherActivity.class).getStringExtra("title"));
    }

    @Test
    public void thePollPlaysEachMessagesSoundInTurnAndTheLeaveShopNoticeShowsItsText() throws Exception {
        h.newRider(Double.NaN, 0);
        home = Host.logIn(h.name, "secret77");
        B.addOrder(h.rider, h.shop, "Li Lei", "9 South Road", "13900000008", 39.915, 116.404);
        B.notice(h.rider, 2011, "门店出餐延迟");
        B.notice(h.rider, 2012, "门店暂停营业");
        B.notice(h.rider, 2017, "请尽快离店配送");
        // Each raw sound is told by its place in the resource APK; the players record what they were given.
        List<DataSource> played = new ArrayList<>();
        Host.onMain(() -> {
            Field instance = SoundManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null); // a player left unfinished by an earlier test would hold the queue
            DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                played.add(source);
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            });
            return null;
        });
        poll();
        List<DataSource> expected = new ArrayList<>();
        for (int raw : new int[]{R.raw.new_order, R.raw.shop_delay, R.raw.shop_stop, R.raw.leave_shop_remind}) {
            expected.add(DataSource.toDataSource("raw@" + home.getResources().openRawResourceFd(raw).getStartOffset()));
        }
        for (int i = 0; i < 60 && Host.onMain(played::size) < expected.size(); i++) {
            Host.onMain(() -> { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); return null; });
        }
        assertEquals(expected, played);
        Intent leave = next(ForceOtherActivity.class);
        assertEquals(Arrays.asList("请尽快离店配送", "请尽快离店配送"),
                Arrays.asList(leave.getStringExtra("title"), leave.getCharSequenceExtra("content").toString()));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next started activity of that class, or null (others started meanwhile are passed over). */
    private static Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
