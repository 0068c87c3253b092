/*
 * Builds a file type plus a list of file entries through a fluent Builder, whose build passes the
 * builder's current values to a new instance.
 */
package com.vivo.ai.gpt.kit.upload.http

class UploadListFile private constructor(builder: Builder) {
    var file_type: String = builder.file_type

    var file_list: ArrayList<FileInfo> = builder.file_list

    class Builder {

        var file_type: String = ""

        /**
         * Shared, not copied: the built object keeps this same list, so later addFileInfo calls on
         * the builder also change it.
         */
        var file_list: ArrayList<FileInfo> = ArrayList()

        fun setFileType(file_type: String): Builder {
            this.file_type = file_type
            return this
        }

        /**
         * Keeps the caller's list by reference, so later adds mutate that list.
         */
        fun setFileList(file_list: ArrayList<FileInfo>): Builder {
            this.file_list = file_list
            return this
        }

        fun addFileInfo(info: FileInfo): Builder {
            file_list.add(info)
            return this
        }

        fun build(): UploadListFile {
            return UploadListFile(this)
        }

    }

    init {
        this.file_type = builder.file_type
        this.file_list = builder.file_list
    }

    /**
     * Open for subclassing; both fields default to empty strings.
     */
    open class FileInfo {
        var file_id: String = ""

        var url: String = ""
    }

}
