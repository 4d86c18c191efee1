package com.bravafen.engagement.module.server;

import com.bravafen.engagement.module.server.request.ModernConnectionWrapper;

// The name the dev helpers' TestWrappers subclass; the work is done by ModernConnectionWrapper.
public class DefaultHttpConnectionWrapper extends ModernConnectionWrapper {
}
