package com.vivo.ai.gptlinksdk;

/**
 * Keeps bound remotes (and the functions located on them) between calls, so a call need not
 * bind and locate again.
 */
public interface IConnectionCache {
    void cacheRemote(String remoteId);

    RemoteInfo getCachedRemote(String remoteId);

    FuncAddr getCachedFunction(String funcId);
}
