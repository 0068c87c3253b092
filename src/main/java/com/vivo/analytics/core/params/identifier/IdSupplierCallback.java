/*
 * Receives the identifier supplier and whether identifiers are supported.
 */
package com.vivo.analytics.core.params.identifier;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IdSupplierCallback {
    void onIdsAvailable(boolean supported, IdSupplier idSupplier);
}
