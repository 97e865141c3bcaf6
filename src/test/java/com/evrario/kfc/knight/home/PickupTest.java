package com.evrario.kfc.knight.home;

import static com.evrario.kfc.knight.home.HomeActivityTest.click;
import static com.evrario.kfc.knight.home.HomeActivityTest.dialogWith;
import static com.evrario.kfc.knight.home.HomeActivityTest.find;
import static com.evrario.kfc.knight.home.HomeActivityTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.view.card.ViewOrderThumbnailCard;
import com.evrario.kfc.knight.home.view.dialog.DishBoarderInfoFailedDialog;
import com.evrario.kfc.knight.home.view.dialog.DishBoarderQRcodeDialog;
import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelverix.android.common.polling.PollingHelper;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The pickup side of Home: the cabinet's QR code and its poll, the cabinet failure, the district rider's cards. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupTest {

    private static final BackendServer B = HostRunner.BACKEND;
    private static final double LAT = 39.9087, LNG = 116.3975;
    private static int n;
    private String name;
    private HomeActivity home;

    @Test
    public void theCabinetsQrCodeClosesWhenThePollHearsTheCabinetOpenedForIt() throws Exception {
        // Work type 2 is the in-shop rider. rider() also sets the name that the logIn below uses.
        String order = rider(2, 1)[0];
        // The status is set directly on the backend order, so Home loads the order already in this
        // state.
        B.order(order).order_status = "7030";
        // Both cabinet flags here are the reverse of the forced-pickup test below.
        B.putInCabinet(order, true, false);
        home = Host.logIn(name, "secret77");
        click(home, "开柜码");
        DishBoarderQRcodeDialog qr = Host.waitFor(() -> showing(DishBoarderQRcodeDialog.class));
        // The text read off the shown QR image must open the cabinet on the backend first. Only
        // then can the poll hear that it opened.
        assertTrue(B.openCabinet(decode(qr.findViewById(R.id.qrcodeIv))));
        Host.onMain(() -> {
            // The poll is driven by hand on the main thread. The dialog may close only after this
            // run.
            PollingHelper.getInstance().notifyPolling(2000, "");
            return null;
        });
        Host.waitFor(() -> !qr.isShowing() && textShown(home, "已取餐"));
    }

    @Test
    public void aCabinetWithoutItsInfoIsPickedUpByHandAsAForcedPickup() throws Exception {
        String order = rider(2, 1)[0];
        B.order(order).order_status = "7030";
        B.putInCabinet(order, false, true);
        home = Host.logIn(name, "secret77");
        click(home, "开柜码");
        Dialog failed = Host.waitFor(() -> showing(DishBoarderInfoFailedDialog.class));
        click(failed, "确认已取餐");
        // Checking the backend status shows the forced pickup was sent, not only drawn on screen.
        Host.waitFor(() -> "8010".equals(B.order(order).order_status) && textShown(home, "已取餐"));
    }

    @Test
    public void aDistrictRiderConfirmsArrivalOnTheCardWithAPhotoWhichPicksTheOrderUp() throws Exception {
        String order = rider(3, 1)[0];
        home = Host.logIn(name, "secret77");
        // The camera must be ready before the click, because confirming arrival goes through a
        // picture here.
        Host.cameraReady();
        click(home, "确认到店");
        Host.takePicture(home);
        Host.waitFor(() -> "8010".equals(B.order(order).order_status) && !textShown(home, "确认到店"));
        // Exactly one photo reaches the order, so a retried upload would fail this test.
        Host.waitFor(() -> B.order(order).photos.size() == 1);
    }

    @Test
    public void aDistrictRidersOrdersAtOneShopArriveTogetherAndEachThumbnailPicksItsOrderUp() throws Exception {
        String[] orders = rider(3, 2);
        home = Host.logIn(name, "secret77");
        click(home, "确认到店");
        // With two orders at one shop, arrival is confirmed through a dialog rather than a
        // picture.
        click(dialogWith("确认到店"), "确认");
        Host.waitFor(() -> "7030".equals(B.order(orders[0]).order_status) && "7030".equals(B.order(orders[1]).order_status));
        Host.waitFor(() -> find(home.findViewById(R.id.orderList), ViewOrderThumbnailCard.class).size() == 2 && textShown(home, "取餐"));
        click(home, "取餐");
        click(dialogWith("确认取餐"), "确认");
        Host.waitFor(() -> "8010".equals(B.order(orders[0]).order_status));
        // The click picks up only the first thumbnail's order. The other keeps its status.
        assertEquals("7030", B.order(orders[1]).order_status);
    }

    @Test
    public void aSplitBigOrderAsksToConfirmTheWholePickup() throws Exception {
        String order = rider(2, 1)[0];
        HomeActivityTest.bigOrder(order, "0", 0).order_status = "7030";
        home = Host.logIn(name, "secret77");
        click(home, "取餐");
        click(dialogWith("确认全部取餐"), "确认取餐");
        Host.waitFor(() -> "8010".equals(B.order(order).order_status) && textShown(home, "已取餐"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new rider of the work type (2 in-shop, in the shop; 3 district) with count orders at a new shop, the device there. */
    private String[] rider(int workType, int count) {
        // The static counter plus nanoTime keeps names unique across tests sharing one backend,
        // for example "pickup3x41207".
        name = "pickup" + (++n) + "x" + System.nanoTime() % 100000;
        // This gives an 11-character number: "137" plus nanoTime mod 10^8 zero-padded to 8 digits.
        // For example, 4521 gives "13700004521".
        String rider = B.addAccount(name, "137" + String.format("%08d", System.nanoTime() % 100000000), "secret77");
        String shop = B.addShop("Shop " + name, "2 Main Street", "010-7654321", LAT, LNG);
        B.assignShop(rider, shop);
        B.rider(rider).work_type = workType;
        // in_shop is 1 only for work type 2.
        B.rider(rider).in_shop = workType == 2 ? 1 : 0;
        String[] orders = new String[count];
        // Each order's customer is 0.01 degrees of latitude from the shop. Only the device is
        // placed at the shop itself.
        for (int i = 0; i < count; i++) orders[i] = B.addOrder(rider, shop, "Li Lei", "9 South Road", "13900000019", LAT + 0.01, LNG);
        Host.deviceAt(LAT, LNG);
        return orders;
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        // Returns the first shown dialog of the type that is still showing, or null while there is
        // none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    /** What a cabinet's reader reads off the QR code the view shows. */
    private static String decode(ImageView view) throws Exception {
        // This assumes the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The ARGB array is width*height long, row stride = width, as RGBLuminanceSource expects.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated, so no finder search
        // is needed.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The camera allowed, the shared storage mounted at the temporary folder (as OrderDetailTest has it). */
}
