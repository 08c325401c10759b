package com.samsung.velvet.client;

parcelable Type;
