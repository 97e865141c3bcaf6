/*
 * Measures this app's CPU usage as a percentage, picking its source by Android version. From
 * Android O on, it runs top once, finds the CPU column in the header row and reads that column
 * from the row starting with this process id. Before O, it reads the totals in /proc/stat and
 * /proc/<pid>/stat and compares them with the previous call's totals held in static fields, so the
 * first call only records a baseline and returns 0. Both stat files stay open between calls and
 * are rewound each time.
 */
package com.pelverix.android.stat.performance.monitoring;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class StatUtil {
    /**
     * Totals from the previous pre-O sample; both stay null until the first successful read, which
     * is how getCPUData spots the baseline call.
     */
    private static Long mLastCpuTime = null;
    private static Long mLastAppCpuTime = null;
    // cpu
    private static RandomAccessFile mProcStatFile;
    private static RandomAccessFile mAppStatFile;

    static float getAppCpuUsage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getCpuDataForO();
        } else {
            return getCPUData();
        }

    }

    private static float getCpuDataForO() {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));
            String line;
            float cpu = 0.0f;
            int cpuIndex = -1;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                int tempIndex = getCPUIndex(line);
                if (tempIndex != -1) {
                    cpuIndex = tempIndex;
                    continue;
                }
                if (line.startsWith(String.valueOf(android.os.Process.myPid())) && cpuIndex != -1) {
                    String[] param = line.split("\\s+");
                    if (param.length <= cpuIndex) {
                        continue;
                    }
                    String cpuTempStr = param[cpuIndex];
                    if (cpuTempStr.endsWith("%")) {
                        cpuTempStr = cpuTempStr.substring(0, cpuTempStr.lastIndexOf("%"));
                    }
                    float cpuTemp = Float.parseFloat(cpuTempStr);
                    // top reports a share of one core, so dividing by the core count gives a
                    // device-wide share, e.g. 40% on 8 cores gives 5.
                    cpu = cpuTemp / Runtime.getRuntime().availableProcessors();
                    break;
                }
            }
            return cpu;

        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return 0.0f;
    }

    /**
     * Returns the position of the first whitespace-separated token containing CPU, such as %CPU,
     * or -1 when the line is not a header row.
     */
    private static int getCPUIndex(
            String line) {
        if (line.contains("CPU")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("CPU")) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static float getCPUData() {
        try {
            if (mProcStatFile != null && mAppStatFile != null) {
                mProcStatFile.seek(0L);
                mAppStatFile.seek(0L);
            } else {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            }

            String procStatString = mProcStatFile.readLine();
            String appStatString = mAppStatFile.readLine();

            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");

            // Sums user, nice, system, idle, iowait, irq and softirq; index 1 is the empty token
            // left by the two spaces after cpu, so user sits at index 2.
            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3])
                    + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5])
                    + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7])
                    + Long.parseLong(procStats[8]);

            // Fields 14 and 15 of the process stat line: user and system time in clock ticks.
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

            if (mLastCpuTime == null && mLastAppCpuTime == null) {
                mLastCpuTime = cpuTime;
                mLastAppCpuTime = appTime;
                return 0;
            }

            // Share of all elapsed CPU time since the previous call, e.g. 5 app ticks out of 200
            // total ticks gives 2.5.
            float rate = 100 * ((float) (appTime - mLastAppCpuTime)
                    / (float) (cpuTime - mLastCpuTime));

            mLastCpuTime = cpuTime;
            mLastAppCpuTime = appTime;

            return rate;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
