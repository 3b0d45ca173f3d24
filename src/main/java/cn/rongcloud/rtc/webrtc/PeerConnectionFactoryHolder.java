/*
 * Builds and owns one PeerConnectionFactory, configured once from the RTC config, and hands out
 * tracks, local streams and peer connections made by it. The constructor initializes the library,
 * picks software or default hardware codec factories, and builds the factory. Any exception there
 * is only logged, which leaves the factory null. While the factory is null, track and local stream
 * creation throw NullPointerException, but createPeerConnection returns null. Video tracks from
 * preserved resources are kept in a list, so release can dispose them before it disposes the
 * factory. onUpdate writes a key into the library's global field trials.
 */
package cn.rongcloud.rtc.webrtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.DefaultVideoDecoderFactory;
import cn.rongcloud.rtc.core.DefaultVideoEncoderFactory;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.PeerConnectionFactory;
import cn.rongcloud.rtc.core.SoftwareVideoDecoderFactory;
import cn.rongcloud.rtc.core.SoftwareVideoEncoderFactory;
import cn.rongcloud.rtc.core.VideoDecoderFactory;
import cn.rongcloud.rtc.core.VideoEncoderFactory;
import cn.rongcloud.rtc.core.VideoSource;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.signal.IUpdateUdpObfuscationKeyListener;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.List;

public class PeerConnectionFactoryHolder implements IUpdateUdpObfuscationKeyListener {
    private static final String TAG = "PCFactoryHolder";

    private PeerConnectionFactory factory;

    /**
     * Video tracks created for resources marked preserved. Only disposePreservedTracks disposes
     * and clears them.
     */
    private List<VideoTrack> mPreservedTracks = new ArrayList<>();

    /**
     * Shared constraints reused for every audio source that onCreateAudioTrack makes.
     */
    private MediaConstraints audioConstraints;
    private static final boolean UDP_ENCRYPT_SUPPORT = true;

    /**
     * The factory is created immediately. If that fails, the holder is still constructed, with a
     * null factory.
     */
    public PeerConnectionFactoryHolder(Context context, RCRTCConfigImpl config,
                                       AudioDeviceModule adm, MediaConstraints audioConstraints) {
        this.audioConstraints = audioConstraints;
        createRongRTCConnectionFactory(context, config, adm);
    }

