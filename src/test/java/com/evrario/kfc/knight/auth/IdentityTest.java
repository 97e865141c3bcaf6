package com.evrario.kfc.knight.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.TextView;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.auth.model.AuthParamsModel;
import com.evrario.kfc.knight.auth.utils.FaceManager;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.stub.backend.Store;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Identity checks against BACKEND: ID card photos, the face guide, liveness, the auth info and the
 * result page's retry wait. Each test logs in its own account, so the records it changes stay its
 * own.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityTest {

    /**
     * This is the registered ID number that recognised and submitted numbers are compared against.
     */
    private static final String ID = "11010519900307123X";

    private Store.Rider rider;
    private String riderId;

    /**
     * Registers an account with a full ID record and keeps its Store.Rider, then logs in. Tests
     * change rider after login, and the server calls that follow see the change.
     */
    private HomeActivity logIn(String uname, String phone) throws Exception {
        riderId = HostRunner.BACKEND.addAccount(uname, phone, "pass1234");
        rider = HostRunner.BACKEND.rider(riderId);
        rider.chinesename = "张三";
        rider.idcredit = ID;
        rider.idAuthority = "北京市公安局";
        rider.idSignDate = "20150101";
        rider.idExpiryDate = "20350101";
        return Host.logIn(uname, "pass1234");
    }

    /**
     * Consumes the next started activity. Each call pops one.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Skips started screens of other types until one of type appears, then builds it from that
     * intent.
     */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = Host.waitFor(() -> {
            Intent i = next();
            return i != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * Writes a uniform 320 x 200 JPEG at quality 90 into the app's cache dir.
     */
    private static File image(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 120));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps a side of the card, lets the camera take the given image and hands its result back. */
    private static void photograph(ActivityIdCard card, int side, File image) {
        CameraActivity.setImage(image);
        Host.onMain(() -> {
            card.findViewById(side).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(card).getNextStartedActivityForResult();
            // The camera screen is only created, and its result code and intent are read right
            // after.
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, asked.intent).create().get();
            shadowOf(card).receiveResult(asked.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            return null;
        });
    }

    @Test
    public void idCardPhotosAreRecognisedCheckedAndOpenTheFaceGuide() throws Exception {
        HomeActivity home = logIn("idcard1", "13811110001");
        // The file count is taken first, so the check counts only this test's uploads and not
        // those of earlier tests.
        int files = HostRunner.BACKEND.uploadedFiles().size();
        Host.onMain(() -> {
            ActivityIdCard.Companion.startActivity(home, ok -> Unit.INSTANCE);
            return null;
        });
        ActivityIdCard card = open(ActivityIdCard.class);
        TextView nextTv = card.findViewById(R.id.nextTv);

        photograph(card, R.id.frontCl, image("front.jpg"));
        Host.waitFor(() -> ID.equals(((TextView) card.findViewById(R.id.numberTv)).getText().toString()));
        assertEquals("张三", ((TextView) card.findViewById(R.id.nameTv)).getText().toString());
        // Next stays disabled while only the front side is taken.
        assertFalse(nextTv.isEnabled());
        photograph(card, R.id.backCl, image("back.jpg"));
        Host.waitFor(nextTv::isEnabled);
        // One upload per side of the card.
        assertEquals(files + 2, HostRunner.BACKEND.uploadedFiles().size());

        Host.onMain(nextTv::performClick);
        FaceIdentifyGuideActivity guide = open(FaceIdentifyGuideActivity.class);
        AuthParamsModel model = (AuthParamsModel) guide.getIntent().getSerializableExtra("authParamsModel");
        assertEquals(ID, model.getIdCredit());
        assertEquals("北京市公安局", model.getCa());
        // The sign date and expiry date are joined with a hyphen.
        assertEquals("20150101-20350101", model.getValidityDate());
        assertEquals(guide.getString(R.string.second_face_identify), ((TextView) guide.findViewById(R.id.firstTitleTv)).getText().toString());
    }

    @Test
    public void anIdNumberOtherThanTheRegisteredOneIsRefusedWithTheServersMessage() throws Exception {
        HomeActivity home = logIn("idcard2", "13811110002");
        Host.onMain(() -> {
            ActivityIdCard.Companion.startActivity(home, ok -> Unit.INSTANCE);
            return null;
        });
        ActivityIdCard card = open(ActivityIdCard.class);
        photograph(card, R.id.frontCl, image("front.jpg"));
        photograph(card, R.id.backCl, image("back.jpg"));
        TextView nextTv = card.findViewById(R.id.nextTv);
        Host.waitFor(nextTv::isEnabled);
        // Earlier starts are cleared, so the assertNull below only sees starts caused by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.onMain(() -> {
            ((TextView) card.findViewById(R.id.numberTv)).setText("110105199003071234");
            return nextTv.performClick();
        });
        // The refusal is the server's message in a toast, and no screen opens.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("身份证号与登记信息不一致"));
        assertNull(next());
    }

    @Test
    public void faceGuideInOnDutyModeStopsAtTheSdkThatDidNotInitialise() throws Exception {
        HomeActivity home = logIn("faceguide", "13811110003");
        Host.onMain(() -> {
            FaceIdentifyGuideActivity.Companion.startActivity(home, null, ok -> Unit.INSTANCE);
            return null;
        });
        FaceIdentifyGuideActivity guide = open(FaceIdentifyGuideActivity.class);
        TextView start = guide.findViewById(R.id.startTv);
        assertEquals(guide.getString(R.string.face_identify), ((TextView) guide.findViewById(R.id.firstTitleTv)).getText().toString());
        Host.onMain(() -> {
            ((CheckBox) guide.findViewById(R.id.cb_agreement)).setChecked(true);
            return start.performClick();
        });
        // Start stays enabled after the failed initialisation, and no screen opens.
        assertTrue(start.isEnabled());
        assertEquals("人脸识别初始化失败", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    /** Behind the licence check: the liveness screen the guide would open once the SDK had initialised, given a face. */
    private static FaceLivenessExpActivity capture(Activity from, AuthParamsModel model, AtomicReference<Boolean> result) throws Exception {
        Host.onMain(() -> {
            FaceLivenessExpActivity.Companion.startActivity(from, model, ok -> {
                result.set(ok);
                return Unit.INSTANCE;
            });
            return null;
        });
        FaceLivenessExpActivity liveness = open(FaceLivenessExpActivity.class);
        // A uniform 120 x 160 bitmap is handed straight to onFrame as the captured face.
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(230, 190, 160));
        Host.onMain(() -> {
            liveness.onFrame(face);
            return null;
        });
        return liveness;
    }

    @Test
    public void aFaceCheckForAnotherIdentityShowsTheServersTipAndFailsOnItsTap() throws Exception {
        HomeActivity home = logIn("livemismatch", "13811110008");
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The name and ID number here differ from the registered ones.
        capture(home, new AuthParamsModel(riderId, null, "王五", "110105199003071234", null, null, null, null), result);
        Dialog tip = Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(com.pelverix.android.common.ui.R.id.content) != null ? d : null;
        });
        assertEquals("身份信息与登记信息不一致", ((TextView) tip.findViewById(com.pelverix.android.common.ui.R.id.content)).getText().toString());
        // There is no result while the tip shows. Its OK then reports false.
        assertNull(result.get());
        Host.onMain(() -> tip.findViewById(com.pelverix.android.common.ui.R.id.ok).performClick());
        assertFalse(result.get());
    }

    @Test
    public void livenessCaptureIsComparedByTheServer() throws Exception {
        HomeActivity home = logIn("liveness", "13811110004");
        // Set after login so a face check is due. A passed comparison clears it on the server.
        rider.needFaceCheck = true;
        AtomicReference<Boolean> result = new AtomicReference<>();
        FaceLivenessExpActivity liveness = capture(home, new AuthParamsModel(riderId, null, "张三", ID, null, null, null, null), result);
        assertTrue(Host.waitFor(result::get));
        assertTrue(liveness.isFinishing());
        assertFalse(rider.needFaceCheck);
    }

    @Test
    public void aDueFaceCheckBeforeRealNameVerificationShowsTheServersTip() throws Exception {
        HomeActivity home = logIn("needface", "13811110005");
        rider.needFaceCheck = true;
        // The server's tip is expected to replace the face check here, and confirming it finishes
        // HomeActivity.
        rider.authentication_status = 2;
        Host.onMain(() -> {
            FaceManager.Companion.requestNeedFaceCheck(riderId, home, true, due -> Unit.INSTANCE);
            return null;
        });
        Dialog tip = Host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(com.pelverix.android.common.ui.R.id.content) != null ? d : null;
        });
        assertEquals("请先完成实名认证后再上岗", ((TextView) tip.findViewById(com.pelverix.android.common.ui.R.id.content)).getText().toString());
        Host.onMain(() -> tip.findViewById(com.pelverix.android.common.ui.R.id.ok).performClick());
        assertTrue(home.isFinishing());
    }

    @Test
    public void authInfoShowsTheIdentityTheServerHolds() throws Exception {
        HomeActivity home = logIn("authinfo", "13811110006");
        // Changed after login, so the screen must show what the server holds when it opens.
        rider.chinesename = "李四";
        rider.age = 31;
        // sex 2 must come out as the genderTv text asserted below.
        rider.sex = 2;
        Host.onMain(() -> {
            AuthInfoActivity.Companion.startActivity(home);
            return null;
        });
        AuthInfoActivity info = open(AuthInfoActivity.class);
        Host.waitFor(() -> "李四".equals(((TextView) info.findViewById(R.id.nameTv)).getText().toString()));
        assertEquals(ID, ((TextView) info.findViewById(R.id.cardNumTv)).getText().toString());
        assertEquals("31", ((TextView) info.findViewById(R.id.ageTv)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.genderTv)).getText().toString());
    }

    @Test
    public void resultPageFinishesToHomeAndAFailureRetryWithinThreeMinutesIsRefused() throws Exception {
        HomeActivity home = logIn("result", "13811110007");
        Host.onMain(() -> {
            FaceIdentifyResultActivity.Companion.startActivity(home, true);
            return null;
        });
        FaceIdentifyResultActivity success = open(FaceIdentifyResultActivity.class);
        Host.onMain(() -> success.findViewById(R.id.ensureTv).performClick());
        assertTrue(success.isFinishing());
        // Confirming success asks for HomeActivity.
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        // What the guide keeps when a verification is submitted: its time, 45 s ago.
        RuntimeEnvironment.getApplication().getSharedPreferences("KFC_KNIGHT", 0).edit()
                .putLong("authTime_" + riderId, System.currentTimeMillis() - 45000).commit();
        Host.onMain(() -> {
            FaceIdentifyResultActivity.Companion.startActivity(home, false);
            return null;
        });
        FaceIdentifyResultActivity failure = open(FaceIdentifyResultActivity.class);
        Host.onMain(() -> failure.findViewById(R.id.ensureTv).performClick());
        // 45 s into a three-minute wait leaves 135 s. The pattern allows 100 to 139, so a slow run
        // still passes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请1[0-3][0-9]秒后重新提交认证"));
        assertNull(next());
    }
}
