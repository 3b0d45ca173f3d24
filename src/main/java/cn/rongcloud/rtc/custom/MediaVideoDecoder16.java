/*
 * Decodes the video track of a file region and hands each frame to a listener, converted to NV21,
 * with its stride, slice height and a millisecond timestamp. init picks the first decoder that
 * supports the track's MIME type and offers a color format from the accepted list, and forces that
 * format on it. start runs decode on its own thread, which feeds samples and drains frames until
 * the end-of-stream output, then releases the codec and extractor and calls onFrameEnd. Stride and
 * slice height begin as width and height and are replaced by values from any output format change.
 */
package cn.rongcloud.rtc.custom;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import cn.rongcloud.rtc.utils.FinLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaVideoDecoder16 extends MediaVideoDecoder {
    private static final String TAG = "MediaVideoDecoder16";

    private static final String MEDIA_FORMAT_STRIDE = "stride";
    private static final String MEDIA_FORMAT_SLICE_HEIGHT = "slice-height";

    private static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;
    private static final int COLOR_QCOM_FORMATYVU420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;
    private static final int COLOR_QCOM_FORMATYVU420PackedSemiPlanar16m4ka = 0x7FA30C02;
    private static final int COLOR_QCOM_FORMATYVU420PackedSemiPlanar32m4ka = 0x7FA30C01;

    /**
     * findDecoder walks the codec's own format list and takes the first entry found here, so the
     * codec's order, not this list's, decides which format is used.
     */
    private static final int[] supportedColorList = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, // NV12
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, // I420
            MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar,
            COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m,
            COLOR_QCOM_FORMATYVU420PackedSemiPlanar64x32Tile2m8ka,
            COLOR_QCOM_FORMATYVU420PackedSemiPlanar16m4ka,
            COLOR_QCOM_FORMATYVU420PackedSemiPlanar32m4ka};

    private MediaExtractor extractor;
    private MediaCodec videoDecoder;
    private MediaFormat mVideoFormat = null;

    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * These start at the display size and are updated on the decode thread from output format
     * changes; both size the converted frame.
     */
    private int mStride = 0;
    private int mSliceHeight = 0;
    private int mColorFormat = 0;

    /**
     * Created once with the object, so start() can succeed only once; Thread.start throws on a
     * second call.
     */
    private Thread mDecodeTask = new Thread("DecodeTask") {
        @Override
        public void run() {
            decode();
        }
    };

    @Override
    public boolean init(FileDescriptor fd, long offset, long len) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(fd, offset, len);

            int videoIndex = selectVideoTrack(extractor);

            mVideoFormat = extractor.getTrackFormat(videoIndex);
            String mime = mVideoFormat.getString(MediaFormat.KEY_MIME);

            DecoderProperties properties = findDecoder(mime);
            if (properties == null) {
                extractor.release();
                return false;
            }
            // Asks the decoder to output in the color format that was found, which convert() later
            // relies on.
            mVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, properties.colorFormat);
            mColorFormat = properties.colorFormat;
            // Until the decoder reports its own stride and slice height, frames are treated as
            // tightly packed.
            mWidth = mStride = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            mHeight = mSliceHeight = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);

            // Created by name, so the codec whose capabilities were checked is the one used.
            videoDecoder = MediaCodec.createByCodecName(properties.name);
            videoDecoder.configure(mVideoFormat, null, null, 0);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();

            if (videoDecoder != null) {
                try {
                    videoDecoder.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (extractor != null) {
                try {
                    extractor.release();
                }catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    private void decode() {
        videoDecoder.start();

        while (true) {
            // Zero timeout: if no input buffer is free, the pass goes straight to output, which
            // waits up to 10000 µs.
            int index = videoDecoder.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer inputBuffer = videoDecoder.getInputBuffers()[index];
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        //当前没有更多数据可读，但是并不代表将来仍然如此，
                        //这里发送结束符
                        videoDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        videoDecoder.queueInputBuffer(index, 0, sampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    }
                }
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = videoDecoder.dequeueOutputBuffer(bufferInfo, 10000);
            // Negative results include try-again and format changes. Only a format change is acted
            // on, and every negative result loops back.
            if (outputIndex < 0) {
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = videoDecoder.getOutputFormat();
                    // A missing key gives 0, and 0 keeps the previous value.
                    int sliceHeight = newFormat.containsKey(MEDIA_FORMAT_SLICE_HEIGHT) ? newFormat.getInteger(MEDIA_FORMAT_SLICE_HEIGHT) : 0;
                    int stride = newFormat.containsKey(MEDIA_FORMAT_STRIDE) ? newFormat.getInteger(MEDIA_FORMAT_STRIDE) : 0;
                    // Note: that the format can change in the mid-stream
                    // so we will take the video dimensions from this format
                    if (sliceHeight != 0) {
                        mSliceHeight = sliceHeight;
                    }

                    if (stride != 0) {
                        mStride = stride;
                    }
                }
                continue;
            } else {
                // At end of stream, stop, codec release and extractor release each sit in their
                // own try, so a failure in one does not skip the rest or onFrameEnd.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    try {
                        videoDecoder.stop();
                    }catch (Exception e){
                        FinLog.e(TAG, "Media Decoder stop failed" + e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        videoDecoder.release();
                    }catch (Exception e) {
                        FinLog.e(TAG, "Media Decoder release failed" + e.getMessage());
                        e.printStackTrace();
                    }
                    try {
                        extractor.release();
                    }catch (Exception e) {
                        FinLog.e(TAG, "VideoExtractor release failed" + e.getMessage());
                        e.printStackTrace();
                    }
                    if (mOnFrameAvailableListener != null) {
                        mOnFrameAvailableListener.onFrameEnd();
                    }
                    return;
                } else {
                    ByteBuffer outputBuffer = videoDecoder.getOutputBuffers()[outputIndex];
                    if (outputBuffer != null) {
                        // The frame is copied before release, so the listener owns the array.
                        byte[] outData = new byte[outputBuffer.limit()];
                        outputBuffer.get(outData);

                        if (mOnFrameAvailableListener != null) {
                            // Stride and slice height are passed as the frame's width and height;
                            // the timestamp goes from µs to ms, so 40000 µs becomes 40.
                            mOnFrameAvailableListener.onFrame(convert(outData), mStride, mSliceHeight, 0, bufferInfo.presentationTimeUs / 1000);
                        }

                        videoDecoder.releaseOutputBuffer(outputIndex, true);
                    }
                }
            }
        }
    }

    /**
     * Walks every registered codec and skips encoders. For the first decoder that lists the MIME
     * type exactly, it logs the color formats in hex and returns the decoder with the first format
     * that is also in the accepted list. A decoder with no accepted format is passed over and the
     * search goes on; null means none qualified.
     */
    private DecoderProperties findDecoder(String mime) {
        int mediaCodecCount = MediaCodecList.getCodecCount();

        for (int i=0; i<mediaCodecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo == null || codecInfo.isEncoder()) {
                continue;
            }

            String name = null;
            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (String type : supportedTypes) {
                if (type.equals(mime)) {
                    name = codecInfo.getName();
                    break;
                }
            }

            if (name != null) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mime);
                for (int colorFormat : codecCapabilities.colorFormats) {
                    Log.i(TAG, "ColorFormat: " + Integer.toHexString(colorFormat));
                }
                for (int colorFormat : codecCapabilities.colorFormats) {
                    for (int checkColorFormat : supportedColorList) {
                        if (colorFormat == checkColorFormat) {
                            return new DecoderProperties(name, colorFormat);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * YUV420 planar input is reordered from I420; every other accepted format is treated as
     * semi-planar and has its chroma byte pairs swapped.
     */
    private byte[] convert(byte[] data) {
        if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            return I420ToNv21(data);
        } else {
            return Nv12ToNv21(data, mStride, mSliceHeight);
        }
    }

    /**
     * Copies the Y plane and swaps each chroma byte pair. At 640x480 that is 307200 Y bytes and
     * 76800 pairs, giving 460800 bytes. convert() passes stride and slice height, the frame size the
     * listener is given.
     */
    private byte[] Nv12ToNv21(byte[] nv12, int width, int height) {
        byte[] res = new byte[(width * height * 3)/2];
        int ySize = width * height;
        System.arraycopy(nv12, 0, res, 0, ySize);
        for (int i=0; i<ySize/4; i++) {
            res[ySize + i*2] = nv12[ySize + i*2 + 1];
            res[ySize + i*2 + 1] = nv12[ySize + i*2];
        }

        return res;
    }

    /**
     * Copies the Y plane, then interleaves V from the third plane with U from the second. At a
     * stride of 640 and a slice height of 480, frameSize is 307200, U starts at 307200 and V at
     * 384000, and 76800 pairs fill the 153600 chroma bytes. The output is as long as the input.
     */
    public byte[] I420ToNv21(byte[] input) {
        byte[] output = new byte[input.length];
        final int frameSize = mStride * mSliceHeight;

        ByteBuffer y = ByteBuffer.wrap(output, 0, frameSize);
        ByteBuffer vu = ByteBuffer.wrap(output, frameSize, frameSize / 2);

        y.put(input, 0, frameSize);

        for (int i = 0; i < frameSize / 4; i += 1) {
            vu.put(input[i + frameSize + frameSize / 4]); // Cr
            vu.put(input[i + frameSize]); // Cb
        }

        return output;
    }

    private byte[] I420ToNv21(byte[] data, int width, int height) {
        byte[] ret = new byte[data.length];
        int total = width * height;

        System.arraycopy(data, 0, ret, 0, total);
        // swap Cb,Cr
        for (int i = 0; i < total / 2; i += 2) {
            ret[total + i] = data[(total / 4) + total + (i / 2)];
            ret[total + i + 1] = data[(i / 2) + total];
        }
        return ret;
    }

    /**
     * Starts the decode thread; init must have succeeded first, because decode uses the codec and
     * extractor it created.
     */
    public void start() {
        mDecodeTask.start();
    }

    public void stop() {
    }

    /**
     * Pairs the chosen codec's name with the accepted color format found for it.
     */
    private class DecoderProperties {
        public String name;
        public int colorFormat;

        public DecoderProperties(String name, int colorFormat) {
            this.name = name;
            this.colorFormat = colorFormat;
        }
    }
}
