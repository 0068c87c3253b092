/*
 * Wraps a caller's IGptLinkCallback as a binder callback that adds serviceId and operationId to
 * each result. It sends each result by its "resultType" to a local skill handler, or forwards it
 * unchanged. On completion it reports the outcome through the same GPTLinkManager under the
 * function id "_report". When built with forceUnbind, it then unbinds the RemoteInfo. destroy
 * simply passes through to the wrapped proxy.
 */
package com.vivo.ai.gptlinksdk;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalCall;
import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalDeeplink;
import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalGlobalSearch;
import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalIntent;
import com.vivo.ai.gptlinksdk.skilllocal.SkillLocalProvider;

import org.json.JSONObject;

class GptLinkCallback extends IGptLinkCallback.Stub {

  private static final String TAG = "GptLinkCallback";

  private final GPTLinkManager mLinkManager;
  private final String mFuncId;
  private final IGptLinkCallback mProxy;
  private final RemoteInfo mRemoteInfo;
  /**
   * When true, the first completed result unbinds mRemoteInfo, so the binding serves a single
   * call.
   */
  private final boolean mForceUnbind;
  private final String mCallSite;

  public GptLinkCallback(GPTLinkManager linkManager, String funcId, IGptLinkCallback proxy,
      RemoteInfo remoteInfo, boolean forceUnbind, String callSite) {
    mLinkManager = linkManager;
    mFuncId = funcId;
    mProxy = proxy;
    mRemoteInfo = remoteInfo;
    mForceUnbind = forceUnbind;
    mCallSite = callSite;
  }

  @Override
  public void destroy() throws RemoteException {
    mProxy.destroy();
  }

  @Override
  public void onResult(IGptLinkRequest req, boolean isComplete, Bundle bundle) {
    // A missing bundle becomes a fresh one holding retCode 1, so the code below can always write
    // into it; a bundle without retCode is also read as 1.
    int retCode = 1;
    if (bundle != null) {
      retCode = bundle.getInt("retCode", 1);
    } else {
      bundle = new Bundle();
      bundle.putInt("retCode", retCode);
    }
    retCode = bundle.getInt("retCode", 1);
    // Only indexes 0 and 1 of the split function id are used, as serviceId and operationId.
    String[] funcAddr = FuncAddr.fromFunctionId(mFuncId);
    bundle.putString("serviceId", funcAddr[0]);
    bundle.putString("operationId", funcAddr[1]);
    try {
      boolean handled = false;
      try {
        final String resultType = bundle.getString("resultType", "");
        Context context = mLinkManager.getContext();
        LogUtils.d(TAG, "onResult: isComplete=" + isComplete + ", bundle=" + bundle + ", resultType=" + resultType);
        // Each known type hands the bundle and the wrapped proxy to a local handler and sets
        // retCode 0; any other type, including the empty default, is forwarded as is. For example,
        // a null bundle has no resultType, so it reaches the proxy with retCode 1.
        switch (resultType) {
          case "call":
            new SkillLocalCall().execute(context, bundle, mProxy);
            handled = true;
            retCode = 0;
            break;
          case "resultTypeDeepLink":
            new SkillLocalDeeplink().execute(context, bundle, mProxy);
            handled = true;
            retCode = 0;
            break;
          case "provider":
            new SkillLocalProvider().execute(context, bundle, mProxy);
            handled = true;
            retCode = 0;
            break;
          case "localSearch":
            LogUtils.d(TAG, "result type: local search.");
            new SkillLocalGlobalSearch().execute(context, bundle, mProxy);
            handled = true;
            retCode = 0;
            break;
          case "resultTypeIntent":
            new SkillLocalIntent().execute(context, bundle, mProxy);
            handled = true;
            retCode = 0;
            break;
        }
        if (!handled) {
          bundle.putInt("retCode", retCode);
          mProxy.onResult(req, isComplete, bundle);
        }
      } catch (Exception e) {
        Log.e(TAG, "", e);
        bundle.putInt("retCode", 1);
        mProxy.onResult(req, isComplete, bundle);
      }
    } finally {
      // Skipped for "_report" itself, so completing a report issues no further report. The
      // reported retCode is 0 after a local handler finished, otherwise the value read from the
      // bundle.
      if (isComplete && !"_report".equals(mFuncId)) {
        // 调用结束了，对结果进行上报
        try {
          JSONObject reportJson = new JSONObject();
          reportJson.put("serviceId", funcAddr[0]);
          reportJson.put("operationId", funcAddr[1]);
          reportJson.put("retCode", retCode);
          String jsonParam = reportJson.toString();
          Bundle extras = new Bundle(1);
          extras.putString("_callsite", mCallSite);
          mLinkManager.call("_report", jsonParam, extras, null);
        } catch (Exception e) {
          // 不处理上报异常
        }
      }
      // Runs after the report, and only on completion, so partial results never drop the binding.
      if (isComplete && mForceUnbind && mRemoteInfo != null) {
        // 单次执行后立即释放服务
        mRemoteInfo.unbindService();
      }
    }
  }
}
