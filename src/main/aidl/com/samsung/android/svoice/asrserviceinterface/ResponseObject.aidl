package com.samsung.android.svoice.asrserviceinterface;

parcelable ResponseObject;
