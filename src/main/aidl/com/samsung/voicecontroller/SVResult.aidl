package com.samsung.voicecontroller;

parcelable SVResult;
