/*
 * Carries a message key through intents and fragment arguments by flattening it into a parcel.
 * writeToParcel writes the remote jid, then fromMe as 1 or 0, then the id, and CREATOR reads them
 * back in that same order. The two sides must change together.
 */
package com.velvolio;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvolio.protocol.FMessage;

/**
 * A message key that travels in intents and fragment arguments.
 */
public final class ParcelableMessageKey implements Parcelable {

    public static final Creator<ParcelableMessageKey> CREATOR = new Creator<ParcelableMessageKey>() {
        @Override
        public ParcelableMessageKey createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads match the write order: jid,
            // flag, id.
            return new ParcelableMessageKey(new FMessage.Key(in.readString(), in.readInt() == 1, in.readString()));
        }

        @Override
        public ParcelableMessageKey[] newArray(int size) {
            return new ParcelableMessageKey[size];
        }
    };

    public final FMessage.Key key;

    public ParcelableMessageKey(FMessage.Key key) {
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
}
