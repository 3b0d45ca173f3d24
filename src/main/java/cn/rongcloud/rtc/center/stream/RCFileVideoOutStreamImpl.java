/*
 * Publishes a media file as an outgoing video stream. One decoder delivers YUV frames and another
 * delivers PCM. The PCM is queued in a buffer stream and can also be played locally. Buffers
 * arriving through onAudioBuffer pull the queued file audio out and either replace or mix into
 * them, and the buffer stream's read listener keeps currentTimestamp up to date. onFrame paces
 * video against that timestamp, so audio is the clock; with no audio decoder, a helper thread
 * advances the clock every 10 ms instead. Construct, start once, then the end of audio (or of
 * video when there is no audio), stop or release frees everything.
 */
package cn.rongcloud.rtc.center.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import cn.rongcloud.rtc.api.callback.IRCRTCOnStreamSendListener;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.custom.MediaAudioDecoder;
import cn.rongcloud.rtc.custom.MediaVideoDecoder;
import cn.rongcloud.rtc.custom.OnFrameAvailableListener;
import cn.rongcloud.rtc.custom.OnPcmAvailableListener;
import cn.rongcloud.rtc.utils.AudioBufferStream;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.TimeCorrector;

import java.nio.ByteBuffer;

public class RCFileVideoOutStreamImpl extends RCVideoOutStreamImpl implements RCRTCFileVideoOutputStream,
        OnFrameAvailableListener, OnPcmAvailableListener, OnAudioBufferAvailableListener {

    public static final String VIDEO_TAG = "RongRTCFileVideo";

    // 时间同步间隔
    private static final int TIME_INTERVAL_MILLIS = 10;

    /**
     * States move from UNINITIALIZED to INITIALIZED in the constructor, to START in startDecode,
     * and to RELEASED in interiorRelease, which ignores UNINITIALIZED and RELEASED.
     */
    private static final int STATE_UNINITIALIZED = 0;

    private static final int STATE_INITIALIZED = 1;

    private static final int STATE_START = 2;

    private static final int STATE_RELEASED = 3;

    // 替换麦克风输入 or 混音
    private boolean replace = false;

    // 视频文件路径
    private String filePath;

    // 视频解码
    private MediaVideoDecoder mVideoDecoder;

    // 音频解码
    private MediaAudioDecoder mAudioDecoder;

    // 音轨输入流缓存
    private AudioBufferStream mAudioBufferStream;

    // 音轨当前状态
    private volatile int mState = STATE_UNINITIALIZED;

    // 当前时间戳
    private volatile long currentTimestamp;

    // 麦克风音频流，用于注册音频缓冲监听
    private RCMicOutputStreamImpl mDefaultAudioStream;

    // 是否将本地解码的音频进行播放
    private boolean playback = true;

    /**
     * Local playback track built from the decoder's media format on the voice-call stream. It
     * stays null when audio init fails; interiorRelease pauses, flushes and releases it.
     */
    private AudioTrack mAudioTrack;

    /**
     * Gets onStart when decoding begins and onFailed on a refused start. It gets onComplete on
     * release and is then cleared, so onComplete fires at most once.
     */
    private IRCRTCOnStreamSendListener mOnSendListener;

    /**
     * Prepares both decoders but decodes nothing until start(); the stream ends up INITIALIZED
     * even if a decoder failed to init.
     */
    public RCFileVideoOutStreamImpl(Context context, String filePath, boolean replace, boolean playback, String tag, String userId, RCRTCConfigImpl rtcConfig, RCMicOutputStreamImpl audioOutputStream) {
        super(tag, userId);
        this.filePath = filePath;
        this.replace = replace;
        this.playback = playback;
        mDefaultAudioStream = audioOutputStream;
        init(context, replace, rtcConfig);
    }

    private void init(Context context, boolean replaceMic, RCRTCConfigImpl rtcConfig) {
        this.replace = replaceMic;
        initAudio(context, rtcConfig);
        initVideo(context);
        // State becomes INITIALIZED whatever the decoder outcomes; a missing video decoder is
        // caught later in startDecode.
        mState = STATE_INITIALIZED;
    }

    private void initVideo(Context context) {
        mVideoDecoder = MediaVideoDecoder.create();
        // A file whose video cannot be decoded leaves no decoder, and start() reports onFailed.
        if (!mVideoDecoder.init(filePath, context)) {
            mVideoDecoder = null;
            return;
        }
        mVideoDecoder.setFrameListener(this);
    }

    private void initAudio(Context context, RCRTCConfigImpl rtcConfig) {
        MediaAudioDecoder audioDecoder = new MediaAudioDecoder();
        boolean init = audioDecoder.init(filePath, context);
        // 音频解码器初始化失败
        if (!init) {
            handleError();
            return;
        }
        // Converts decoded PCM from the file's rate, channels and format to the configured rate,
        // mono or stereo, as 16-bit, so reads match the buffers passed to onAudioBuffer.
        AudioBufferStream bufferStream = new AudioBufferStream(
                audioDecoder.getSampleRate(),
                audioDecoder.getChannelCount(),
                audioDecoder.getAudioFormat(),
                rtcConfig.getAudioSampleRate(),
                rtcConfig.isStereo() ? 2 : 1,
                AudioFormat.ENCODING_PCM_16BIT);
        bufferStream.setOnAudioReadListener(new AudioBufferStream.OnAudioReadListener() {
            @Override
            public void onAudioRead(long timestamp) {
                currentTimestamp = timestamp;
            }
        });
        // From here the microphone stream's audio buffers reach onAudioBuffer, which is what
        // drains the file audio; interiorRelease unregisters it.
        mDefaultAudioStream.registerAudioBufferListener(this);

        audioDecoder.setPcmAvailableListener(this);
        mAudioDecoder = audioDecoder;
        mAudioBufferStream = bufferStream;
        mAudioTrack = AudioUtil.createAudioTrack(mAudioDecoder.getMediaFormat(), AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onFrame(byte[] data, int width, int height, int videoRotation, long timestamp) {
        try {
            if (mState == STATE_RELEASED) {
                return;
            }
            // 解码器时间戳-当前解码时间戳
            long time = timestamp - currentTimestamp;
            // 误差在25毫秒内，不进行等待
            if (time >= -TIME_INTERVAL_MILLIS * 2 - 5
                    && time <= TIME_INTERVAL_MILLIS * 2 + 5) {
                writeYuvData(data, width, height, videoRotation);
            } else {
                // 此时视频帧落后太多，丢帧
                if (time < -TIME_INTERVAL_MILLIS * 2 - 5) {
                    // A frame at 960 ms against a clock at 1000 gives -40, below -25, so it is
                    // dropped unwritten.
                    return;
                }
                // 视频帧超前，等待音轨数据
                Thread.sleep(time);
                writeYuvData(data, width, height, videoRotation);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag for the calling thread; the interrupted frame is not
            // written.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onFrameEnd() {
        // 不存在音轨时，视频结束即释放
        if (mAudioDecoder == null) {
            interiorRelease();
        }
    }

    @Override
    public void onPcm(byte[] pcmBytes, long time) {
        // The local copy keeps the null check and the write on the same object even if
        // interiorRelease clears the field in between.
        AudioBufferStream bufferStream = mAudioBufferStream;
        if (bufferStream != null) {
            bufferStream.write(pcmBytes);
        }

        if (mAudioTrack != null && playback) {
            try {
                // The ByteBuffer overload with WRITE_NON_BLOCKING exists only from API 21; older
                // devices use the byte-array write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mAudioTrack.write(ByteBuffer.wrap(pcmBytes), pcmBytes.length, AudioTrack.WRITE_NON_BLOCKING);
                } else {
                    mAudioTrack.write(pcmBytes, 0, pcmBytes.length);
                }
            } catch (IllegalStateException ignore) {
            }
        }
    }

    @Override
    public void onPcmEnd() {
        // 音轨结束后，释放音视频解码器等资源
        interiorRelease();
    }

    @Override
    public void onAudioBuffer(ByteBuffer buffer, int length, int sampleRate, int channels, int audioFormat) {
        AudioBufferStream audioBufferStream = mAudioBufferStream;
        // 音频处理对象未初始化
        if (audioBufferStream == null) {
            return;
        }
        // Bytes per sample frame are channels times 2 for 16-bit audio; 960 bytes of stereo gives
        // 960 / 4 = 240 samples.
        int samples = length / (channels * (16 / 8));
        byte[] audioData = audioBufferStream.read(samples);
        // A null read leaves the incoming buffer untouched.
        if (audioData == null) {
            return;
        }

        if (replace) {
            // clear() resets position to 0, so the file audio overwrites the buffer from its
            // start.
            buffer.clear();
            buffer.put(audioData);
        } else {
            // Mix mode adds the file audio into the existing buffer samples instead of overwriting
            // them.
            AudioUtil.mixAsShort(audioData, buffer);
        }
    }

    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    @Override
    public void setOnSendListener(IRCRTCOnStreamSendListener onSendListener) {
        this.mOnSendListener = onSendListener;
    }

    private void handleError() {
        // 错误回调
        if (mOnSendListener != null) {
            mOnSendListener.onFailed();
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        startDecode();
    }

    private void startDecode() {
        // Decoding starts only from STATE_INITIALIZED with a video decoder. A second start, a
        // start after release or an undecodable file reports onFailed.
        if (mState != STATE_INITIALIZED || mVideoDecoder == null) {
            handleError();
            return;
        }

        // State is set before the decoders start so their callbacks and the clock thread see
        // START.
        mState = STATE_START;

        if (mVideoDecoder != null) {
            mVideoDecoder.start();
        }
        if (mAudioDecoder != null) {
            mAudioDecoder.start();
        } else {
            // 不存在音轨，创建音轨模拟更新线程
            new Thread() {
                @Override
                public void run() {
                    final TimeCorrector corrector = new TimeCorrector(TIME_INTERVAL_MILLIS);
                    do {
                        // 音轨模拟线程正常轮询，每 10 ms更新一次当前时间戳
                        if (interrupted() || mState != STATE_START) {
                            break;
                        }
                        // Blocks until the next 10 ms boundary and returns the timestamp used as
                        // the clock.
                        currentTimestamp = corrector.waitToNextInterval();
                    } while (true);
                }
            }.start();
        }
        if (mOnSendListener != null) {
            mOnSendListener.onStart(this);
        }
    }

    @Override
    public synchronized void stop() {
        super.stop();
        // stop and release both end in interiorRelease; calling either again does nothing more.
        interiorRelease();
    }

    private synchronized void interiorRelease() {
        // Makes release idempotent and skips streams that were never initialized.
        if (mState == STATE_RELEASED || mState == STATE_UNINITIALIZED) {
            return;
        }
        // Set first so frames still in flight in onFrame return early while the decoders are torn
        // down.
        mState = STATE_RELEASED;
        if (mOnSendListener != null) {
            mOnSendListener.onComplete(this);
            mOnSendListener = null;
        }
        mDefaultAudioStream.unregisterAudioBufferListener(this);
        // 释放视频资源
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder = null;
        }
        // 释放音轨资源
        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }
        if (mAudioTrack != null) {
            mAudioTrack.pause();
            mAudioTrack.flush();
            mAudioTrack.release();
        }
        if (mAudioBufferStream != null) {
            mAudioBufferStream.release();
            mAudioBufferStream = null;
        }
    }

    @Override
    public void release() {
        // Frees the file decoders before the parent stream releases its own resources.
        interiorRelease();
        super.release();
    }
}
