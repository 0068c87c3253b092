/*
 * Picks one IdentifierProvider at construction and forwards every interface call to it. If
 * com.bun.miitmdid.core.JLibrary can be loaded, an MdidIdentifier with the given timeout is used;
 * otherwise a DefaultIdentifier. The choice is fixed for the life of the instance.
 */
package com.vivo.analytics.identifier;

import android.content.Context;

import com.vivo.analytics.NoPorGuard;
import com.vivo.analytics.util.LogUtil;

/**
 * 标识符生成器，负责选择mas sdk实现或默认实现
 */
@NoPorGuard
public class IdentifierGenerator implements IdentifierProvider {

    private final static String TAG = "IdentifierGenerator";

    /**
     * Set only in the constructor and never null afterwards.
     */
    private IdentifierProvider mDdentifier;

    public IdentifierGenerator(int timeoutSeconds) {
        if (isExternal()) {
            mDdentifier = new MdidIdentifier(timeoutSeconds);
        } else {
            // 默认实现
            mDdentifier = new DefaultIdentifier();
        }
    }

    @Override
    public void init(Context context) {
        mDdentifier.init(context);
    }

    @Override
    public String getOAID() {
        return mDdentifier.getOAID();
    }

    @Override
    public String getVAID() {
        return mDdentifier.getVAID();
    }

    @Override
    public String getAAID() {
        return mDdentifier.getAAID();
    }

    @Override
    public String getUDID() {
        return mDdentifier.getUDID();
    }

    @Override
    public boolean isSupported() {
        return mDdentifier.isSupported();
    }


    /**
     * Class.forName either returns a class or throws, so the result reflects only whether the
     * class is present; a ClassNotFoundException is logged and yields false.
     */
    private static boolean isExternal() {
        boolean isExternal = false;
        try {
            if (Class.forName("com.bun.miitmdid.core.JLibrary") != null) {
                isExternal = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
        }
        return isExternal;
    }

    @Deprecated
    public static void setAndroidMinSdkVersion(int version) {
        // Without the class this call does nothing.
        if (isExternal()) {
            MdidIdentifier.setAndroidMinSdkVersion(version);
        }
    }

}
