/*
 * Both URLs arrive in one call, so the receiver chooses which one to use.
 */
package com.mivorio.dev236075.app245542;

/**
 * Receives the stream URL resolved for a live item, and the URL to fall back to.
 */
interface MetadataResolveListener {
    void onMetadataResolved(String url, String fallbackUrl);
}