    private void createRongRTCConnectionFactory(Context context, RCRTCConfigImpl rtcConfig, AudioDeviceModule adm) {
        try {
            FinLog.v(TAG, "createRongRTCConnectionFactory");
            // Returns early when a factory already exists, so an existing factory is never
            // replaced.
            if (factory != null) {
                FinLog.v(TAG, "factory is not null!  " + factory);
                return;
            }

            FinLog.d(TAG, "rtcConfig - " + rtcConfig.toString());

            PeerConnectionFactory.Options option = new PeerConnectionFactory.Options();
            option.disableNetworkMonitor = true;
            // UDP_ENCRYPT_SUPPORT is a constant true, so disableEncryption always ends up as the
            // inverse of isSRTPEnable: SRTP on gives false, and SRTP off gives true.
            if (UDP_ENCRYPT_SUPPORT) {
                option.disableEncryption = true;
                if (rtcConfig.isSRTPEnable()) {
                    option.disableEncryption = false;
                }
            } else {
                option.disableEncryption = !rtcConfig.isSRTPEnable();
            }
            // The field trials and the internal tracer are fixed here, and the static initialize
            // call runs before the factory builder is used.
            PeerConnectionFactory.InitializationOptions.Builder encodeOptionBuild =
                    PeerConnectionFactory.InitializationOptions.builder(context).setFieldTrials(
                            "WebRTC-TimestampOffsetAdvertised/Enabled/" +
                                    "WebRTC-AbsSendAdvertised/Enabled/" +
                                    "WebRTC-AudioLevelAdvertised/Enabled/")
                            .setEnableInternalTracer(true);
            PeerConnectionFactory.InitializationOptions encodeOption = encodeOptionBuild.createInitializationOptions();
            PeerConnectionFactory.initialize(encodeOption);
            // Stays null unless texture encoding is enabled, so otherwise the hardware codec
            // factories receive a null shared EGL context.
            EglBase.Context renderEGLContext = null;

            if (rtcConfig.isEncoderTexture()) {
                renderEGLContext = RTCEngineImpl.getInstance().getEglBaseContext();
            }
            VideoEncoderFactory encoderFactory;
            VideoDecoderFactory decoderFactory;
            // video encode
            FinLog.d(TAG, "videoConfig: isHardWareEncode " + rtcConfig.isHardWareEncoder());
            // With the hardware encoder off, the pure software factory is used. Otherwise the
            // default factory gets the EGL context, a fixed true flag and the config's
            // high-profile flag.
            if (!rtcConfig.isHardWareEncoder()) {
                FinLog.e(TAG, "No use HW encoder !");
                encoderFactory = new SoftwareVideoEncoderFactory();
            } else {
                encoderFactory = new DefaultVideoEncoderFactory(renderEGLContext, true, rtcConfig.isEncoderHighProfile());
            }

            // video decode
            FinLog.v(TAG, "videoConfig: isHardWareDecode " + rtcConfig.isHardWareDecoder());
            // The decoder side mirrors the encoder choice, driven by its own config flag, and
            // shares the same EGL context.
            if (!rtcConfig.isHardWareDecoder()) {
                FinLog.e(TAG, "No use HW decoder !");
                decoderFactory = new SoftwareVideoDecoderFactory();
            } else {
                decoderFactory = new DefaultVideoDecoderFactory(renderEGLContext);
            }
            FinLog.v(TAG, "audioConfig: audioSource " + rtcConfig.getAudioSource()
                    + " sampleRate " + rtcConfig.getAudioSampleRate()
                    + " is stereo = " + rtcConfig.isStereo());
            // Options, both codec factories and the supplied audio device module all feed one
            // builder. The factory it produces is the only state the rest of the class depends on.
            PeerConnectionFactory.Builder factoryBuilder = PeerConnectionFactory.builder()
                    .setOptions(option)
                    .setVideoDecoderFactory(decoderFactory)
                    .setVideoEncoderFactory(encoderFactory)
                    .setAudioDeviceModule(adm);
            factory = factoryBuilder.createPeerConnectionFactory();
            Log.d(TAG, "createRongRTCConnectionFactory: end");
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 往轨道上绑定数据源
     *
     * @param resource
     */
    public boolean bindingTrack(IStreamResource resource) {
        // Returns false without touching the resource when it is null or has an empty tag or
        // stream id. Otherwise it returns true, including when the resource already had a track
        // that is kept as is.
        if (resource == null || TextUtils.isEmpty(resource.getTag()) || TextUtils.isEmpty(resource.getStreamId())) {
            return false;
        }

        // The check and the set run under the holder's lock, so concurrent binds of one resource
        // create at most one track. A NullPointerException from createTrack can still escape here
        // when the factory is null.
        synchronized (this) {
            if (resource.getTrack() == null) {
                resource.setTrack(createTrack(resource));
            }
        }
        return true;
    }

    public MediaStreamTrack createTrack(IStreamResource resouce)
            throws NullPointerException {
        if (factory == null) {
            throw new NullPointerException("PeerConnectionFactory is Null");
        }
        // Only an ILocalVideoStreamResource yields a video track. Every other resource gets an
        // audio track.
        return resouce instanceof ILocalVideoStreamResource ? onCreateVideoTrack((ILocalVideoStreamResource) resouce) : onCreateAudioTrack(resouce);
    }

    private MediaStreamTrack onCreateAudioTrack(IStreamResource resource) {
        RLog.d(TAG, "getAudioTrack: ");
        // Each call makes a new audio source from the shared constraints. The track id is the
        // stream id, an underscore and the audio type description, and the track starts enabled.
        AudioSource audioSource = factory.createAudioSource(audioConstraints);
        MediaStreamTrack track = factory.createAudioTrack(
                resource.getStreamId() + "_" + RCRTCMediaType.AUDIO.getDescription(),
                audioSource
        );
        track.setEnabled(true);
        return track;
    }

    private VideoTrack onCreateVideoTrack(ILocalVideoStreamResource resource) {
        VideoSource videoSource = factory.createVideoSource(resource.isScreencast());
        // The source is adapted to the resource's dimensions and fps value before the track is
        // created on it.
        videoSource.adaptOutputFormat(resource.getHeight(), resource.getWidth(), resource.getVideoFps().getFps());
        // The id uses the same pattern as audio: stream id "s1" gives "s1_" followed by the video
        // type description.
        VideoTrack aTrack = factory.createVideoTrack(resource
                .getStreamId() + "_" + RCRTCMediaType.VIDEO.getDescription(), videoSource);
        aTrack.setVideoSource(videoSource);

        // Non-preserved tracks are not remembered by the holder, and disposePreservedTracks never
        // touches them.
        if (resource.isPreserved()) {
            mPreservedTracks.add(aTrack);
        }
        return aTrack;
    }

    public void disposePreservedTracks() {
        for (VideoTrack track : mPreservedTracks) {
            // Each dispose has its own try, so one failing track doesn't stop the rest. The list
            // is cleared afterwards either way, so a second call does nothing.
            try {
                track.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mPreservedTracks.clear();
    }

    public void release() {
        // Preserved tracks are disposed before the factory that made them. Nulling the factory
        // makes repeated calls skip dispose, and later creation calls fail fast.
        disposePreservedTracks();

        if (factory != null) {
            factory.dispose();
        }
        factory = null;
    }

    public MediaStream createLocalMediaStream(String streamId) {
        if (factory == null) {
            throw new NullPointerException("PeerConnectionFactory is Null");
        }
        return factory.createLocalMediaStream(streamId);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                               MediaConstraints pcConstraints,
                                               RTCConnectionHolder.PCObserver pcObserver) {
        // Unlike the other creators, this returns null instead of throwing when no factory exists,
        // so callers must check the result.
        return factory == null ? null : factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);
    }

    @Override
    public void onUpdate(String key) {
        // Sets the library's global field trials to a single entry made of the trial name, a
        // slash, the key and a trailing slash. The call is static and does not use this holder's
        // factory.
        PeerConnectionFactory.initializeFieldTrials("RongcloudUdpEncryptKey/" + key + "/");
    }
}
