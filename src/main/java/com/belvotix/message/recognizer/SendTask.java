/*
 * Drains the recognizer's audio queue on its own thread and sends each chunk over the recognizer's
 * connection while the shared state is STATE_REQUEST_CONFIRMED. For the "opu" format each PCM
 * chunk is turned into shorts, encoded through encoderBridge and trimmed to the returned length.
 * Other formats send the bytes as queued. sendLock is held around each send.
 */
package com.belvotix.message.recognizer;

import com.belvotix.message.recognizer.SpeechRecognizer.RecognizerState;

import java.util.concurrent.TimeUnit;

class SendTask implements Runnable {
    SpeechRecognizer recognizer;
    byte[] data;
    int length;

    SendTask() {
    }

    @Override
    public void run() {
        // state is static, so a change made through any recognizer ends this loop.
        while (SpeechRecognizer.state == RecognizerState.STATE_REQUEST_CONFIRMED) {
            if (this.recognizer.audioQueue.isEmpty()) {
                try {
                    // Waits briefly on an empty queue instead of spinning. An interrupt is printed
                    // and the loop goes on.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                boolean locked = false;
                try {
                    // Waits up to 15 ms. A null or empty chunk is skipped.
                    byte[] bytes = this.recognizer.audioQueue.poll(15L, TimeUnit.MILLISECONDS);
                    if (bytes == null || bytes.length <= 0) {
                        continue;
                    }

                    try {
                        // If checkSend throws, the thread ends without sending. The
                        // RecognizerState bodies only log.
                        SpeechRecognizer.state.checkSend();
                    } catch (Exception e) {
                        return;
                    }

                    boolean success = this.recognizer.sendLock.tryLock(10L, TimeUnit.MILLISECONDS);
                    if (!success) {
                        // On timeout the chunk has already left the queue, so it is not sent.
                        continue;
                    }
                    locked = true;

                    // Checks again after getting the lock, since the state may have changed while
                    // waiting. The lock is released before returning.
                    if (SpeechRecognizer.state != RecognizerState.STATE_REQUEST_CONFIRMED) {
                        this.recognizer.sendLock.unlock();
                        return;
                    }

                    if (SpeechRecognizer.state == RecognizerState.STATE_REQUEST_CONFIRMED) {
                        if (this.recognizer.getFormat().equals("opu")) {
                            this.recognizer.pcmSamples = this.recognizer.byteConverter.bytesToShortArray(bytes);
                            // Returns the byte count of the length-prefixed frame, or 0 when no
                            // encoder exists. In that case the thread ends.
                            this.length = this.recognizer.encoderBridge.encode(this.recognizer.pcmSamples, this.recognizer.encodedBuffer);
                            this.data = new byte[this.length];
                            System.arraycopy(this.recognizer.encodedBuffer, 0, this.data, 0, this.length);
                            if (this.length == 0) {
                                this.recognizer.sendLock.unlock();
                                return;
                            }
                        } else {
                            this.data = bytes;
                        }

                        this.recognizer.connection.sendBinary(this.data);
                        // Cleared only after sendBinary returns, so if sending throws, the catch
                        // still releases the lock.
                        locked = false;
                        this.recognizer.sendLock.unlock();
                    } else {
                        this.recognizer.sendLock.unlock();
                    }
                } catch (Exception e) {
                    // Releases the lock only if this pass still holds it. The loop then goes on
                    // with the next chunk.
                    if (locked) {
                        this.recognizer.sendLock.unlock();
                    }
                    String error = "fail to send binary,current_task_id:{},state:{}" + this.recognizer.taskId + String.valueOf(SpeechRecognizer.state) + e.getMessage();
                    e.printStackTrace();
                }
            }
        }

    }

}
