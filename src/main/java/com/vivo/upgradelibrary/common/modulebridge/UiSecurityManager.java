/*
 * Connects the upgrade library to a security cipher that encrypts a parameter map into a query
 * string and decodes strings. A static block checks once whether the cipher class can load, and
 * both methods refuse to work when it cannot. Each failure becomes a checked SecurityError and is
 * rethrown through sneakyThrow, so the interface methods throw it without declaring it, and
 * callers must catch Exception or Throwable to handle it. A new cipher is built on every call.
 */
package com.vivo.upgradelibrary.common.modulebridge;

import android.content.Context;

import com.vivo.security.JVQException;
import com.vivo.security.SecurityCipher;
import com.vivo.upgradelibrary.common.log.LogPrinter;
import com.vivo.upgradelibrary.common.modulebridge.bridge.SecurityBridge;

import java.util.Map;

public final class UiSecurityManager implements SecurityBridge {
    protected static boolean securityInit;

    // Checks whether the security cipher class is available at runtime.
    static {
        try {
            // Touching the class forces it to load, so a missing library shows up here as a
            // Throwable such as NoClassDefFoundError, not as a later crash in encrypt or
            // parseDecode.
            SecurityCipher.class.getSimpleName().equals("");
            securityInit = true;
        } catch (Throwable e) {
            securityInit = false;
            LogPrinter.error("SecurityManager", "SecurityCipher error " + e);
        }
        LogPrinter.info("SecurityManager", "sIsSecurityInit is " + securityInit);
    }

    @Override
    public final String encrypt(Context context, Map<String, String> map) {
        try {
            if (context == null) {
                throw new SecurityError("encrypt context is null");
            } else if (securityInit) {
                SecurityCipher securityCipher = new SecurityCipher(context);
                try {
                    Map<String, String> encryptedParams = securityCipher.encryptParams(map);
                    // A result counts as valid only if it is non-empty and contains the "jvq" key.
                    if (encryptedParams == null || encryptedParams.size() == 0 || !encryptedParams.containsKey("jvq")) {
                        throw new SecurityError("encrypt failed, return original url");
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    // Entries are joined as key=value with '&' in the map's iteration order,
                    // without URL-encoding: for example {jvq=abc, a=1} may become "jvq=abc&a=1".
                    for (Map.Entry<String, String> entry : encryptedParams.entrySet()) {
                        if (stringBuilder.length() != 0) {
                            stringBuilder.append('&');
                        }
                        String key = entry.getKey();
                        String value = entry.getValue();
                        stringBuilder.append(key);
                        stringBuilder.append('=');
                        stringBuilder.append(value);
                    }
                    return stringBuilder.toString();
                } catch (Throwable error) {
                    throw new SecurityError("encrypt failed, return original url \n" + error);
                }
            } else {
                throw new SecurityError("encrypt : no com.vivo.security.SecurityCipher");
            }
        } catch (Throwable undeclared) {
            // SecurityError instances pass through unchanged, because sneakyThrow rethrows the
            // same object.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String parseDecode(Context context, String content) {
        try {
            if (context == null) {
                throw new SecurityError("parseDecode context is null");
            } else if (securityInit) {
                SecurityCipher securityCipher = new SecurityCipher(context.getApplicationContext());
                try {
                    return securityCipher.decodeString(content);
                } catch (JVQException e) {
                    throw new SecurityError("no com.vivo.security.SecurityCipher" + e);
                }
            } else {
                throw new SecurityError("parseDecode : no com.vivo.security.SecurityCipher");
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public static class SecurityError extends Exception {
        public SecurityError(String s) {
            super(s);
        }
    }
}
