/*
 * Wraps a received video frame and exposes its pixels through one of two views: a texture view for
 * GPU frames, or an I420 view with plane accessors and copy helpers. The constructor picks the
 * view once from the buffer's runtime type. Metadata such as rotation and timestamp is read
 * straight from the wrapped frame. The inner buffer classes only delegate to the underlying
 * buffer.
 */
package cn.rongcloud.rtc.base;

import android.graphics.Matrix;

import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.YuvHelper;
import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;

/**
 * 订阅远端视频流可获得原始数据
 * */
public class RCRTCRemoteVideoFrame {
    private static final String TAG = "RCRTCRemoteVideoFrame";

    private final VideoFrame mVideoFrame;
    private final RTCBuffer mBuffer;


    public RCRTCRemoteVideoFrame(final VideoFrame videoFrame) {
        mVideoFrame = videoFrame;
        VideoFrame.Buffer buffer = videoFrame.getBuffer();
        // With no buffer, getBuffer returns null, so callers must check before casting.
        if (buffer == null) {
            mBuffer = null;
            FinLog.e(TAG, "VideoFrame Buffer Is Null");
            return;
        }

        if (buffer instanceof VideoFrame.TextureBuffer) {
            mBuffer = new RTCOESTextureBuffer((VideoFrame.TextureBuffer) buffer);
        } else {
            // Any non-texture buffer is cast to I420Buffer, so it must be one or a
            // ClassCastException is thrown here.
            mBuffer = new RTCI420Buffer((VideoFrame.I420Buffer) buffer);
        }
    }

    /**
     * Callers test with instanceof against RTCI420Buffer or RTCOESTextureBuffer to reach
     * format-specific data.
     */
    public interface RTCBuffer {
        int getWidth();

        int getHeight();
    }

    public RTCBuffer getBuffer() {
        return mBuffer;
    }

    public int getRotation() {
        return mVideoFrame.getRotation();
    }

    public long getTimestampNs() {
        return mVideoFrame.getTimestampNs();
    }

    /**
     * Width after applying rotation; for 90 or 270 degrees this is the buffer's height.
     */
    public int getRotatedWidth() {
        return mVideoFrame.getRotatedWidth();
    }

    public int getRotatedHeight() {
        return mVideoFrame.getRotatedHeight();
    }

    public class RTCI420Buffer implements RTCBuffer {
        private final VideoFrame.I420Buffer mI420Buffer;

        RTCI420Buffer(VideoFrame.I420Buffer i420Buffer) {
            mI420Buffer = i420Buffer;
        }

        public ByteBuffer getDataY() {
            return mI420Buffer.getDataY();
        }

        public ByteBuffer getDataU() {
            return mI420Buffer.getDataU();
        }

        public ByteBuffer getDataV() {
            return mI420Buffer.getDataV();
        }

        public int getStrideY() {
            return mI420Buffer.getStrideY();
        }

        public int getStrideU() {
            return mI420Buffer.getStrideU();
        }

        public int getStrideV() {
            return mI420Buffer.getStrideV();
        }

        @Override
        public int getWidth() {
            return mI420Buffer.getWidth();
        }

        @Override
        public int getHeight() {
            return mI420Buffer.getHeight();
        }
        /**
         * Writes a packed I420 image into dst: the Y, then U, then V planes without stride
         * padding. A 640x480 frame needs 640*480 + 2*320*240 = 460800 bytes.
         */
        public void copy(ByteBuffer dst){
            YuvHelper.I420Copy(getDataY(), getStrideY(),
                    getDataU(), getStrideU(),
                    getDataV(), getStrideV(),
                    dst,
                    getWidth(), getHeight());
        }
        /**
         * Needs the same size as copy, but the U and V samples are interleaved into one plane
         * after Y.
         */
        public void toNV12(ByteBuffer dst){
            YuvHelper.I420ToNV12(getDataY(), getStrideY(),
                    getDataU(), getStrideU(),
                    getDataV(), getStrideV(),
                    dst,
                    getWidth(), getHeight());
        }

    }

    public class RTCOESTextureBuffer implements RTCBuffer {
        private final VideoFrame.TextureBuffer mTextureBuffer;

        RTCOESTextureBuffer(VideoFrame.TextureBuffer buffer) {

            mTextureBuffer = buffer;
        }

        public int getTextureId() {
            return mTextureBuffer.getTextureId();
        }

        public Matrix getTransformMatrix() {
            return mTextureBuffer.getTransformMatrix();
        }

        public float[] getOriginalMatrix() {
            return mTextureBuffer.getOriginalMatrix();
        }

        @Override
        public int getWidth() {
            return mTextureBuffer.getWidth();
        }

        @Override
        public int getHeight() {
            return mTextureBuffer.getHeight();
        }
    }
}
