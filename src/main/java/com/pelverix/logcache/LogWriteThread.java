/*
 * Runs a background loop that takes log entries from a shared queue, encrypts each with AES-CBC
 * and stores it under a fresh id in the MMKV store "LOG_RECORDING". When the stored size reaches
 * backupThreshold, when backupInterval has passed since the last pack, or after requestBackup,
 * backupLogs decrypts all records, joins them one per line, gzips and encrypts the text and saves
 * it as one batch in "LOG_UPLOADING", then clears the record store and calls
 * LogServiceImpl.sendPending. While the queue has entries the loop runs without pause; when it is
 * empty it waits up to 20 s or until wakeUp or requestBackup notifies lock.
 */
package com.pelverix.logcache;

import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.pelverix.android.crypto.aesrsa.AES;
import com.pelverix.android.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 工作线程，加密并缓存日志，打包后交给发送线程
 */
class LogWriteThread extends Thread {
    private final Object lock = new Object();
    private volatile boolean running = true;

    /**
     * True while run works on a pass; notify is skipped then because no wait is pending.
     */
    private boolean busy;
    private ConcurrentLinkedQueue<LogEntry> queue;
    /**
     * Record store size, as given by MMKV totalSize, at which a pack happens even without a forced
     * or timed backup.
     */
    private long backupThreshold = 200000;
    /**
     * Key and IV for every encrypt and decrypt call here; the constructor replaces these defaults.
     */
    private String aesKey = "SECRET_KEY";
    private String aesIv = "SECRET_IV";
    private long lastBackupTime = 0;
    /**
     * Milliseconds after the last pack at which run forces the next one.
     */
    private int backupInterval = 90000;
    private boolean forceBackup = false;
    /**
     * Entry count per batch id, filled by recordCount when verbose logging is on.
     */
    private Map<String, Integer> counts = new HashMap<>();

