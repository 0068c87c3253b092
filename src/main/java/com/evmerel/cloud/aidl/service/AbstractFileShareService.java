/*
 * Wires file sharing into the service. Each getHandlers call, made from onBind, queues a
 * NoteAidlServiceProvider that uses this service as its FileShareProvider, and returns the pending
 * list the service binder dispatches to. Subclasses supply getSharedPaths and writeFile.
 */
package com.evmerel.cloud.aidl.service;

import com.evmerel.cloud.aidl.MultiFunctionAidlUtil;
import com.evmerel.cloud.aidl.contract.FileShareProvider;
import com.evmerel.cloud.aidl.contract.MethodHandler;

import java.util.List;

public abstract class AbstractFileShareService extends MultiFunctionService implements FileShareProvider {
    @Override
    public List<MethodHandler> getHandlers() {
        MultiFunctionAidlUtil.getInstance().addPendingCallback(new NoteAidlServiceProvider(this));
        return MultiFunctionAidlUtil.getInstance().getPendingCallbacks();
    }
}
