package com.evrario.kfc.knight.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import cn.jpush.android.api.JPushInterface;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.CrashReportSchedulerService;
import com.evrario.kfc.knight.CrashReportService;
import com.evrario.kfc.knight.KfcCoreService;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.login.LoginActivity;
import com.evrario.kfc.knight.login.SplashActivity;
import com.evrario.kfc.knight.mycenter.message.MessageDetailActivity;
import com.evrario.kfc.knight.stub.backend.Store;
import com.evrario.kfc.knight.track.db.X23ContinuousLocation;
import com.evrario.kfc.knight.track.db.X23ContinuousLocationDao;
import com.evrario.kfc.knight.track.db.X23DataBase;
import com.pelverix.android.common.crash.handler.CrashHandler;
import com.pelverix.android.common.crash.handler.NeverCrash;
import com.pelverix.android.common.polling.PollingService;
import com.pelverix.android.common.shadow.JobSchedulerService;
import com.pelverix.android.common.upgrade.foregroundservice.DownloadApkService;
import com.pelverix.android.common.upgrade.ui.dialog.UpgradeActivity;
import com.pelverix.android.pass.restfull.core.utils.EncryptUtil;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(HostRunner.class)
public class BackgroundTest {

    /**
     * Path of the tracking switch config that the backend serves. The test class sets it before
     * any test runs and resets it afterwards.
     */
    private static final String X23_CONF = "/ruleConfig/jsonFile/d3DataCollection.json";
    /**
     * %1$s is used twice, so one argument sets both switches. For example,
     * String.format(X23_SWITCHES, true) gives mainSwitch and apiSwitch both with value true, and
     * empty black and white lists.
     */
    private static final String X23_SWITCHES = "{\"s\":{\"mainSwitch\":{\"value\":%1$s},\"apiSwitch\":{\"value\":%1$s}},"
            + "\"f\":{\"blackList\":[]},\"api\":{\"whiteList\":[],\"blackList\":[]}}";

    /**
     * Polling id that ticks() reports when the message poll comes due.
     */
    private static final int MESSAGE_POLL = 1002;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Tracking's remote switch is read when the app starts (and kept 15 minutes): on for these apps, off after. */
    @BeforeClass
    public static void switchTrackingOn() {
        HostRunner.BACKEND.setConfig(X23_CONF, String.format(X23_SWITCHES, true));
    }

    @AfterClass
    public static void switchTrackingOff() {
        // Puts the switch back off, so apps started by later test classes read tracking as off.
        HostRunner.BACKEND.setConfig(X23_CONF, String.format(X23_SWITCHES, false));
    }

