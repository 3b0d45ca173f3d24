/*
 * Defines a kick signalling message that has no payload. It encodes to an empty byte array,
 * ignores any bytes it is built from, and writes nothing to or reads nothing from a Parcel.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RCRTC:kick", flag = 16)
public class KickMessage extends MessageContent {

    private static final String TAG = "KickMessage";

    public static final Parcelable.Creator<KickMessage> CREATOR = new Parcelable.Creator<KickMessage>() {
        @Override
        public KickMessage createFromParcel(Parcel source) {
            return new KickMessage(source);
        }

        @Override
        public KickMessage[] newArray(int size) {
            return new KickMessage[size];
        }
    };

    /**
     * The received bytes are not parsed, since the message has no fields.
     */
    public KickMessage(byte[] data) {
    }

    private KickMessage(Parcel in) {

    }

    @Override
    public int describeContents() { return 0; }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }
}
