/*
 * Plays short alert sounds one after another through a FIFO queue, pausing the queue while a phone
 * call is active. Each play method registers a call-state listener once, appends a Sound and
 * starts a playback chain if none is running. The chain is driven by delayed Handler messages:
 * each message plays the queue head on a new MediaPlayer, and that player's completion or error
 * listener schedules the next message. When the queue is empty, isPlaying is cleared and
 * SOUND_PLAY_END is sent through BusMessageManager.
 */
package com.evrario.kfc.knight.managers

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.Sound
import java.util.concurrent.LinkedBlockingDeque

class SoundManager {

    companion object {
        private var instance: SoundManager? = null
        /**
         * Creates the single instance on the first call and returns that same object afterwards.
         */
        fun getInstance(): SoundManager {
            if (instance == null) {
                instance = SoundManager()
            }
            return instance!!
        }
    }

    /**
     * add appends at the tail and pop takes the head, so sounds play in the order they were
     * requested.
     */
    private val playList = LinkedBlockingDeque<Sound>()
    /**
     * Set when a chain starts and cleared only when playNextSound finds the queue empty, which
     * stops a second chain from starting in parallel.
     */
    private var isPlaying = false

    private var inited = false

    private var currentPlayer: MediaPlayer? = null

    /**
     * Every message plays the next sound whatever its what value, so the delayed messages from
     * playNext are what move the queue along.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            playNextSound()

        }
    }

    private fun init() {
        if (!inited) {
            // Sounds added during a call are queued but not started, so this resumes the queue
            // 1500 ms after the call state returns to idle.
            val phoneListener = object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        startPlayingList(1500)
                    }
                    super.onCallStateChanged(state, incomingNumber)
                }
            }
            val telephonyManager = KFCKnightApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
            inited = true

        }
    }

    /**
     * 添加声音到播放列表里并播放
     */
    fun playNewOrderSound() {
        init()
        playList.add(Sound(R.raw.new_order, 0))
        startPlayingList()
    }

    fun playCancelOrderSound() {
        init()
        playList.add(Sound(R.raw.cancel_order, 0))
        startPlayingList()
    }

    fun playRecallOrderSound() {
        init()
        playList.add(Sound(R.raw.recall_order, 0))
        startPlayingList()
    }

    fun playEditOrderSound() {
        init()
        playList.add(Sound(R.raw.modify_order, 0))
        startPlayingList()
    }

    fun playShopDelaySound() {
        init()
        playList.add(Sound(R.raw.shop_delay, 0))
        startPlayingList()
    }

    fun playShopStopSound() {
        init()
        playList.add(Sound(R.raw.shop_stop, 0))
        startPlayingList()
    }

    fun playLeaveShopSound() {
        init()
        playList.add(Sound(R.raw.leave_shop_remind, 0))
        startPlayingList()
    }

    fun playLeaveShopSoundSQ() {
        init()
        playList.add(Sound(R.raw.leave_shop_remind_shangquan, 0))
        startPlayingList()
    }

    /**
     * 开始进行播放
     */
    private fun startPlayingList() {
        // During a call, or while a chain is already running, the new sound only waits in the
        // queue until the running chain or the idle-call callback reaches it.
        if (!isCalling() && !isPlaying) {
            isPlaying = true
            playNext(100)
        }
    }
    private fun startPlayingList(interval: Long) {
        if (!isCalling() && !isPlaying) {
            isPlaying = true
            playNext(interval)
        }
    }

    /**
     * 播放下一首
     */
    private fun playNextSound() {
        if (playList.isEmpty()) {
            isPlaying = false
            BusMessageManager.getInstance().notify(BussMsgType.SOUND_PLAY_END)
        } else {
            // Each sound gets its own freshly prepared player, which its own completion or error
            // listener releases.
            val mediaPlayer = getMediaPlayer(playList.pop().resId)
            currentPlayer = mediaPlayer
            mediaPlayer.start()
        }
    }

    /**
     * 延时后播放下一首
     */
    private fun playNext(intervalTime: Long) {
        handler.sendEmptyMessageDelayed(100, intervalTime)
    }

    @SuppressLint("WrongConstant")
    private fun getMediaPlayer(resId: Int): MediaPlayer {
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // Spaces sounds 1500 ms apart. For example, with two sounds queued together, A starts
        // after 100 ms, B starts 1500 ms after A ends, and SOUND_PLAY_END fires 1500 ms after B
        // ends.
        mediaPlayer.setOnCompletionListener { mp ->
            playNext(1500)
            mp?.release()
        }
        // Returning true marks the error as handled, so the completion listener does not also run,
        // and the chain still moves on after 1500 ms.
        mediaPlayer.setOnErrorListener { mp, _, _ ->
            playNext(1500)
            mp!!.release()
            true
        }
        val descriptor = KFCKnightApplication.getInstance().resources.openRawResourceFd(resId)
        mediaPlayer.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
        // Closing the descriptor right after setDataSource is allowed, because the player keeps
        // its own reference to it.
        descriptor.close()
        //准备声音
        mediaPlayer.setVolume(1f, 1f)
        // prepare is synchronous and blocks the calling thread until the resource is ready to
        // play.
        mediaPlayer.prepare()
        return mediaPlayer
    }

    //是否正在通话
    private fun isCalling(): Boolean {
        val telephonyManager = KFCKnightApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Only IDLE counts as not calling. Ringing, off-hook and any unrecognised state all keep
        // the queue paused.
        when (telephonyManager.callState) {
            TelephonyManager.CALL_STATE_IDLE -> return false
            TelephonyManager.CALL_STATE_RINGING -> return true
            TelephonyManager.CALL_STATE_OFFHOOK -> return true
            else -> return true
        }
    }

}
