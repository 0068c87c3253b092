package com.vivo.connect;

/**
 * Handle of the connect SDK's scene-sync entry (ConnectBase.getScenceSync).
 */
public interface ScenceSync {
}