    protected LogWriteThread(ConcurrentLinkedQueue<LogEntry> queue, long backupThreshold, String aesKey, String aesIv, int backupInterval, Map<String, Integer> counts) {
        super();
        try {
            this.queue = queue;
            this.backupThreshold = backupThreshold;
            this.aesKey = aesKey;
            this.aesIv = aesIv;
            // Starting the timer here delays the first timed pack by a full backupInterval.
            this.lastBackupTime = System.currentTimeMillis();
            this.backupInterval = backupInterval;
            this.counts = counts;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private MMKV recordStore;
    private MMKV uploadStore;

    void wakeUp() {
        try {
            if (busy) return;
            synchronized (lock) {
                lock.notify();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void requestBackup() {
        try {
            // The flag is set before the busy check, so a request made mid-pass is still seen on
            // the next pass even though no notify is sent.
            forceBackup = true;
            if (busy) return;
            synchronized (lock) {
                lock.notify();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            synchronized (lock) {
                busy = true;
                try {
                    LogUtils.e("------WriteThread,run," + queue.size());
                    boolean backup = false;
                    // The forced flag is consumed here, so one requestBackup leads to at most one
                    // forced pack.
                    if (forceBackup) {
                        backup = true;
                        forceBackup = false;
                    }
                    // Example: with backupInterval 90000 and the last pack 100000 ms ago, backup
                    // is true; lastBackupTime is reset only when backupLogs packs or finds no key
                    // array.
                    if (lastBackupTime != 0 && (System.currentTimeMillis() - lastBackupTime) > backupInterval) {
                        backup = true;
                    }
                    LogEntry logEntry = queue.poll();
                    if (logEntry == null) {
                        // Queue empty: pack only when forced or due, then wait up to 20 s.
                        if (backup) {
                            backupLogs(backup);
                            busy = false;
                            lock.wait(20 * 1000);
                            busy = true;
                        } else {
                            busy = false;
                            lock.wait(20 * 1000);
                            busy = true;
                        }
                    } else {
                        // No wait follows a written entry, so the queue is drained one entry per
                        // pass.
                        writeEntry(logEntry, backup);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    busy = false;
                }
            }
        }
    }

    /**
     * Entries without content are dropped; after a store, backupLogs packs only if the size
     * threshold is reached or backup is set.
     */
    private void writeEntry(LogEntry logEntry, boolean backup) {
        try {
            LogUtils.d("------actionWriteLog," );
            if (logEntry == null || !logEntry.hasContent()) return;
            MMKV store = getRecordStore();
            String json = AES.encryptCBC(logEntry.content, aesKey, aesIv);
            store.encode(nextId(), json);
            Thread.sleep(30);
            backupLogs(backup);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void backupLogs(boolean backup) {
        try {
            LogUtils.d("------actionLogBackup," );
            MMKV store = getRecordStore();
            String[] ids = store.allKeys();
            long totalSize = store.totalSize();
            // A null key array counts as a pack for timing: the timer restarts and nothing is
            // written.
            if (ids == null) {
                lastBackupTime = System.currentTimeMillis();
                return;
            }
            // Returns without resetting the timer, so a due interval stays due on later passes.
            if (totalSize < backupThreshold && !backup) return;
            StringBuffer logBuffer = new StringBuffer();
            if (ids != null) {
                for (String id : ids) {
                    // Records with no string value are skipped; each other one is decrypted,
                    // parsed as a JSON object and appended, with a newline before all but the
                    // first.
                    if (store.decodeString(id) == null) continue;
                    try {
                        if (logBuffer.length() == 0) {
                            logBuffer.append(new JSONObject(AES.decryptCBC(store.decodeString(id), aesKey, aesIv)));
                        } else {
                            logBuffer.append('\n').append(new JSONObject(AES.decryptCBC(store.decodeString(id), aesKey, aesIv)));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // The joined text is gzipped as UTF-8 and encrypted with encryptCBC2, a different
            // helper from the per-record encryptCBC.
            String json = AES.encryptCBC2(GzipUtils.compress(logBuffer.toString(), "utf-8"), aesKey, aesIv);
            MMKV uploadStore = getUploadStore();
            String uploadId = nextId();
            uploadStore.encode(uploadId, json);
            Thread.sleep(5);
            // The count is ids.length, so it includes records skipped above.
            recordCount(uploadId, ids.length);
            // The record store is cleared only after the batch is saved; an exception earlier
            // leaves all records for the next pack.
            store.clear();
            LogServiceImpl.getInstance().sendPending();
            lastBackupTime = System.currentTimeMillis();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily opens the multi-process store "LOG_RECORDING"; returns null if opening fails, which
     * makes the callers' try blocks end the step.
     */
    private MMKV getRecordStore() {
        try {
            if (recordStore == null) {
                recordStore = MMKV.mmkvWithID("LOG_RECORDING", MMKV.MULTI_PROCESS_MODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return recordStore;
    }

    /**
     * Same ID as LogUploadThread's store, which is where that thread reads the packed batches.
     */
    private MMKV getUploadStore() {
        try {
            if (uploadStore == null) {
                uploadStore = MMKV.mmkvWithID("LOG_UPLOADING", MMKV.MULTI_PROCESS_MODE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uploadStore;
    }

    int sequence = 1;

    /**
     * Builds an id from a random UUID plus a digit that cycles 1 to 9; e.g. with sequence 9 the id
     * ends in "9" and sequence goes back to 1. If the UUID call throws, the id is just the digit.
     */
    private String nextId() {
        String rs = "" + sequence;
        try {
            rs = UUID.randomUUID().toString() + rs;
            sequence = sequence >= 9 ? 1 : sequence + 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Stored only when verbose logging is on, keyed by the batch id used in the upload store.
     */
    public void recordCount(String uploadId, int length) {
        try {
            if (!LogUtils.isLoggable(Log.VERBOSE)) return;
            counts.put(uploadId, length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
