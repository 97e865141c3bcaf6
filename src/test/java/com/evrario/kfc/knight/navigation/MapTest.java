package com.evrario.kfc.knight.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.HomeActivity;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * The rider stands about 2.7 km south-west of TARGET; the route test depends on that distance.
     */
    private static final double RIDER_LAT = 39.9050, RIDER_LNG = 116.3900;
    private static final LatLng TARGET = new LatLng(39.9350, 116.4280);

    /** The device's fix: the rider stands at RIDER_LAT/LNG. */
    private static void fix() {
        // Statics outlive a test in the sandbox: locating starts afresh, as in a new process.
        com.pelverix.android.location.full.queued.LocationManager.getInstance().stopLocate();
        // Both permissions are granted before the fix is set, so locating is allowed when the
        // screen asks.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(RIDER_LAT);
        fix.setLongitude(RIDER_LNG);
        // Stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The navigation screen to a customer, opened the way the order card's navigate icon does. */
    private static MapNavigationGaoDeActivity navigateTo(String uname, String phone) throws Exception {
        fix();
        HostRunner.BACKEND.addAccount(uname, phone, "pass1234");
        HomeActivity home = Host.logIn(uname, "pass1234");
        MapNavigationBean bean = new MapNavigationBean();
        bean.latitude = TARGET.latitude;
        bean.longitude = TARGET.longitude;
        bean.name = "Li Lei";
        bean.address = "8 North Road";
        bean.phone = "13900000021";
        bean.state = MapNavigationBean.STATE_SEND;
        Host.onMain(() -> {
            MapNavigationGaoDeActivity.Companion.startNavigation(home, bean);
            return null;
        });
        MapNavigationGaoDeActivity nav = open(MapNavigationGaoDeActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // it reads the rider's last fix 50 ms after it opens
        return nav;
    }

    /**
     * Waits for a recorded start of this class. Each poll takes one start and discards it if its
     * class differs.
     */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        Intent intent = Host.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
        });
        return Host.onMain(() -> Robolectric.buildActivity(type, intent).setup().get());
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.mMapView)).getMap();
    }

    /**
     * Tolerance of 1e-6 degrees, about 0.1 m, so a marker counts only at exactly these
     * coordinates.
     */
    private static boolean at(Marker marker, double lat, double lng) {
        return Math.abs(marker.getPosition().latitude - lat) < 1e-6 && Math.abs(marker.getPosition().longitude - lng) < 1e-6;
    }

    private static double metres(LatLng a, LatLng b) {
        float[] d = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
        // Geodesic distance in metres from the platform, the same measure used for the route sum.
        return d[0];
    }

    @Test
    public void mapModeShowsAMarkerPerOrderAndTheRidersOwn() throws Exception {
        String shopA = HostRunner.BACKEND.addShop("Map Shop A", "1 West Road", "010-5550001", 39.9100, 116.4000);
        String shopB = HostRunner.BACKEND.addShop("Map Shop B", "2 East Road", "010-5550002", 39.9200, 116.4200);
        String rider = HostRunner.BACKEND.addAccount("maprider", "13822220001", "pass1234");
        HostRunner.BACKEND.assignShop(rider, shopA);
        HostRunner.BACKEND.assignShop(rider, shopB);
        HostRunner.BACKEND.addOrder(rider, shopA, "Li Lei", "8 North Road", "13900000021", 39.9150, 116.4040);
        HostRunner.BACKEND.addOrder(rider, shopB, "Han Mei", "9 South Road", "13900000022", 39.9000, 116.4100);
        fix();
        HomeActivity home = Host.logIn("maprider", "pass1234");
        Host.onMain(() -> {
            MapModeActivity.Companion.startActivity(home);
            return null;
        });
        MapModeActivity mode = open(MapModeActivity.class);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the screen asks for the orders 200 ms after it opens
        // Three markers: the rider's own and one at each shop's coordinates, not at the
        // customers'.
        List<Marker> markers = Host.waitFor(() -> map(mode).getMapScreenMarkers().size() == 3 ? map(mode).getMapScreenMarkers() : null);
        assertEquals(1, markers.stream().filter(m -> at(m, RIDER_LAT, RIDER_LNG)).count());
        assertEquals(1, markers.stream().filter(m -> at(m, 39.9100, 116.4000)).count());
        assertEquals(1, markers.stream().filter(m -> at(m, 39.9200, 116.4200)).count());
        LatLng centre = map(mode).getCameraPosition().target;
        // The camera is framed strictly between the rider and the farther shop, so all markers are
        // in view.
        assertTrue(centre.latitude > RIDER_LAT && centre.latitude < 39.9200 && centre.longitude > RIDER_LNG && centre.longitude < 116.4200);
    }

    @Test
    public void navigationShowsTheRideRouteBetweenTheRiderAndTheTarget() throws Exception {
        MapNavigationGaoDeActivity nav = navigateTo("navrider", "13822220002");
        Polyline route = Host.waitFor(() -> map(nav).getPolylines().isEmpty() ? null : map(nav).getPolylines().get(0));
        List<LatLng> points = route.getPoints();
        LatLng rider = new LatLng(RIDER_LAT, RIDER_LNG);
        double length = 0;
        // The polyline length is summed segment by segment. Within 2 m of the straight-line
        // distance means the points run on the direct line.
        for (int i = 1; i < points.size(); i++) length += metres(points.get(i - 1), points.get(i));
        assertEquals(metres(rider, TARGET), length, 2.0);
        assertTrue(map(nav).getMapScreenMarkers().stream().anyMatch(m -> "起点".equals(m.getTitle()) && at(m, RIDER_LAT, RIDER_LNG)));
        assertTrue(map(nav).getMapScreenMarkers().stream().anyMatch(m -> "终点".equals(m.getTitle()) && at(m, TARGET.latitude, TARGET.longitude)));
        assertEquals("8 North Road", ((android.widget.TextView) nav.findViewById(R.id.mAddressText)).getText().toString());
    }

    @Test
    public void theTargetIsHandedToTheChosenMapAppOrTheRiderIsToldItIsMissing() throws Exception {
        MapNavigationGaoDeActivity nav = navigateTo("handoff", "13822220003");
        Host.onMain(() -> nav.findViewById(R.id.mNativeMapLayout).performClick());
        // The map choice opens as a popup window, not a dialog. Row 0 is the map app checked
        // below.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.popup_bottom_select_recycler_view);
        Host.onMain(() -> list.getChildAt(0).performClick());
        // Without the package installed, only a toast appears and nothing is started.
        assertEquals("您尚未安装高德地图，请先安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new android.content.pm.ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Registering the package with the shadow package manager is enough for the check to pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        Host.onMain(() -> list.getChildAt(0).performClick());
        Intent handOff = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handOff.getAction());
        assertEquals("androidamap", handOff.getData().getScheme());
        // The coordinates are passed as their Java string form, e.g. "39.935".
        assertEquals(String.valueOf(TARGET.latitude), handOff.getData().getQueryParameter("dlat"));
        assertEquals(String.valueOf(TARGET.longitude), handOff.getData().getQueryParameter("dlon"));
        assertEquals("8 North Road", handOff.getData().getQueryParameter("dname"));
    }

    @Test
    public void aTargetWithoutCoordinatesOpensNoMap() {
        MapNavigationBean bean = new MapNavigationBean();
        // Longitude is left at 0, so the target counts as having no coordinates. An application
        // context suffices because no screen opens.
        bean.latitude = 39.9;
        Host.onMain(() -> {
            MapNavigationGaoDeActivity.Companion.startNavigation(RuntimeEnvironment.getApplication(), bean);
            return null;
        });
        assertEquals("地址无法解析，请自行配送", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
