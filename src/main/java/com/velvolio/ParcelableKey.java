package com.velvolio;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvolio.protocol.FMessage;

/**
 * A message key that travels in an intent.
 */
public final class ParcelableKey implements Parcelable {

    public final FMessage.Key key;

    public ParcelableKey(FMessage.Key key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key.remoteJid);
        out.writeInt(key.fromMe ? 1 : 0);
        out.writeString(key.id);
    }

    public static final Creator<ParcelableKey> CREATOR = new Creator<ParcelableKey>() {
        @Override
        public ParcelableKey createFromParcel(Parcel in) {
            return new ParcelableKey(new FMessage.Key(in.readString(), in.readInt() == 1, in.readString()));
        }

        @Override
        public ParcelableKey[] newArray(int size) {
            return new ParcelableKey[size];
        }
    };
}
