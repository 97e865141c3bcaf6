package com.evrario.kfc.knight.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.mycenter.setting.SettingActivity;
import com.evrario.kfc.knight.register.model.BaseInfoZoneModel;
import com.evrario.kfc.knight.register.view.InfoInputView;
import com.evrario.kfc.knight.stub.backend.Store;
import com.evrario.kfc.knight.widget.pickerview.assist.WheelView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rider profile after registration: CompleteInfo's three steps, the audit state page and MyInfo. */
@RunWith(HostRunner.class)
public class CompleteInfoTest {

    @Test
    public void homeSendsANewRiderThroughTheThreeStepsToTheAudit() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("info1", "13800000141", "secret141");
        HostRunner.BACKEND.rider(rider).check_status = 1;
        HostRunner.BACKEND.addZone("Info City", "Info Supplier", "Info Station");
        Host.logIn("info1", "secret141");
        CompleteInfoActivity info = open(CompleteInfoActivity.class);
        CompleteBaseInfoFragment base = (CompleteBaseInfoFragment) info.getSupportFragmentManager().getFragments().get(0);
        Host.waitFor(() -> !base.getCityList().isEmpty());

        click(info, R.id.riderTypeView);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvOk);
        click(info, R.id.cityView);
        Host.onMain(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Info City").performClick());
        click(info, R.id.btnNext);
        click(info, R.id.degreeView);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvOk);
        click(info, R.id.experienceView);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvOk);
        Host.onMain(() -> {
            ((EditText) info.findViewById(R.id.nativePlaceView).findViewById(R.id.contentTv)).setText("Hebei");
            ((EditText) info.findViewById(R.id.plateView).findViewById(R.id.contentTv)).setText("E-123");
            return info.findViewById(R.id.commitBtn).performClick();
        });
        assertEquals("Info Station", ((TextView) info.findViewById(R.id.stationTv)).getText().toString());
        click(info, R.id.btnCommit);

        Host.waitFor(() -> next(HomeActivity.class));
        Store.Rider record = HostRunner.BACKEND.rider(rider);
        assertEquals(2, record.check_status);
        assertEquals(300, record.rider_work_type);
        assertEquals("Info Supplier", record.orgInfo.get("supplierName"));
        assertEquals("初中", record.orgInfo.get("degree"));
        assertEquals("Hebei", record.orgInfo.get("nativePlace"));
    }

    @Test
    public void theStatePageHoldsTheRiderUntilTheAuditPassesAndLeadsToMyInfoTheFixAndSetting() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("state1", "13800000151", "secret151");
        HostRunner.BACKEND.rider(rider).check_status = 2;
        HostRunner.BACKEND.rider(rider).orgInfo.put("cityName", "State City");
        Host.logIn("state1", "secret151");
        CompleteInfoStateActivity state = open(CompleteInfoStateActivity.class);
        assertEquals(View.VISIBLE, state.findViewById(R.id.auditingCl).getVisibility());
        Host.onMain(() -> {
            state.onBackPressed();
            return null;
        });
        assertFalse(state.isFinishing());
        click(state, R.id.bottomBtn);
        MyInfoActivity myInfo = open(MyInfoActivity.class);
        Host.waitFor(() -> {
            TextView city = myInfo.findViewById(R.id.cityTv);
            return city != null && city.getText().toString().equals("State City");
        });

        HostRunner.BACKEND.auditRider(rider, false, "photo unclear");
        CompleteInfoStateActivity failed = Host.onMain(() -> Robolectric.buildActivity(CompleteInfoStateActivity.class).setup().get());
        Host.waitFor(() -> ((TextView) failed.findViewById(R.id.auditFailReasonTv)).getText().toString().equals("photo unclear"));
        click(failed, R.id.bottomBtn);
        CompleteInfoActivity fix = open(CompleteInfoActivity.class);
        Host.waitFor(() -> "State City".equals(String.valueOf(((InfoInputView) fix.findViewById(R.id.cityView)).getContentText())));
        View settings = failed.findViewById(R.id.rightText);
        Host.waitFor(() -> settings.isShown() && settings.getWidth() > 0);
        Host.onMain(settings::performClick);
        Host.waitFor(() -> next(SettingActivity.class));

        HostRunner.BACKEND.auditRider(rider, true, "");
        CompleteInfoStateActivity passed = Host.onMain(() -> Robolectric.buildActivity(CompleteInfoStateActivity.class).setup().get());
        Host.waitFor(passed::isFinishing);
    }

    @Test
    public void aFullTimeRiderPicksACityWithNoSupplier() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("info2", "13800000142", "secret142");
        HostRunner.BACKEND.rider(rider).check_status = 1;
        HostRunner.BACKEND.addZone("Some City", "Some Supplier", "Some Station");
        Host.logIn("info2", "secret142");
        CompleteInfoActivity info = open(CompleteInfoActivity.class);
        CompleteBaseInfoFragment base = (CompleteBaseInfoFragment) info.getSupportFragmentManager().getFragments().get(0);
        Host.waitFor(() -> !base.getCityList().isEmpty());
        Host.onMain(() -> base.getCityList().add(new BaseInfoZoneModel(new ArrayList<>(), 0, "Bare City")));

        click(info, R.id.riderTypeView);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.onMain(() -> {
            ((WheelView) picker.findViewById(R.id.wv_one)).setCurrentItem(1);
            return picker.findViewById(R.id.tvOk).performClick();
        });
        click(info, R.id.cityView);
        Host.onMain(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bare City").performClick());
        assertEquals("Bare City", String.valueOf(((InfoInputView) info.findViewById(R.id.cityView)).getContentText()));
        assertTrue(base.getSupplierList().isEmpty());
    }

    @Test
    public void myInfoShowsTheAnswerThatCameWhileItWasStopped() throws Exception {
        String rider = HostRunner.BACKEND.addAccount("state2", "13800000152", "secret152");
        HostRunner.BACKEND.rider(rider).check_status = 2;
        HostRunner.BACKEND.rider(rider).orgInfo.put("cityName", "Stopped City");
        Host.logIn("state2", "secret152");
        ActivityController<MyInfoActivity> page = Host.onMain(() ->
                Robolectric.buildActivity(MyInfoActivity.class).setup().pause().saveInstanceState(new Bundle()).stop());
        Host.waitFor(() -> page.get().getSupportFragmentManager().findFragmentById(R.id.contentFl));
        Host.onMain(() -> page.restart().resume());
        assertEquals("Stopped City", ((TextView) page.get().findViewById(R.id.cityTv)).getText().toString());
    }

    private static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = Host.waitFor(() -> next(type));
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    /** The next started activity of that type, passing over the others. */
    private static Intent next(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        Host.onMain(() -> root.findViewById(id).performClick());
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
