package com.amplitude.android.internal.mappers
