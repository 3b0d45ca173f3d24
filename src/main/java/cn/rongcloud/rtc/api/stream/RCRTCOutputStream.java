package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.webrtc.IStreamResource;

/**
 * A stream the local user can publish.
 */
public interface RCRTCOutputStream extends RCRTCStream, IStreamResource {
}