    @Test
    public void theKeepAliveServiceRunsInTheForegroundAndItsJobStartsItAgain() throws Exception {
        // next() takes every started-service intent off the queue and keeps only the first
        // KfcCoreService one. Starts of other services queued meanwhile are dropped.
        Intent start = next(KfcCoreService.class);
        Service core = Host.onMain(() -> Robolectric.buildService(KfcCoreService.class, start).create().startCommand(0, 1).get());
        Notification shown = shadowOf(core).getLastForegroundNotification();
        assertEquals("骑手助手为您服务", shown.extras.getString(Notification.EXTRA_TITLE));
        // Job id 1 is read here and in the watchdog test. In each test it holds the job that the
        // service built in that test scheduled.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());

        // Only the effect is checked: running the job once must start KfcCoreService again, which
        // the next line asserts.
        Host.onMain(() -> Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null));
        assertNotNull(next(KfcCoreService.class));
    }

    @Test
    public void theMessagePollAsksTheServerEveryThirtySeconds() throws Exception {
        List<String> calls = logIn("bg_poll", "13900000101");
        // Main-looper time adds up across ticks() calls. After 29 s no message poll has come due,
        // and the 30th second brings it.
        assertFalse(ticks(29).contains(MESSAGE_POLL));
        assertTrue(ticks(1).contains(MESSAGE_POLL));
        // The request reaches the backend after the tick returns, so the count is awaited rather
        // than asserted.
        Host.waitFor(() -> count(calls, "/rider/hasnewmsg") == 1);
        assertTrue(ticks(30).contains(MESSAGE_POLL));
        Host.waitFor(() -> count(calls, "/rider/hasnewmsg") == 2);
    }

    @Test
    public void theDiversionFromThePollGoesOutOnTheNextRequests() throws Exception {
        String id = HostRunner.BACKEND.addAccount("bg_divide", "13900000102", "secret12");
        Store.Rider rider = HostRunner.BACKEND.rider(id);
        rider.divideKey = "zone";
        rider.divideValue = "b7";
        Host.logIn("bg_divide", "secret12");
        // Sixty seconds let the poll that fetches the divide value come due before the next poll
        // is expected to carry it.
        ticks(60);
        Host.waitFor(() -> rider.calls.contains("/rider/getdividevalue"));
        ticks(30);
        // Backend call entries read "path key=value". This one proves that the message poll sent
        // the divide pair it had received.
        Host.waitFor(() -> rider.calls.contains("/rider/hasnewmsg zone=b7"));
    }

    @Test
    public void homeBindsThisDevicesPushIdAndATappedMessageNotificationOpensTheMessage() throws Exception {
        String id = HostRunner.BACKEND.addAccount("bg_push", "13900000103", "secret13");
        Host.logIn("bg_push", "secret13");
        Store.Rider rider = HostRunner.BACKEND.rider(id);
        // The push id is bound after login, so the test waits until the backend holds this
        // device's registration id.
        Host.waitFor(() -> JPushInterface.getRegistrationID(app).equals(rider.pushRegistrationId));
        long messageId = HostRunner.BACKEND.addMessage(id, "Rain", "ops", "<p>slow down</p>");
        Store.Message message = rider.messages.get(rider.messages.size() - 1);

        // Broadcast shaped like a tapped push notification. Its extra carries both message ids as
        // JSON, and the detail screen must get each back as a string.
        Intent tap = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"4001\",\"id\":" + messageId + ",\"message_id\":" + message.message_id + "}");
        Host.onMain(() -> { app.sendBroadcast(tap); return null; });
        Intent opened = Host.waitFor(() -> nextActivity(MessageDetailActivity.class));
        assertEquals(String.valueOf(messageId), opened.getStringExtra("id"));
        assertEquals(String.valueOf(message.message_id), opened.getStringExtra("message_id"));
    }

    @Test
    public void aMainThreadCrashIsCaughtWrittenToItsFileAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String marker = "crash-" + UUID.randomUUID();
        Handler main = new Handler(Looper.getMainLooper());
        // Robolectric's Looper.loop() keeps a main-thread exception in (a device's lets it out to NeverCrash),
        // so the test hands the crash, on the main thread, to the handler NeverCrash was given.
        Field instance = NeverCrash.class.getDeclaredField("mInstance");
        Field handler = NeverCrash.class.getDeclaredField("mCrashHandler");
        instance.setAccessible(true);
        handler.setAccessible(true);
        // mInstance is static, so it is read with a null target. The handler is taken from that
        // single instance.
        CrashHandler crashHandler = (CrashHandler) handler.get(instance.get(null));
        main.post(() -> crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException(marker)));
        Store.StoredFile log = null;
        // Polls up to 50 × 200 ms = 10 s for the upload whose body holds this test's unique
        // marker.
        for (int i = 0; i < 50 && log == null; i++, Thread.sleep(200)) {
            log = uploaded("RIDER-CRASH-", marker);
        }
        assertTrue(log.name.endsWith(".LOG"));
        assertTrue(new String(log.bytes, StandardCharsets.UTF_8).contains("RIDER_ID="));
        // A task posted after the crash must still run within 10 s, which shows the main looper
        // kept looping.
        CountDownLatch stillLooping = new CountDownLatch(1);
        main.post(stillLooping::countDown);
        assertTrue(stillLooping.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theWatchdogThatSplashStartsUploadsACrashLogWhenTheAppsProcessIsGoneAndEmptiesItsLogFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Folder the watchdog is expected to empty. The file planted there lacks the text the
        // upload search below looks for.
        File logs = new File(app.getApplicationInfo().dataDir, "CrashReportService/crash_logs");
        File left = new File(logs, "RIDER-CRASH-" + UUID.randomUUID() + ".LOG");
        logs.mkdirs();
        Files.write(left.toPath(), "left from an earlier run".getBytes(StandardCharsets.UTF_8));
        // The pid set while Splash starts the watchdog is the one its intent must carry, as
        // checked below.
        ShadowProcess.setPid(4100);
        Host.onMain(() -> Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent watch = next(CrashReportService.class);
        assertEquals(4100, watch.getIntExtra("pid", -1));
        ShadowProcess.setPid(4101); // the watchdog runs in its own process (":crash_report")
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        CrashReportService watchdog = Host.onMain(() -> Robolectric.buildService(CrashReportService.class, watch).create().startCommand(0, 1).get());
        try {
            // An empty process list is how the watched pid is made to appear ended.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>()); // the app's process ends
            Store.StoredFile log = null;
            // Waits up to 100 × 200 ms = 20 s. "PLATFORM_ENV=prd" is absent from the planted file,
            // so a match is a log the watchdog wrote.
            for (int i = 0; i < 100 && log == null; i++, Thread.sleep(200)) {
                log = uploaded("RIDER-CRASH-", "PLATFORM_ENV=prd");
            }
            assertTrue(new String(log.bytes, StandardCharsets.UTF_8).contains("APP_ID=" + app.getPackageName()));
            Host.waitFor(() -> logs.list().length == 0);

            JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
            assertEquals(CrashReportSchedulerService.class.getName(), job.getService().getClassName());
            // Drains the started-service queue, so the call after the job sees only starts made by
            // the job.
            started(CrashReportService.class);
            Host.onMain(() -> Robolectric.buildService(CrashReportSchedulerService.class).create().get().onStartJob(null));
            // A start from the job carries no pid extra, unlike the start from Splash.
            assertTrue(started(CrashReportService.class).stream().anyMatch(i -> !i.hasExtra("pid")));
        } finally {
            // Called in finally so the watchdog is handed its task removal even when an assertion
            // above fails.
            watchdog.onTaskRemoved(null);
        }
    }

    @Test
    public void theFixCountIsKeptInTheTrackingTableAndSentAndClearedWhenLoginStopsTheLocating() throws Exception {
        // The device location is set before login, so locating has a fix as soon as the rider is
        // on duty.
        Host.deviceAt(31.2304, 121.4737);
        String id = HostRunner.BACKEND.addAccount("bg_fixes", "13900000107", "secret17");
        HostRunner.BACKEND.rider(id).work_status = 1;
        Host.logIn("bg_fixes", "secret17");
        X23ContinuousLocationDao table = X23DataBase.getInstance().getX23ContinuousLocationDao(app);
        // Rows are keyed by the encrypted rider id, so lookups must encrypt it the same way.
        String owner = EncryptUtil.getEncrypt(id);
        Host.waitFor(() -> !table.getByOwner(owner).isEmpty());
        ticks(2);
        X23ContinuousLocation kept = Host.waitFor(() -> table.getByOwner(owner).stream().filter(r -> r.successCount > 0).findFirst().orElse(null));

        Host.onMain(() -> Robolectric.buildActivity(LoginActivity.class).setup().get());
        // Done once the kept row is gone and no row of this rider still has a count. Either proves
        // the count was cleared.
        Host.waitFor(() -> table.getByOwner(owner).stream().noneMatch(r -> r.id == kept.id || r.successCount > 0));
        String rider = "\"userCode\":\"" + id + "\"";
        String record = null;
        // The sent record must belong to this rider, contain "s":3 and carry a section list. Each
        // miss advances 30 s of polling and sleeps 300 ms, up to 30 rounds.
        for (int i = 0; i < 30 && (record = sentLine(rider, "\"s\":3,", "\"section\":[")) == null; i++, Thread.sleep(300)) {
            ticks(30);
        }
        Matcher count = Pattern.compile("\"successCount\":\"(\\d+)\"").matcher(record);
        assertTrue(count.find());
        // At least, not equal: fixes counted after the row was read still add to the sent number.
        assertTrue(Integer.parseInt(count.group(1)) >= kept.successCount);
    }

    @Test
    public void aPageVisitAndAnHttpCallAreRecordedByTrackingAndSent() throws Exception {
        logIn("bg_track", "13900000104");
        Store.StoredFile report = null;
        for (int i = 0; i < 30 && report == null; i++, Thread.sleep(300)) {
            ticks(30);
            // The "sending-" report names the rider-info HTTP call made at login. The HomeActivity
            // page visit may land in the same or a later report.
            report = uploaded("sending-", "kfcgetriderinfo");
        }
        assertNotNull(report);
        assertNotNull(Host.waitFor(() -> uploaded("sending-", "\"class_name\":\"HomeActivity\"")));
    }

    @Test
    public void aLocationSetOnTheDeviceIsUploadedWhileTheRiderWorks() throws Exception {
        // The permission is granted and the fix simulated before login, so the first uploaded
        // point must be this one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        String id = HostRunner.BACKEND.addAccount("bg_locate", "13900000105", "secret15");
        Store.Rider rider = HostRunner.BACKEND.rider(id);
        rider.work_status = 1;
        Host.logIn("bg_locate", "secret15");
        double[] point = Host.waitFor(() -> rider.trail.isEmpty() ? null : rider.trail.get(0));
        // Trail entries are {latitude, longitude}, compared to within 1e-6 degrees.
        assertEquals(31.2304, point[0], 1e-6);
        assertEquals(121.4737, point[1], 1e-6);
    }

    @Test
    public void aForcedNewerVersionOpensTheUpgradeDialogWithoutCancelAndItsDownloadCompletesToAFile() throws Exception {
        byte[] apk = ("apk " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        HostRunner.BACKEND.publishVersion("7.7.0", 2, "faster maps", apk);
        try {
            logIn("bg_upgrade", "13900000106");
            ticks(1);
            Intent up = Host.waitFor(() -> nextActivity(UpgradeActivity.class));
            Host.onMain(() -> Robolectric.buildActivity(UpgradeActivity.class, up).setup().get());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A forced upgrade hides the cancel button, so the rider can only confirm.
            assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());
            Host.onMain(() -> dialog.findViewById(R.id.btnConfirmFirst).performClick());
            Intent download = next(DownloadApkService.class);
            Host.onMain(() -> Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1).get());
            Intent install = Host.waitFor(() -> nextActivityWith(Intent.ACTION_VIEW));
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK lands in the external cache when one exists, else the internal cache, as
            // upgrade_apk/<package>_7.7.0.apk.
            File file = new File(app.getExternalCacheDir() == null ? app.getCacheDir() : app.getExternalCacheDir(),
                    "upgrade_apk/" + app.getPackageName() + "_7.7.0.apk");
            assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        } finally {
            // Republishing a low version in finally keeps later tests from being offered the
            // upgrade.
            HostRunner.BACKEND.publishVersion("0.0.1", 1, "", new byte[0]);
        }
    }

    private List<String> logIn(String uname, String phone) throws Exception {
        String id = HostRunner.BACKEND.addAccount(uname, phone, "secret00");
        Host.logIn(uname, "secret00");
        return HostRunner.BACKEND.rider(id).calls;
    }

    /** Lets the given seconds pass on the main thread's clock, then runs the poll ticks that came due; returns their polling ids. */
    private List<Integer> ticks(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        List<Integer> ticks = new ArrayList<>();
        for (Intent intent : started(PollingService.class)) {
            // Only intents carrying "from" are counted as poll ticks, but every PollingService
            // intent is still run.
            if (intent.getStringExtra("from") != null) {
                ticks.add(intent.getIntExtra("pollingID", -1));
            }
            Host.onMain(() -> Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1).get());
        }
        return ticks;
    }

    private List<Intent> started(Class<? extends Service> service) {
        List<Intent> found = new ArrayList<>();
        // getNextStartedService consumes the queue, so each intent is seen by one call only.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                found.add(i);
            }
        }
        return found;
    }

    private Intent next(Class<? extends Service> service) {
        List<Intent> found = started(service);
        return found.isEmpty() ? null : found.get(0);
    }

    private Intent nextActivity(Class<?> activity) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped and consumed.
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private Intent nextActivityWith(String action) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static long count(List<String> calls, String call) {
        // The list is read under its own lock, so no add can change it while it is streamed.
        synchronized (calls) {
            // Only the path before the first space is compared, so "/rider/hasnewmsg zone=b7"
            // counts as "/rider/hasnewmsg".
            return calls.stream().filter(c -> c.split(" ")[0].equals(call)).count();
        }
    }

    /** A record (line) of a report file sent to the upload host that holds all the given texts. */
    private static String sentLine(String... texts) {
        for (Store.StoredFile f : HostRunner.BACKEND.uploadedFiles().values()) {
            for (String line : new String(f.bytes, StandardCharsets.UTF_8).split("\n")) {
                // Only files named "sending-" are searched, and each line is tested on its own, so
                // all texts must be in the same record.
                if (f.name.startsWith("sending-") && Arrays.stream(texts).allMatch(line::contains)) {
                    return line;
                }
            }
        }
        return null;
    }

    private static Store.StoredFile uploaded(String namePrefix, String text) {
        for (Store.StoredFile f : HostRunner.BACKEND.uploadedFiles().values()) {
            if (f.name.startsWith(namePrefix) && new String(f.bytes, StandardCharsets.UTF_8).contains(text)) {
                return f;
            }
        }
        return null;
    }
}
