/*
 * Wraps one Bundle so that it can cross process boundaries as a Parcelable: writeToParcel writes
 * only the bundle, and CREATOR reads it back into a new instance.
 */
package com.samsung.android.svoice.asrserviceinterface;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one Bundle between the ASR service and its clients.
 */
public class ResponseObject implements Parcelable {
    private final Bundle mBundle;

    public ResponseObject(Bundle b) {
        mBundle = b;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }

    public static final Creator<ResponseObject> CREATOR = new Creator<ResponseObject>() {
        @Override
        public ResponseObject createFromParcel(Parcel in) {
            // This class's loader is handed to readBundle so that values of this app's own classes
            // stored in the bundle can be unparcelled.
            return new ResponseObject(in.readBundle(ResponseObject.class.getClassLoader()));
        }

        @Override
        public ResponseObject[] newArray(int size) {
            return new ResponseObject[size];
        }
    };
}
