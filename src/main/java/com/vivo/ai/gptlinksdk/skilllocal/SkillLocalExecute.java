package com.vivo.ai.gptlinksdk.skilllocal;

import android.content.Context;
import android.os.Bundle;

import com.vivo.ai.gptlinksdk.Const;
import com.vivo.ai.gptlinksdk.IGptLinkCallback;

/**
 * A skill run in this process (intent, deeplink, provider, search) on the assistant's behalf.
 */
public interface SkillLocalExecute {

    void execute(Context context, Bundle bundle, IGptLinkCallback callback);

    /**
     * Copies the request's pass-through values into the result, so the caller can match them.
     */
    static void putPassThroughIfExist(Bundle result, Bundle request) {
        if (result == null || request == null) {
            return;
        }
        Bundle passThrough = request.getBundle(Const.KEY_PASSTHROUGH);
        if (passThrough != null) {
            result.putBundle(Const.KEY_PASSTHROUGH, passThrough);
        }
    }
}
