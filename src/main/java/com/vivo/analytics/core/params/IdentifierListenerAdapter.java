/*
 * Bridges the identifier library's IIdentifierListener callback to the SDK's IdSupplierCallback,
 * passing the support flag and supplier on unchanged; with a null callback every notification does
 * nothing.
 */
package com.vivo.analytics.core.params;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.analytics.core.params.identifier.IdSupplierCallback;

public class IdentifierListenerAdapter implements IIdentifierListener {

    private final IdSupplierCallback listener;

    public IdentifierListenerAdapter(IdSupplierCallback listener) {
        this.listener = listener;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        if (listener != null)
            listener.onIdsAvailable(isSupport, idSupplier);
    }
}
