package com.amplitude.android.internal.snapshot
