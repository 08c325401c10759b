package com.samsung.velvet.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of an analyzer event: the start or end of a timed span, or a plain method log.
 */
public enum Type implements Parcelable {
    START, END, METHOD;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<Type> CREATOR = new Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel in) {
            return Type.valueOf(in.readString());
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
}
