package com.evrario.kfc.knight.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.global.ForceOnDutyActivity;
import com.evrario.kfc.knight.global.trafficpermit.UploadTrafficPermitPreviewActivity;
import com.evrario.kfc.knight.home.view.card.ViewOrderCard;
import com.evrario.kfc.knight.home.view.dialog.DishBoarderQRcodeDialog;
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity;
import com.evrario.kfc.knight.mycenter.scancode.code.camera.CameraManager;
import com.evrario.kfc.knight.mycenter.scancode.code.encode.QREncode;
import com.evrario.kfc.knight.mycenter.setting.SettingActivity;
import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.evrario.kfc.knight.stub.backend.Store;
import com.pelverix.android.common.polling.PollingHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    private static final BackendServer B = HostRunner.BACKEND;
    static final double LAT = 39.9087, LNG = 116.3975;
    private static int n;
    String rider, shop, name;
    private HomeActivity home;

    /** A new in-shop (ZHUDIAN) rider of a new shop; an order for userLat/userLng unless that is NaN. */
    String newRider(double userLat, double userLng) {
        name = "home" + (++n) + "x" + System.nanoTime() % 100000;
        rider = B.addAccount(name, "139" + String.format("%08d", System.nanoTime() % 100000000), "secret77");
        shop = B.addShop("Shop " + name, "1 Main Street", "010-1234567", LAT, LNG);
        B.assignShop(rider, shop);
        return Double.isNaN(userLat) ? null : B.addOrder(rider, shop, "Han Meimei", "8 North Road", "13900000009", userLat, userLng);
    }

    @Test
    public void theRidersOrdersShowAsCards() throws Exception {
        newRider(39.915, 116.404);
        home = Host.logIn(name, "secret77");
        ViewOrderCard card = Host.waitFor(() -> first(home.findViewById(R.id.orderList), ViewOrderCard.class));
        assertTrue(texts(card).contains("Han Meimei|8 North Road"));
        assertEquals(1, find(home.findViewById(R.id.orderList), ViewOrderCard.class).size());
        assertTrue(texts(home.getWindow().getDecorView()).contains("共 1 单"));
    }

    @Test
    public void anOrderGoesThroughArrivePickupStartDeliveryAndComplete() throws Exception {
        String order = newRider(LAT, LNG);
        Host.deviceAt(LAT, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "确认到店");
        Host.waitFor(() -> textShown(home, "取餐"));
        assertEquals("7030", B.order(order).order_status);
        assertEquals(1, B.rider(rider).in_shop);

        click(home, "取餐");
        click(dialogWith("取货前请检查商品、核对备注与发票"), "确认");
        Host.waitFor(() -> textShown(home, "已取餐"));
        assertEquals("8010", B.order(order).order_status);

        Host.onMain(() -> home.findViewById(R.id.btnStartSendWrapper).performClick());
        View confirm = Host.waitFor(() -> B.rider(rider).in_shop == 0 ? shown(home.findViewById(R.id.btnConfirm)) : null);
        Host.onMain(confirm::performClick);
        click(ShadowDialog.getLatestDialog(), "确定");
        Host.waitFor(() -> find(home.findViewById(R.id.orderList), ViewOrderCard.class).isEmpty());
        assertEquals("9100", B.order(order).order_status);
        assertTrue(texts(home.getWindow().getDecorView()).contains("共 0 单"));
    }

    @Test
    public void arrivingFarFromTheShopAsksAgainAndTheConfirmedResendGoesThrough() throws Exception {
        String order = newRider(LAT, LNG);
        Host.deviceAt(LAT + 0.05, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "确认到店");
        Dialog again = dialogWith("较远");
        assertEquals("7020", B.order(order).order_status);
        click(again, "确认到店");
        Host.waitFor(() -> "7030".equals(B.order(order).order_status));
    }

    @Test
    public void completingFarFromTheCustomerAsksAgainAndTheConfirmedResendGoesThrough() throws Exception {
        String order = delivering(newRider(LAT + 0.05, LNG));
        Host.deviceAt(LAT, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "确认送达");
        click(dialogWith("是否完成送达"), "确定");
        Dialog again = dialogWith("您距离顾客较远，确认已送达吗？");
        assertEquals("8010", B.order(order).order_status);
        click(again, "确认送达");
        Host.waitFor(() -> "9100".equals(B.order(order).order_status) && find(home.findViewById(R.id.orderList), ViewOrderCard.class).isEmpty());
    }

    @Test
    public void aChildOfASplitBigOrderCompletesRightAfterTheWholeDeliveryIsConfirmed() throws Exception {
        Store.Order o = bigOrder(delivering(newRider(LAT, LNG)), "1", 0);
        Host.deviceAt(LAT, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "确认送达");
        click(dialogWith("确认全部送达"), "确认送达");
        Host.waitFor(() -> "9100".equals(o.order_status));
    }

    @Test
    public void theParentOfASplitBigOrderCollectsItsCashAndIsSentBackToTheShopToHandItIn() throws Exception {
        Store.Order o = bigOrder(delivering(newRider(LAT, LNG)), "0", 250000);
        Host.deviceAt(LAT, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "确认送达");
        click(dialogWith("确认全部送达"), "确认送达");
        click(dialogWith("是否完成送达和收款？"), "已送达并收款");
        click(dialogWith("大额订单现金 2500.00 元，请返回门店交款"), "知道了");
        Host.waitFor(() -> find(home.findViewById(R.id.orderList), ViewOrderCard.class).isEmpty());
        assertEquals("9100", o.order_status);
    }

    @Test
    public void pickingUpACabinetOrderShowsTheCabinetQrCode() throws Exception {
        String order = newRider(LAT, LNG);
        B.order(order).delivery_type = "10";
        B.order(order).order_status = "7030";
        B.rider(rider).in_shop = 1;
        Host.deviceAt(LAT, LNG);
        home = Host.logIn(name, "secret77");
        click(home, "取餐");
        click(dialogWith("取货前请检查商品、核对备注与发票"), "确认");
        DishBoarderQRcodeDialog qr = Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof DishBoarderQRcodeDialog && d.isShowing() ? (DishBoarderQRcodeDialog) d : null;
        });
        Store.Order o = B.order(order);
        assertEquals(o.cabinet_info.get("cabinet_num") + "" + o.cabinet_info.get("cabinet_door") + "号门",
                ((TextView) qr.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("7030", o.order_status);
    }

    @Test
    public void theRiderGoesOnDutyAndOffDutyWithTheShopsCode() throws Exception {
        newRider(Double.NaN, 0);
        home = Host.logIn(name, "secret77");
        click(home, "扫码上班");
        click(dialogWith("二维码"), "确定");
        Intent scanner = next(ScanCodeActivity.class);
        scan(Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class, scanner).setup().get()), () -> B.dutyQrCode(shop, 1),
                () -> B.rider(rider).work_status == 1);
        Host.waitFor(() -> "上班中".contentEquals(((TextView) home.findViewById(R.id.tvRiderWorkStatus)).getText()));

        scan(Host.onMain(() -> Robolectric.buildActivity(ScanCodeActivity.class).setup().get()), () -> B.dutyQrCode(shop, 2),
                () -> B.rider(rider).work_status == 2);
        Host.waitFor(() -> "已下班".contentEquals(((TextView) home.findViewById(R.id.tvRiderWorkStatus)).getText()));
    }

    @Test
    public void theTitleCallIconListsTheRidersShopsAndDialsOne() throws Exception {
        newRider(Double.NaN, 0);
        home = Host.logIn(name, "secret77");
        Host.onMain(() -> home.findViewById(R.id.iconCall).performClick());
        click(dialogWith("Shop " + name), "Shop " + name);
        assertEquals("tel:010-1234567", next(i -> Intent.ACTION_DIAL.equals(i.getAction())).getDataString());
    }

    @Test
    public void goingOnDutyWithoutATrafficPermitAsksForItsUpload() throws Exception {
        newRider(Double.NaN, 0);
        B.rider(rider).whiteListed = false;
        home = Host.logIn(name, "secret77");
        click(home, "扫码上班");
        click(dialogWith("上岗校验截图凭证"), "确认");
        Intent permit = next(UploadTrafficPermitPreviewActivity.class);

        // A refused upload keeps the screen open; the caller hears of it once, when the rider leaves.
        Host.cameraReady();
        ActivityController<UploadTrafficPermitPreviewActivity> preview =
                Host.onMain(() -> Robolectric.buildActivity(UploadTrafficPermitPreviewActivity.class, permit).setup());
        B.outage("/rider/importepassport", true);
        try {
            Host.onMain(() -> preview.get().findViewById(R.id.img_select).performClick());
            click(dialogWith("拍照"), "拍照");
            Host.takePicture(preview.get());
            Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));
        } finally {
            B.outage("/rider/importepassport", false);
        }
        assertFalse(ShadowToast.showedToast("请上传正确的上岗校验截图凭证"));
        Host.onMain(() -> preview.pause().stop().destroy());
        assertTrue(ShadowToast.showedToast("请上传正确的上岗校验截图凭证"));
    }

    @Test
    public void aForcedOnDutyMessageFromThePollOpensForceOnDutyAndAcceptingPutsTheRiderOnDuty() throws Exception {
        newRider(Double.NaN, 0);
        B.forceDuty(rider, 2013, shop);
        home = Host.logIn(name, "secret77");
        Host.onMain(() -> {
            PollingHelper.getInstance().notifyPolling(1002, "");
            return null;
        });
        Intent force = next(ForceOnDutyActivity.class);
        assertEquals(shop, force.getStringExtra("shopId"));
        Activity dialog = Host.onMain(() -> Robolectric.buildActivity(ForceOnDutyActivity.class, force).setup().get());
        click(dialog, "同意");
        Host.waitFor(() -> B.rider(rider).work_status == 1);
    }

    @Test
    public void aCancelFromThePollEmptiesTheListAndItsMessageIsMarkedRead() throws Exception {
        String order = newRider(39.915, 116.404);
        home = Host.logIn(name, "secret77");
        Host.waitFor(() -> first(home.findViewById(R.id.orderList), ViewOrderCard.class));
        B.cancelOrder(order);
        Host.onMain(() -> {
            PollingHelper.getInstance().notifyPolling(1002, "");
            return null;
        });
        Host.waitFor(() -> find(home.findViewById(R.id.orderList), ViewOrderCard.class).isEmpty());
        Host.onMain(() -> home.findViewById(R.id.rl_new_msg_tip).performClick());
        click(dialogWith("取消单 共 1 条"), "我知道了（共1条）");
        Host.waitFor(() -> B.rider(rider).confirms.isEmpty());
        Host.waitFor(() -> !home.findViewById(R.id.rl_new_msg_tip).isShown());
    }

    @Test
    public void theDrawerOpensAndAnOptionOpensItsScreen() throws Exception {
        newRider(Double.NaN, 0);
        home = Host.logIn(name, "secret77");
        View box = openDrawer(home);
        Host.waitFor(() -> "rank 1".contentEquals(((TextView) box.findViewById(R.id.tvLevel)).getText()));
        click(home, "设置");
        next(SettingActivity.class);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the drawer from the title's rider icon; returns its box. */
    static View openDrawer(HomeActivity home) throws Exception {
        Host.onMain(() -> home.findViewById(R.id.iconRider).performClick());
        DrawerLayout drawer = home.findViewById(R.id.baseDrawerLayout);
        View box = home.findViewById(R.id.baseBoxLayout);
        // Robolectric draws no frames: the drawer's slide advances as each frame's computeScroll would advance it.
        Host.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerVisible(box);
        });
        return box;
    }

    /** The order picked up and its rider out of the shop, on the way to the customer. */
    private String delivering(String order) {
        B.order(order).order_status = "8010";
        B.rider(rider).in_shop = 0;
        return order;
    }

    /** The order as one of two suborders of a big order (child "1" or the parent "0"), with the cash it collects. */
    static Store.Order bigOrder(String order, String child, int cash) {
        Store.Order o = B.order(order);
        o.is_big_order = 1;
        o.suborder_num = "2";
        o.is_childorder = child;
        o.cash_order_price = cash;
        return o;
    }

    /**
     * The scanner's camera sees the shop's QR code until done. Zxing's detector misses about one clean code in a hundred
     * (finder-like patterns in the data); when the scanner says it found none, the shop shows its next code (a second later).
     */
    public static void scan(ScanCodeActivity scanner, Callable<String> shopCode, Callable<Boolean> done) throws Exception {
        show(scanner, shopCode.call());
        try {
            for (int i = 0; i < 50 && !Host.onMain(done); i++) {
                if ("未发现二维码".equals(ShadowToast.getTextOfLatestToast())) {
                    ShadowToast.reset();
                    Thread.sleep(1100);
                    show(scanner, shopCode.call());
                }
                Host.onMain(() -> { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); return null; });
                Thread.sleep(200);
            }
            if (!Host.onMain(done)) {
                Dialog shown = ShadowDialog.getLatestDialog();
                throw new AssertionError("not scanned; toast " + ShadowToast.getTextOfLatestToast()
                        + ", dialog " + (shown == null ? null : texts(shown.getWindow().getDecorView())) + ", finishing " + scanner.isFinishing());
            }
        } finally {
            CameraManager.setImageFile(null);
        }
    }

    private static void show(Context context, String code) throws Exception {
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            new QREncode.Builder(context).setContents(code).setSize(360).setMargin(2).build().encodeAsBitmap()
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraManager.setImageFile(file.getPath());
    }

    /** The next activity started of that class (others started meanwhile are passed over). */
    static Intent next(Class<?> type) throws Exception {
        return next(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
    }

    static Intent next(Predicate<Intent> wanted) throws Exception {
        return Host.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (wanted.test(i)) return i;
            }
            return null;
        });
    }

    static void click(Object where, String text) throws Exception {
        TextView view = Host.waitFor(() -> {
            View root = where instanceof Activity ? ((Activity) where).getWindow().getDecorView() : ((Dialog) where).getWindow().getDecorView();
            for (TextView t : find(root, TextView.class)) if (text.contentEquals(t.getText())) return t;
            return null;
        });
        Host.onMain(() -> {
            View v = view;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        });
    }

    static Dialog dialogWith(String text) throws Exception {
        return Host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
            }
            return null;
        });
    }

    static boolean textShown(Activity a, String text) {
        for (TextView t : find(a.getWindow().getDecorView(), TextView.class)) if (text.contentEquals(t.getText())) return true;
        return false;
    }

    static View shown(View v) {
        return v != null && v.isShown() ? v : null;
    }

    static <T extends View> T first(View root, Class<T> type) {
        List<T> l = find(root, type);
        return l.isEmpty() ? null : l.get(0);
    }

    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    public static String texts(View v) {
        StringBuilder s = new StringBuilder();
        for (TextView t : find(v, TextView.class)) if (t.getText().length() > 0) s.append(t.getText()).append('|');
        return s.toString();
    }
}
