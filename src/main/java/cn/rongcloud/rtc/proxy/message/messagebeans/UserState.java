/*
 * Pairs a user id with a join, leave or offline State and makes the pair Parcelable. State travels
 * as an int code: writeToParcel writes the user id and then the code, and the Parcel constructor
 * reads them back in that order, mapping the code through State.valueOf.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class UserState implements Parcelable {

    private String userId;
    private State state;

    public UserState() {

    }

    public UserState(String userId, State state) {
        this.userId = userId;
        this.state = state;
    }

    public UserState(Parcel in) {
        setUserId(ParcelUtils.readFromParcel(in));
        // Any code outside the defined values comes back as NONE rather than failing.
        setState(State.valueOf(ParcelUtils.readIntFromParcel(in)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        // Calls getValue on state, so state must be set before the object is parcelled.
        dest.writeInt(state.getValue());
    }

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel source) {
            return new UserState(source);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Each constant carries a code from -1 to 2; NONE doubles as the result for codes that match
     * no constant.
     */
    public enum State {
        /**
         * none
         */
        NONE(-1),
        /**
         * on join
         */
        JOIN(0),
        /**
         * on left
         */
        LEFT(1),
        /**
         * off line
         */
        OFFLINE(2);

        /**
         * value
         */
        int value;

        /**
         * value
         * @param value param
         * @return state
         */
        public static State valueOf(int value) {
            // Scans the constants in order: valueOf(1) returns LEFT, while valueOf(5) matches
            // nothing and falls through to NONE.
            for (State type : State.values()) {
                if (value == type.value) {
                    return type;
                }
            }
            return NONE;
        }

        /**
         * init
         * @param value param
         */
        State(int value) {
            this.value = value;
        }

        /**
         * get value
         * @return value
         */
        public int getValue() {
            return value;
        }
    }
}
