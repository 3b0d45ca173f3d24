/*
 * Decodes the first audio track of a file region to PCM and hands each decoded chunk to a
 * listener, with a timestamp measured from the track's first sample. init opens a MediaExtractor,
 * selects the track and configures a MediaCodec. start posts to a handler thread that seeks,
 * starts the codec and spawns a loop thread, which alternately feeds one compressed sample and
 * drains one decoded buffer. The volatile state, written by callers and read by the loop, fixes
 * the call order: init, start, seekTo only while running, then stop.
 */
package cn.rongcloud.rtc.custom;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaAudioDecoder extends MediaDecoder {
    private final static String TAG = "MediaAudioDecoder";
    /**
     * Each dequeue waits at most 10000 µs (10 ms), so a loop pass blocks for about 20 ms at most
     * and sees a state change within that time.
     */
    private final static int DEQUEUE_WAIT_TIME_US = 10000;

    private final static int STATE_UNINITIALIZED = 1;
    private final static int STATE_INITIALIZED = 2;
    private final static int STATE_RUNNING = 3;
    private final static int STATE_STOPPED = 4;

    private final static String KEY_PCM_ENCODING = "pcm-encoding";

    private MediaExtractor mAudioExtractor = null;
    private MediaCodec mAudioCodec = null;
    private MediaFormat mAudioFormat = null;
    private ByteBuffer outputBuffer;
    private ByteBuffer inputBuffer;
    private HandlerThread decoderThread = new HandlerThread("AudioDecoder");
    private Handler decoderHandler;
    private OnPcmAvailableListener mOnPcmAvailableListener;
    private volatile int mState = STATE_UNINITIALIZED;
    /**
     * Counts plays, not repeats. Each end of the extractor's data decrements a positive count and
     * rewinds while it stays positive, and -1 rewinds forever. With 2, the first end drops it to 1
     * and replays, and the second drops it to 0 and sends end of stream; 0 and 1 both play once.
     */
    private int repeatCount = 1;
    /**
     * Set by seekTo on the caller's thread and cleared on the loop thread once the flush and
     * extractor seek are done; while it is set, decoded output is dropped.
     */
    private volatile boolean seeking = false;
    private long seekTimeUs = 0;
    /**
     * Sample time of the first frame after rewinding to 0. It is subtracted from every queued
     * timestamp and added to seek targets, so callers work in times that start at 0.
     */
    private long firstFramePresentationTimeUs = 0;

    /**
     * Starts the handler thread first. Each failure path releases what was opened, quits that
     * thread and leaves the state uninitialized, so start() then throws.
     */
    public boolean init(FileDescriptor fd, long offset, long len) {
        decoderThread.start();
        decoderHandler = new Handler(decoderThread.getLooper());
        try {
            mAudioExtractor = new MediaExtractor();
            mAudioExtractor.setDataSource(fd, offset, len);
            int index = selectAudioTrack(mAudioExtractor);
            if (index < 0) {
                FinLog.d(TAG, "Audio track not found, index=" + index);
                mAudioExtractor.release();
                decoderThread.quit();
                return false;
            }
            mAudioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            firstFramePresentationTimeUs = mAudioExtractor.getSampleTime();
            mAudioFormat = mAudioExtractor.getTrackFormat(index);
            String mime = mAudioFormat.getString(MediaFormat.KEY_MIME);
            mAudioCodec = MediaCodec.createDecoderByType(mime);
            mAudioCodec.configure(mAudioFormat, null, null, 0);
        } catch (IOException e) {
            FinLog.d(TAG, "Init failed: " + e.getMessage());
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
            }
            if (mAudioCodec != null) {
                mAudioCodec.release();
            }
            decoderThread.quit();
            return false;
        }
        mState = STATE_INITIALIZED;
        return true;
    }

    /**
     * Both this and getSampleRate return -1 before a successful init and read the current
     * mAudioFormat, which becomes the decoder's output format after a format change.
     */
    public int getChannelCount() {
        if (mAudioFormat == null) {
            return -1;
        }
        return mAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getSampleRate() {
        if (mAudioFormat == null) {
            return -1;
        }
        return mAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public MediaFormat getMediaFormat() {
        return mAudioFormat;
    }

    /**
     * Returns an AudioFormat encoding constant, assuming 16-bit PCM when the format names none; -1
     * before init.
     */
    public int getAudioFormat() {
        int audioFormat;
        if (mAudioFormat == null) {
            return -1;
        }
        if (mAudioFormat.containsKey(KEY_PCM_ENCODING)) {
            audioFormat = mAudioFormat.getInteger(KEY_PCM_ENCODING);
        } else {
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
        return audioFormat;
    }

    public long getDurationUs() {
        if (mAudioFormat == null) {
            return -1;
        }
        if (mAudioFormat.containsKey(MediaFormat.KEY_DURATION)) {
            return mAudioFormat.getLong(MediaFormat.KEY_DURATION);
        } else {
            return 0;
        }
    }

    /**
     * The offset is relative to the first frame: with a first sample at 23000 µs, seekTo(1000000)
     * targets 1023000 µs. Only the target and flag are stored here.
     */
    public void seekTo(long presentationTimeUs) {
        if (mState != STATE_RUNNING) {
            throw new IllegalStateException("seekTo() called on state " + mState);
        }
        this.seekTimeUs = firstFramePresentationTimeUs + presentationTimeUs;
        this.seeking = true;
    }

    /**
     * @param repeatCount 播放次数
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void start() {
        start(0);
    }

    /**
     * The given time goes to the extractor as is, without the first-frame offset that seekTo adds.
     */
    public void start(final long presentationTimeUs) {
        if (mState != STATE_INITIALIZED) {
            throw new IllegalStateException("start() called on uninitialized MediaAudioDecoder.");
        }
        mState = STATE_RUNNING;
        decoderHandler.post(new Runnable() {
            @Override
            public void run() {
                mAudioExtractor.seekTo(presentationTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                mAudioCodec.start();
                processInputOutput();
            }
        });
    }

    /**
     * Flips the state and never throws. The decode loop exits within one dequeue timeout and then
     * releases everything on its own thread; a decoder initialised but never started has no loop
     * and is released here.
     */
    public void stop() {
        if (mState != STATE_RUNNING) {
            FinLog.e(TAG, "stop() called on state " + mState);
        }
        if (mState == STATE_INITIALIZED) {
            stopInternal();
        }
        mState = STATE_STOPPED;
    }

    public void setPcmAvailableListener(OnPcmAvailableListener listener) {
        mOnPcmAvailableListener = listener;
    }

    private ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buffer = codec.getInputBuffer(index);
        } else {
            ByteBuffer[] buffers = codec.getInputBuffers();
            buffer = buffers[index];
        }
        return buffer;
    }

    private ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        ByteBuffer buffer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buffer = codec.getOutputBuffer(index);
        } else {
            ByteBuffer[] buffers = codec.getOutputBuffers();
            buffer = buffers[index];
        }
        return buffer;
    }

    /**
     * 因为会阻塞调用，所以使用了单独的线程来处理输出输入问题
     */
    private void processInputOutput() {
        new Thread("ProcessInputOutput") {
            @Override
            public void run() {
                // One input and one output per pass, each waiting up to 10 ms; the results are
                // ignored and the state is rechecked on every pass.
                while (mState == STATE_RUNNING) {
                    feedInputBuffer();
                    drainOutputBuffer();
                }
                stopInternal();
            }
        }.start();
    }

    private void seekToInternal() {
        // Flush returns every queued input and pending output buffer to the codec, dropping
        // decoded data from before the jump; the extractor then lands on the sync sample closest
        // to the target.
        mAudioCodec.flush();
        mAudioExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    /**
     * A pending seek flushes first. That flush takes back the index just dequeued, so
     * getInputBuffer may return null or throw, and the buffer is then skipped.
     */
    private void onInputBufferAvailable(MediaCodec codec, int index) {
        if (seeking) {
            seekToInternal();
            seeking = false;
        }
        try {
            inputBuffer = getInputBuffer(codec, index);
        } catch (IllegalStateException e) {
            // 这里应该是走了codec.flush()访问了无效buffer了
            Log.e(TAG, "MediaCodec.flush() may be called.");
            return;
        }
        if (inputBuffer == null) {
            return;
        }
        inputBuffer.clear();
        int sampleSize = mAudioExtractor.readSampleData(inputBuffer, 0);
        if (sampleSize < 0 && repeatCount > 0) {
            repeatCount--;
        }
        if (sampleSize < 0 && (repeatCount == -1 || repeatCount > 0)) {
            seekTo(0);
            onInputBufferAvailable(codec, index);
        } else if (sampleSize < 0) {
            // An empty buffer with the end-of-stream flag; the codec later emits an output buffer
            // with the same flag, which becomes onPcmEnd.
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            // The timestamp is rebased to the first frame: a sample at 1023000 µs with a first
            // frame at 23000 µs is queued as 1000000. advance must follow so the next read gets
            // the next sample.
            codec.queueInputBuffer(index, 0, sampleSize, mAudioExtractor.getSampleTime() - firstFramePresentationTimeUs, mAudioExtractor.getSampleFlags());
            mAudioExtractor.advance();
        }
    }

    private void onOutputBufferAvailable(
            MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
        // Output from before a pending seek is dropped without release; the coming flush takes the
        // buffer back.
        if (seeking) {
            return;
        }
        try {
            outputBuffer = getOutputBuffer(codec, index);
        } catch (IllegalStateException e) {
            // 这里应该是走了codec.flush()访问了无效buffer了
            Log.e(TAG, "MediaCodec.flush() may be called.");
            return;
        }
        // Copies offset to offset+size into a fresh array, so the listener keeps the bytes after
        // the codec buffer is released.
        byte[] decodedBuffer = new byte[bufferInfo.size];
        outputBuffer.position(bufferInfo.offset);
        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        outputBuffer.get(decodedBuffer);

        // At end of stream the listener gets onPcmEnd and not the copied bytes.
        if (((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)) {
            if (mOnPcmAvailableListener != null) {
                FinLog.e(TAG, "T-onOutputBufferAvailable: onPcmEnd");
                mOnPcmAvailableListener.onPcmEnd();
            }
        } else {
            if (mOnPcmAvailableListener != null) {
                mOnPcmAvailableListener.onPcm(decodedBuffer, bufferInfo.presentationTimeUs);
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    private void onOutputFormatChanged(MediaCodec codec, MediaFormat mediaFormat) {
        mAudioFormat = mediaFormat;
    }

    private boolean feedInputBuffer() {
        int index  = mAudioCodec.dequeueInputBuffer(DEQUEUE_WAIT_TIME_US);
        if (index < 0) {
            return false;
        }
        onInputBufferAvailable(mAudioCodec, index);
        return true;
    }

    private boolean drainOutputBuffer() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int index = mAudioCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_WAIT_TIME_US);
        // Checked before the negative test because INFO_OUTPUT_FORMAT_CHANGED is itself a negative
        // value.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            onOutputFormatChanged(mAudioCodec, mAudioCodec.getOutputFormat());
            return true;
        }
        if (index < 0) {
            return false;
        }
        onOutputBufferAvailable(mAudioCodec, index, bufferInfo);
        return true;
    }

    /**
     * Runs on the decode thread after the loop ends, or in stop() when no loop was started.
     * Quitting the looper ends the handler thread.
     */
    private void stopInternal() {
        mAudioCodec.stop();
        mAudioCodec.release();
        mAudioExtractor.release();
        mAudioExtractor = null;
        mOnPcmAvailableListener = null;
        decoderHandler.getLooper().quit();
        decoderHandler = null;
    }

    /**
     * Picks the first track whose MIME contains "audio/" and selects it so reads return only its
     * samples; -1 when none matches.
     */
    private int selectAudioTrack(MediaExtractor extractor) {
        int numTrack = extractor.getTrackCount();
        Log.i(TAG, "selectAudioTrack: " + numTrack);
        for (int i = 0; i < numTrack; ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.contains("audio/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
