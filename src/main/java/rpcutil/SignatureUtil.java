package rpcutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Signer check of the device RPC channel. A package passes when the SHA-256 of its first signing
 * certificate is in passportList, the release signers trusted by the channel.
 */
public final class SignatureUtil {
    public static final List<String> passportList = new CopyOnWriteArrayList<>();

    private SignatureUtil() {
    }

    /**
     * Upper-case hex SHA-256 of the package's first signing certificate, or null when the package
     * has none.
     */
    public static String buildSignature(String packageName, Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
