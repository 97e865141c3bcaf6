package com.evrario.kfc.knight.orderdetail;

import static com.evrario.kfc.knight.HostRunner.BACKEND;
import static com.evrario.kfc.knight.home.HomeActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.home.takephoto.db.OrderPhoto;
import com.evrario.kfc.knight.home.takephoto.db.OrderPhotoDataBase;
import com.evrario.kfc.knight.managers.BusMessageManager;
import com.evrario.kfc.knight.model.BussMsgType;
import com.evrario.kfc.knight.orderdetail.orderproblem.DeliveryFailActivity;
import com.evrario.kfc.knight.orderdetail.orderproblem.OrderCompensateActivity;
import com.evrario.kfc.knight.orderdetail.orderproblem.OrderSupplementActivity;
import com.evrario.kfc.knight.stub.backend.Store;
import com.pelverix.android.common.polling.PollingService;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderDetailTest {

    private static final String ARRIVED = "7030", FETCHED = "8010", DONE = "9100";

    private HomeActivity home;
    private String rider, shop;

    @Test
    public void aDetailShowsTheOrderArrivingChangesItsStatusAndLateDishesAreReported() throws Exception {
        String order = riderWithOrders("detail1", "13900000101", 1)[0];
        BACKEND.order(order).estimate_dishes_time = System.currentTimeMillis() / 1000 - 1300;
        OrderDetailActivity detail = openDetail(order);
        assertEquals("5 Customer St", ((TextView) detail.findViewById(R.id.tv_customer_address)).getText().toString());
        assertEquals("确认到店", ((TextView) detail.findViewById(R.id.btn_one)).getText().toString());

        Host.onMain(() -> detail.findViewById(R.id.ll_one_btn).performClick());
        Host.waitFor(() -> ARRIVED.equals(BACKEND.order(order).order_status));
        Host.waitFor(() -> "取餐".contentEquals(((TextView) detail.findViewById(R.id.btn_one)).getText()));

        // Arrived, with the dishes late past the shop's grace: the rider reports it once.
        View late = detail.findViewById(R.id.reportDishesLateBt);
        assertTrue(late.getVisibility() == View.VISIBLE && late.isEnabled());
        Host.onMain(late::performClick);
        confirmDialog();
        Host.waitFor(() -> BACKEND.order(order).rider_urge_time > 0 && !late.isEnabled());
    }

    @Test
    public void anEnterpriseGroupBatchPicksAroundItsCabinetOrderAndBatchCompletes() throws Exception {
        String[] orders = riderWithOrders("detail2", "13900000102", 3);
        for (String id : orders) {
            Store.Order o = BACKEND.order(id);
            o.order_type = "1";
            o.enterprise_group = "G" + orders[0];
            o.enterprise_sub_group = "1";
            o.order_status = ARRIVED;
        }
        BACKEND.putInCabinet(orders[2], true, false);
        Host.onMain(() -> {
            EnterpriseOrderDetailActivity.Companion.navigate(home, "G" + orders[0], "1", orders[0], String.join(",", orders));
            return null;
        });
        EnterpriseOrderDetailActivity group = started(EnterpriseOrderDetailActivity.class);
        TextView right = Host.waitFor(() -> titleAction(group, "批量取餐"));
        ArrayList<View> tabs = Host.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            group.getWindow().getDecorView().findViewsWithText(found, "企业送", View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(view -> view.getId() != R.id.tabTitleTv); // the order cards say 企业送 too
            return found.size() == orders.length ? found : null;
        });
        assertEquals(1, tabs.stream().filter(tab -> ((TextView) tab).getCurrentTextColor() == 0xFFD62F35).count()); // the chosen tab
        Host.onMain(right::performClick);
        confirmDialog();
        Host.waitFor(() -> FETCHED.equals(BACKEND.order(orders[0]).order_status) && FETCHED.equals(BACKEND.order(orders[1]).order_status));
        assertEquals(ARRIVED, BACKEND.order(orders[2]).order_status);

        // The group comes back with its three tabs (the third one's page not built yet); the cabinet order's tab shows its code.
        View pages = group.findViewById(R.id.fragmentsVp);
        Host.waitFor(() -> texts(pages).contains("确认送达"));
        assertEquals("待送达", ((TextView) group.findViewById(R.id.titleText)).getText().toString());
        assertEquals("企业送1|企业送2|企业送3|", texts(group.findViewById(R.id.tabRv)));
        Host.onMain(() -> { ((ViewPager) pages).setCurrentItem(2); return null; });
        Host.waitFor(() -> texts(pages).contains("开柜码"));
        assertEquals("待取餐", ((TextView) group.findViewById(R.id.titleText)).getText().toString());

        // The cabinet opens for its code; the page pulled down shows the whole group fetched.
        assertTrue(BACKEND.openCabinet((String) BACKEND.order(orders[2]).cabinet_info.get("cabinet_qr_code")));
        Host.onMain(() -> { BusMessageManager.Companion.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL); return null; });
        Host.waitFor(() -> titleAction(group, "批量送达"));
        Host.onMain(right::performClick);
        confirmDialog();
        Host.waitFor(() -> DONE.equals(BACKEND.order(orders[0]).order_status) && DONE.equals(BACKEND.order(orders[2]).order_status));
        Host.waitFor(group::isFinishing);
    }

    @Test
    public void eachProblemScreenRefusesAnEmptyReasonThenSendsItsReportAndClosesTheDetail() throws Exception {
        String[] orders = riderWithOrders("detail3", "13900000103", 3);
        for (String id : orders) BACKEND.order(id).order_status = FETCHED;
        BACKEND.order(orders[1]).total_price = "1234";

        OrderDetailActivity detail = openDetail(orders[0]);
        OrderSupplementActivity supplement = problemScreen(detail, 2, OrderSupplementActivity.class);
        EditText reason = supplement.findViewById(R.id.et_supplement_reason);
        View confirm = supplement.findViewById(R.id.tv_confirm);
        Host.onMain(() -> { reason.setText("x"); reason.setText(""); return null; });
        assertFalse(confirm.isEnabled());
        Host.onMain(() -> { reason.setText("少送一份薯条"); return confirm.performClick(); });
        Host.waitFor(() -> detail.isFinishing() && supplement.isFinishing());
        assertEquals("[supplementorder: 少送一份薯条]", BACKEND.order(orders[0]).reports.toString());

        OrderDetailActivity detail2 = openDetail(orders[1]);
        OrderCompensateActivity compensate = problemScreen(detail2, 1, OrderCompensateActivity.class);
        View confirm2 = compensate.findViewById(R.id.tv_confirm);
        Host.onMain(() -> { ((EditText) compensate.findViewById(R.id.et_compensate_money)).append("5"); return null; });
        assertFalse(confirm2.isEnabled());
        assertEquals("赔付金额不超过 12.34元", ((TextView) compensate.findViewById(R.id.tv_money_input_error_warning)).getText().toString());
        Host.onMain(() -> { ((EditText) compensate.findViewById(R.id.et_compensate_reason)).setText("餐洒了"); return confirm2.performClick(); });
        Host.waitFor(() -> detail2.isFinishing() && compensate.isFinishing());
        assertEquals("[compensatemoney: 餐洒了 money=500.0]", BACKEND.order(orders[1]).reports.toString());

        OrderDetailActivity detail3 = openDetail(orders[2]);
        DeliveryFailActivity fail = problemScreen(detail3, 0, DeliveryFailActivity.class);
        View confirm3 = fail.findViewById(R.id.tv_confirm);
        Host.onMain(() -> fail.findViewById(R.id.rb_other_reason).performClick());
        assertFalse(confirm3.isEnabled());
        assertEquals("请简单描述失败原因（最多50个字）", ((EditText) fail.findViewById(R.id.et_other_reason)).getHint().toString());
        Host.onMain(() -> ((LinearLayout) fail.findViewById(R.id.ll_radio_group)).getChildAt(1).performClick());
        assertTrue(confirm3.isEnabled());
        Host.onMain(confirm3::performClick);
        Host.waitFor(() -> detail3.isFinishing() && fail.isFinishing());
        assertEquals("[deliveryfailed: 顾客电话不通]", BACKEND.order(orders[2]).reports.toString());
        assertEquals("6000", BACKEND.order(orders[2]).order_status);
    }

    @Test
    public void aThirdDecimalTypedIntoTheCompensationIsDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompensateActivity.class)
                .putExtra("OrderId", "1").putExtra("OrderStatus", FETCHED).putExtra("OrderPrice", "2000.00");
        OrderCompensateActivity compensate = Host.onMain(() -> Robolectric.buildActivity(OrderCompensateActivity.class, intent).setup().get());
        EditText money = compensate.findViewById(R.id.et_compensate_money);
        for (char c : "1234.567".toCharArray()) Host.onMain(() -> { money.append(String.valueOf(c)); return null; });
        assertEquals("1234.56", money.getText().toString());
    }

    @Test
    public void aPickupPhotoIsKeptInTheDatabaseAndTheOneThatFailedIsSentAgainByThePoll() throws Exception {
        String order = riderWithOrders("detail4", "13900000104", 1)[0];
        BACKEND.order(order).order_status = ARRIVED;
        BACKEND.order(order).need_pickup_photo = 1;
        Host.cameraReady();
        String upload = "/rider/uploadpickupphoto";
        BACKEND.outage(upload, true);

        OrderDetailActivity detail = openDetail(order);
        Host.onMain(() -> detail.findViewById(R.id.ll_one_btn).performClick());
        confirmDialog();
        Host.takePicture(detail);
        Host.waitFor(() -> FETCHED.equals(BACKEND.order(order).order_status));
        List<OrderPhoto> kept = Host.waitFor(() -> {
            List<OrderPhoto> all = OrderPhotoDataBase.getInstance().getOrderPhotoDao(RuntimeEnvironment.getApplication()).getAll();
            return all.isEmpty() ? null : all;
        });
        assertEquals(order, kept.get(0).orderId);
        Host.waitFor(() -> BACKEND.outage(upload, true) > 0);
        BACKEND.outage(upload, false);
        assertTrue(BACKEND.order(order).photos.isEmpty());

        // A quarter of an hour later the poll fires and the system starts its service.
        ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
        Intent poll = Host.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getIntExtra("pollingID", -1) == 100556826) return next;
            }
            return null;
        });
        Host.onMain(() -> Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1).get());
        Host.waitFor(() -> BACKEND.order(order).photos.size() == 1);
        Host.waitFor(() -> OrderPhotoDataBase.getInstance().getOrderPhotoDao(RuntimeEnvironment.getApplication()).getAll().isEmpty());
        assertFalse(new File(kept.get(0).photoPath).exists());
    }

    /** A new rider serving a new shop, logged in, with n accepted orders. */
    private String[] riderWithOrders(String name, String phone, int n) throws Exception {
        rider = BACKEND.addAccount(name, phone, "secret99");
        shop = BACKEND.addShop(name + " shop", "1 Shop Rd", "02100000000", 31.2, 121.4);
        BACKEND.assignShop(rider, shop);
        String[] orders = new String[n];
        for (int i = 0; i < n; i++) orders[i] = BACKEND.addOrder(rider, shop, "Ann", "5 Customer St", "13700000001", 31.201, 121.401);
        Host.deviceAt(31.2, 121.4);
        home = Host.logIn(name, "secret99");
        return orders;
    }

    private OrderDetailActivity openDetail(String order) throws Exception {
        Host.onMain(() -> {
            OrderDetailActivity.Companion.navigate(home, order, null);
            return null;
        });
        OrderDetailActivity detail = started(OrderDetailActivity.class);
        Host.waitFor(() -> detail.findViewById(R.id.tv_customer_address) != null);
        return detail;
    }

    /** The detail's problem button, then the popup's row (0 delivery failed, 1 compensate, 2 supplement). */
    private <A extends Activity> A problemScreen(OrderDetailActivity detail, int row, Class<A> type) throws Exception {
        Host.onMain(() -> detail.findViewById(R.id.btn_left).performClick());
        RecyclerView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_bottom_select_recycler_view);
        View item = Host.waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rows.layout(0, 0, 1080, rows.getMeasuredHeight());
            return rows.getChildAt(row);
        });
        Host.onMain(item::performClick);
        return started(type);
    }

    private <A extends Activity> A started(Class<A> type) throws Exception {
        Intent intent = Host.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
            }
            return null;
        });
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    private static TextView titleAction(Activity activity, String text) {
        TextView right = activity.findViewById(R.id.rightText);
        return right.getVisibility() == View.VISIBLE && text.contentEquals(right.getText()) ? right : null;
    }

    private static void confirmDialog() throws Exception {
        View ok = Host.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.ok) : null;
        });
        Host.onMain(ok::performClick);
    }
}
