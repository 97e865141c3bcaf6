/*
 * Supplies CrashReportService as the service class for the inherited scheduler; the two classes
 * name each other, pairing scheduler and reporter.
 */
package com.evrario.kfc.knight;

import com.pelverix.android.common.crash.handler.CrashMonitorSchedulerService;
import com.pelverix.android.common.crash.handler.CrashMonitorService;

/**
 * 调度器
 */
public class CrashReportSchedulerService extends CrashMonitorSchedulerService {
    @Override
    protected Class<? extends CrashMonitorService> getServiceClass() {
        return CrashReportService.class;
    }
}
