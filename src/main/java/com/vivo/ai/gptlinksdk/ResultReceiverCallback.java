package com.vivo.ai.gptlinksdk;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalExecute;

/**
 * Hands a local skill's results to the caller's ResultReceiver: the result code is the bundle's
 * retCode, and the pass-through values of the original request go back with every result.
 */
public class ResultReceiverCallback extends IGptLinkCallback.Stub {
    private final ResultReceiver mReceiver;
    private final Bundle mRequest;

    public ResultReceiverCallback(ResultReceiver receiver, Bundle request) {
        mReceiver = receiver;
        mRequest = request;
    }

    @Override
    public void onResult(IGptLinkRequest req, boolean isComplete, Bundle data) {
        if (mReceiver == null) {
            return;
        }
        Bundle result = data == null ? new Bundle() : data;
        SkillLocalExecute.putPassThroughIfExist(result, mRequest);
        mReceiver.send(result.getInt(Const.KEY_RETCODE, Const.RET_FAILED), result);
    }

    @Override
    public void destroy() {
    }
}
