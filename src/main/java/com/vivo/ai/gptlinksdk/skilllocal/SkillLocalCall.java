/*
 * Dispatches a local skill request to a concrete executor. The incoming bundle carries "funcId", a
 * nested "params" bundle and a ResultReceiver under "receiver". funcId selects an executor class
 * from a static table, and a new instance runs with the params. Its result travels back through a
 * ResultReceiverCallback built from the receiver and the original bundle. An unknown funcId or any
 * thrown exception is reported to the receiver with retCode 1.
 */
package com.vivo.ai.gptlinksdk.skilllocal;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.vivo.ai.gptlinksdk.IGptLinkCallback;
import com.vivo.ai.gptlinksdk.ResultReceiverCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地执行器，通过bundle中的funcId分发到具体的执行器
 */
public class SkillLocalCall implements SkillLocalExecute{
    private static final String TAG = "SkillLocalCall";
    public static final String FUNCID = "_SkillLocalCall";
    private static final String KEY_RECEIVER = "receiver";

    /**
     * Lookup from funcId to executor class. Each request creates a fresh instance through
     * newInstance, so every registered class needs an accessible no-argument constructor.
     */
    private static Map<String, Class<? extends SkillLocalExecute>> sLocalCallTypes = new HashMap<>();

    static {
        sLocalCallTypes.put(SkillLocalIntent.FUNCID, SkillLocalIntent.class);
        sLocalCallTypes.put(SkillLocalDeeplink.FUNCID, SkillLocalDeeplink.class);
        sLocalCallTypes.put(SkillLocalProvider.FUNCID, SkillLocalProvider.class);
        sLocalCallTypes.put("_SkillLocalGlobalSearch", SkillLocalGlobalSearch.class);
    }
    @Override
    public void execute(Context context, Bundle bundle, IGptLinkCallback callback) {
        String funcId = null;
        ResultReceiver receiver = null;
        try {
            // Read first so that the catch block can still report a failure raised by any later
            // step.
            receiver = bundle.getParcelable(KEY_RECEIVER);
            funcId = bundle.getString("funcId");
            Class<? extends SkillLocalExecute> skillLocalClass = sLocalCallTypes.get(funcId);
            if (skillLocalClass != null) {
                Bundle params = bundle.getBundle("params");
                SkillLocalExecute skillLocalCall = skillLocalClass.newInstance();
                skillLocalCall.execute(context, params, new ResultReceiverCallback(receiver, bundle));
            }else {
                // Thrown so that an unknown funcId takes the same failure path as any other error.
                throw new UnsupportedOperationException("SkillLocalCall cannot find skill " + funcId);
            }

        } catch (Exception e) {
            // Without a receiver the failure is dropped silently, because nothing else is told.
            if (receiver != null) {
                // 2 is only a capacity hint; the bundle grows when pass-through keys are added.
                Bundle resultData = new Bundle(2);
                resultData.putInt("retCode", 1);
                resultData.putString("log", "SkillLocalCall failed: funcId=" + funcId);
                SkillLocalExecute.putPassThroughIfExist(resultData, bundle);
                receiver.send(1, resultData);
            }
        }
    }
}
