package com.vivo.ai.gptlinksdk.client.api;

import android.content.Context;
import android.os.Bundle;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.IGptLinkRequest;
import com.vivo.ai.gptlinksdk.client.bean.ClientPackageName;

/**
 * Calls an app's copilot client service (the one its COPILOT_SERVICE_PATH meta-data names).
 */
public interface ICopilotClientCore {
    IGptLinkRequest call(Context context, ClientPackageName clientPackageName, String funcId, Bundle bundle,
                         IGptLinkCallback gptLinkCallback);

    boolean disconnect(ClientPackageName clientPackageName);
}
