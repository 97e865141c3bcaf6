/*
 * Builds and runs a streaming recognition request. Setters write options into the inherited
 * payload map. start sends the JSON start message on connection, sets the shared state to
 * STATE_REQUEST_SENT, waits up to 2 seconds on readyLatch, then launches a SendTask thread.
 * sendAudio queues 640-byte chunks, which that thread sends once the state is
 * STATE_REQUEST_CONFIRMED.
 */
package com.belvotix.message.recognizer;

import com.belvotix.audio.ByteConverter;
import com.belvotix.audio.NlsLog;
import com.belvotix.bridge.EncoderBridge;
import com.belvotix.message.RequestMessage;
import com.belvotix.transport.Connection;
import com.belvotix.util.IdGenerator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class SpeechRecognizer extends RequestMessage {
    /**
     * Static and replaced on every start, so every instance sees the latches of the latest start.
     */
    private static CountDownLatch startLatch;
    private static CountDownLatch readyLatch;
    private static int maxRetries = 5;
    private static final Integer DEFAULT_SAMPLE_RATE = 16000;
    /**
     * Shared by all instances and polled by SendTask. It starts at STATE_INIT.
     */
    static RecognizerState state = RecognizerState.STATE_INIT;
    /**
     * Receives each length-prefixed opu frame before SendTask copies out the used bytes.
     */
    byte[] encodedBuffer;
    EncoderBridge encoderBridge;
    ByteConverter byteConverter;
    short[] pcmSamples;
    /**
     * Taken by SendTask around each sendBinary call.
     */
    Lock sendLock;
    /**
     * Holds 640-byte PCM chunks from sendAudio until SendTask polls them.
     */
    LinkedBlockingQueue<byte[]> audioQueue;
    Connection connection;
    /**
     * Copy of the header task_id, used in send error messages.
     */
    String taskId;
    private Thread sendThread;

    /**
     * Every payload setter writes one key, so payload must be assigned before any of them is
     * called.
     */
    public void setFormat(String format) {
        this.payload.put("format", format);
    }

    public void setEnableIntermediateResult(boolean enableIntermediateResult) {
        this.payload.put("enable_intermediate_result", enableIntermediateResult);
    }

    public void setCustomizationId(String customizationId) {
        this.payload.put("customization_id", customizationId);
    }

    public void setVocabularyId(String vocabularyId) {
        this.payload.put("vocabulary_id", vocabularyId);
    }

    /**
     * Returns null if no format was set. SendTask compares it with "opu" to decide whether to
     * encode.
     */
    public String getFormat() {
        return (String) this.payload.get("format");
    }

    public void setEnableVoiceDetection(boolean enableVoiceDetection) {
        this.payload.put("enable_voice_detection", enableVoiceDetection);
    }

    /**
     * Stored as given, with no range check.
     */
    public void setMaxStartSilence(int silence) {
        this.payload.put("max_start_silence", silence);
    }

    public void setMaxEndSilence(int silence) {
        this.payload.put("max_end_silence", silence);
    }

    public void sendAudio(byte[] data) {
        try {
            // Only 640-byte chunks (320 16-bit samples, one encoder frame) are queued. Others are
            // logged and dropped.
            if (data.length != 640) {
                NlsLog.logInfo("AliSpeechNlsClient", "Received pcm data package length not 640 ,is :" + data.length);
            } else {
                this.audioQueue.put(data);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void start() throws Exception {
        // The RecognizerState checkStart bodies only log, so this call never stops start.
        state.checkStart();
        // The result is not checked. If init fails, opu sends encode to length 0, which ends
        // SendTask.
        this.encoderBridge.init(true);
        // New latches with count 1 for this start.
        startLatch = new CountDownLatch(1);
        readyLatch = new CountDownLatch(1);
        String taskId = IdGenerator.generate();
        this.setTaskId(taskId);
        this.taskId = taskId;
        // Serialized after setTaskId, so the JSON carries the new task_id.
        String json = this.toJson();
        this.connection.sendText(json);
        // Sets the shared static state. SendTask sends only after it becomes
        // STATE_REQUEST_CONFIRMED.
        this.state = RecognizerState.STATE_REQUEST_SENT;
        // The latch was just created with count 1, so the skip branch runs only if it was already
        // counted down.
        if (readyLatch.getCount() > 0L) {
            // Waits at most 2 seconds. On timeout, an exception carrying the error string is
            // thrown, and the send thread is not started.
            boolean confirmed = readyLatch.await(2L, TimeUnit.SECONDS);
            if (!confirmed) {
                String error = String.format("timeout after 2 seconds waiting for start confirmation.task_id:%s,state:%s", taskId, this.state);
                throw new Exception(error);
            }
        } else {
            NlsLog.logDebug("AliSpeechNlsClient", "readyLatch count 0 ,just skip it!");
        }

        // Each start gets its own send thread, which streams this recognizer's queued audio.
        SendTask sendTask = new SendTask();
        // Set before the thread starts, so the task sees this recognizer from its first pass.
        sendTask.recognizer = this;
        this.sendThread = new Thread(sendTask);
        this.sendThread.start();
    }

    /**
     * Lifecycle states. Each one logs from checkStart or checkSend when that action does not fit
     * it. Empty bodies mark where start (STATE_CONNECTED, STATE_COMPLETE) or send
     * (STATE_REQUEST_CONFIRMED) fits. No body throws.
     */
    public enum RecognizerState {
        STATE_FAIL(-1) {
            @Override
            final void checkStart() {
                NlsLog.logDebug("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }

            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }
        },
        STATE_INIT(0) {
            @Override
            final void checkStart() {
                NlsLog.logDebug("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }

            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }
        },
        STATE_CONNECTED(10) {
            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }

            @Override
            final void checkStart() {
            }
        },
        STATE_REQUEST_SENT(20) {
            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }

            @Override
            final void checkStart() {
                NlsLog.logDebug("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }
        },
        STATE_REQUEST_CONFIRMED(30) {
            @Override
            final void checkStart() {
                NlsLog.logDebug("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }

            @Override
            final void checkSend() {
            }
        },
        STATE_STOP_SENT(40) {
            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","only STATE_REQUEST_CONFIRMED can send,current state is " + String.valueOf(this));
            }

            @Override
            final void checkStart() {
                NlsLog.logDebug("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }
        },
        STATE_COMPLETE(50) {
            @Override
            final void checkSend() {
                NlsLog.logDebug("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }

            @Override
            final void checkStart() {
            }
        },
        /**
         * Logs at info level, not debug like the other states.
         */
        STATE_CLOSED(60) {
            @Override
            final void checkSend() {
                NlsLog.logInfo("AliSpeechNlsClient","can't send,current state is " + String.valueOf(this));
            }

            @Override
            final void checkStart() {
                NlsLog.logInfo("AliSpeechNlsClient","can't start,current state is " + String.valueOf(this));
            }
        };

        /**
         * One number per state, from -1 for STATE_FAIL up to 60 for STATE_CLOSED in steps of 10.
         */
        int code;

        RecognizerState(int code) {
            this.code = code;
        }

        abstract void checkSend();

        abstract void checkStart();
    }
}
