/*
 * FileProvider that tolerates one startup error: if the paths meta-data is missing and the product
 * name is one of three listed models, the error is logged instead of thrown.
 */
package com.android.notes;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.FtBuild;

import androidx.core.content.FileProvider;

import com.android.notes.utils.NoteLog;

public class NotesFileProvider extends FileProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (IllegalArgumentException e) {
            String metaDataMessage = "Missing android.support.FILE_PROVIDER_PATHS meta-data";
            // The message must match exactly; any other IllegalArgumentException, or the same one
            // on another model, is rethrown.
            if (metaDataMessage.equals(e.getMessage()) && isSupportedDevice()) {
                NoteLog.errorWithTrace("NotesFileProvider", "<attachInfo> ", e);
            } else {
                throw e;
            }
        }
    }

    private boolean isSupportedDevice() {
        String model = FtBuild.getProductName();
        return "PD1635".equals(model)
                || "PD1616B".equals(model)
                || "PD1709".equals(model);
    }
}
