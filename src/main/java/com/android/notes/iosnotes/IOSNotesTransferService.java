/*
 * Subclasses EasyTransferService unchanged, giving the app its own service class.
 */
package com.android.notes.iosnotes;

import com.vivo.easytransfer.service.EasyTransferService;

public class IOSNotesTransferService  extends EasyTransferService {

    public IOSNotesTransferService() {
    }
}
