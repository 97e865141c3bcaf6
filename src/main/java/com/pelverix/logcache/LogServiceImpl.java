/*
 * Lazily created singleton that queues log text and hands it to two background threads. init
 * starts a writer thread given the shared queue, the config's size, path, name and interval, and a
 * tag-count map, plus an upload thread given the upload address and the same map. write enqueues
 * an entry and wakes the writer, sendPending wakes the uploader, and flushToDisk asks the writer
 * for a backup. init must run first, since until then both thread fields are null and wake-ups are
 * skipped while entries still pile up in the queue.
 */
package com.pelverix.logcache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.pelverix.android.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Description 收集服务
 */
class LogServiceImpl implements LogService {

    private static LogService instance;

    private ConcurrentLinkedQueue<LogEntry> logQueue = new ConcurrentLinkedQueue<>();

    private Map<String, Integer> tagCounts = new HashMap<>();
    private LogWriteThread writeThread;
    private LogUploadThread sendThread;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized LogService getInstance() {
        if (instance == null) {
            instance = new LogServiceImpl();
        }
        return instance;
    }

    /**
     * 初始化日志
     */
    @Override
    public void init(Context context, LogConfig logConfig) {
        try {
            // A failure here is printed and init still goes on to start the threads.
            MMKV.initialize(context);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // 初始化写数据线程
        try {
            // The null checks make repeated init calls keep the first threads and ignore any later
            // config.
            if (writeThread == null) {
                writeThread = new LogWriteThread(logQueue, logConfig.maxCacheSize, logConfig.cachePath, logConfig.logName, logConfig.flushInterval, tagCounts);
                writeThread.setName("logger-write-thread");
                writeThread.start();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        //初始化上传线程
        try {
            if (sendThread == null) {
                sendThread = new LogUploadThread(logConfig.uploadUrl, tagCounts);
                sendThread.setName("logger-send-thread");
                sendThread.start();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 写入一条日志
     */
    @Override
    public void write(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            LogUtils.d("------writeLog,");
            LogEntry entry = new LogEntry();
            entry.content = content;
            // While 300000 entries are queued, new entries are dropped without blocking the
            // caller.
            if (logQueue.size() < 300000) { //限制队列长度
                logQueue.add(entry);
                if (writeThread != null) {
                    writeThread.wakeUp();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 唤醒上传线程
     */
    @Override
    public void sendPending() {
        try {
            if (sendThread != null) {
                sendThread.wakeUp();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void flushToDisk() {
        try {
            if (writeThread != null) {
                writeThread.requestBackup();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
