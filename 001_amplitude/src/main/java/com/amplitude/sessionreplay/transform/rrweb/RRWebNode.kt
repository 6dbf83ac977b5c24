package com.amplitude.sessionreplay.transform.rrweb
