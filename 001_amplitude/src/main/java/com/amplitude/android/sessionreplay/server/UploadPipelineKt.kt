package com.amplitude.android.sessionreplay.server
