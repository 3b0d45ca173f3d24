/*
 * Describes every MediaCodec on the device as a JSON array. Each entry holds the codec name and,
 * for each supported MIME type, its color formats with a readable alias. The result is logged in
 * chunks and returned as a string. A single instance is created lazily through a holder class. If
 * enumeration fails it returns an empty string. A type whose capabilities throw
 * IllegalArgumentException is still listed, but without a colorFormats entry.
 */
package cn.rongcloud.rtc.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class RTCCodecInfo {
    private static final String TAG = "RTCCodecInfo";
    /**
     * Vendor color format codes, given readable names in getCodecCapabilities.
     */
    private final static int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;
    private final static int COLOR_QCOM_FORMATYVU420PackedSemiPlanar16m4ka = 0x7FA30C02;
    private final static int COLOR_QCOM_FORMATYVU420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;
    private final static int COLOR_QCOM_FORMATYVU420PackedSemiPlanar32m4ka = 0x7FA30C01;
    private final static int COLOR_FormatYUV420Flexible = 0x7F420888;            //COLOR_FormatYUV420Flexible: 2135033992

    private static class SingletonHolder {
        static RTCCodecInfo info = new RTCCodecInfo();
    }

    private RTCCodecInfo() {

    }

    /**
     * The holder class is initialized on the first call, so the instance is created once and
     * lazily, with the class loader's initialization lock guarding it.
     */
    public static RTCCodecInfo getInstance() {
        return SingletonHolder.info;
    }

    public String getMediaCodecInfo() {
        MediaCodecInfo codecInfo;
        JSONArray codecinfos = new JSONArray();
        try {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                codecInfo = MediaCodecList.getCodecInfoAt(i);
                JSONObject Codecinfo = new JSONObject();
                if (codecInfo == null) continue;
                Codecinfo.put("codecName", codecInfo.getName());

                JSONArray mediaTypearray = new JSONArray();
                for (String mediaType : codecInfo.getSupportedTypes()) {
                    JSONObject jsonObject_mediaType = new JSONObject();
                    jsonObject_mediaType.put("mimeType", mediaType);

                    // This catch only skips the color formats of one MIME type; the type is still
                    // added below.
                    try {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mediaType);
                        JSONArray colors = new JSONArray();
                        if (codecCapabilities != null) {
                            for (int color : codecCapabilities.colorFormats) {
                                JSONObject jsonObject_colorFormat = new JSONObject();
                                jsonObject_colorFormat.put("color", color);
                                jsonObject_colorFormat.put("alias",getCodecCapabilities(color));
                                colors.put(jsonObject_colorFormat);
                            }
                        }
                        jsonObject_mediaType.put("colorFormats", colors);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    mediaTypearray.put(jsonObject_mediaType);
                }
                Codecinfo.put("mediaTypes", mediaTypearray);
                codecinfos.put(Codecinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // A logging failure is caught so it cannot change the returned string.
        try {
            show(codecinfos.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return codecinfos.toString();
    }

    /**
     * Unknown codes fall back to hexadecimal: 1000 becomes "0x3e8".
     */
    private static String getCodecCapabilities(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "COLOR_FormatYUV420Planar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "COLOR_FormatYUV420SemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return "COLOR_TI_FormatYUV420PackedSemiPlanar";
            case COLOR_QCOM_FORMATYVU420PackedSemiPlanar16m4ka:
                return "COLOR_QCOM_FORMATYVU420PackedSemiPlanar16m4ka";
            case COLOR_QCOM_FORMATYVU420PackedSemiPlanar64x32Tile2m8ka:
                return "COLOR_QCOM_FORMATYVU420PackedSemiPlanar64x32Tile2m8ka";
            case COLOR_QCOM_FORMATYVU420PackedSemiPlanar32m4ka:
                return "COLOR_QCOM_FORMATYVU420PackedSemiPlanar32m4ka";
            case COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m:
                return "COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m";
            case COLOR_FormatYUV420Flexible:
                return "COLOR_FormatYUV420Flexible";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                return "COLOR_FormatSurface";
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                return "COLOR_QCOM_FormatYUV420SemiPlanar";
            default:
                return "0x" + Integer.toHexString(colorFormat);
        }
    }

    /**
     * Writes the text in pieces of at most 4000 characters: 9000 characters log as 4000, 4000 and
     * 1000. Each piece is trimmed, so whitespace at a boundary is lost from the log.
     */
    private  static void show(String msg) {
        String result = msg.trim();
        int maxLength = 4000;
        int start = 0;
        while (start < result.length()) {
            String substring;
            if (result.length() <= start + maxLength) {
                substring = result.substring(start);
            } else {
                substring = result.substring(start, start + maxLength);
            }
            start += maxLength;
            Log.i(TAG, substring.trim());
        }
    }
}
