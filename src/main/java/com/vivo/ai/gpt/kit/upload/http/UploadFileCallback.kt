/*
 * Base for upload listeners; every hook has an empty default body, so subclasses override only the
 * events they need.
 */
package com.vivo.ai.gpt.kit.upload.http

abstract class UploadFileCallback {
    open fun onSuccess(fileResponse: FileResponse) {}

    open fun onFail(uploadRequest: UploadRequest, fileResponse: FileResponse) {}
    open fun onProgress(pregress: Int) {}

    open fun onCancel(fileResponse: FileResponse) {}

    open fun onMultiInFail(uploadRequest: List<UploadRequest>, fileResponses: List<FileResponse>) {}

}
