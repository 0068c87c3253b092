/*
 * Holds the settings for writing PDF output: a type code, a target file and a list of page
 * requests. They are set through the nested Builder, whose build() checks the file and type before
 * constructing. The built object keeps the builder's list reference, so later adds through the
 * same builder also change the built object's list.
 */
package com.vivo.ipdf.cores;

import model.PageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfOutParams {
    private int type;
    private File outFile;
    private List<PageRequest> pageRequests;

    private PdfOutParams(Builder builder) {
        type = builder.type;
        outFile = builder.outFile;
        pageRequests = builder.pageRequests;
    }

    public File getOutFile() {
        return outFile;
    }

    public List<PageRequest> getPageRequests() {
        return pageRequests;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PdfOutParams{");
        sb.append("type=").append(type);
        sb.append(", outFile=").append(outFile);
        // Prints only the number of page requests, or 0 when the list is null, not their contents.
        sb.append(", pageRequests=").append(pageRequests != null ? pageRequests.size() : 0);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {
        private int type = 0;
        private File outFile;
        /**
         * Starts empty, but pageRequests(...) may set it to null, so both add methods recreate it
         * when needed.
         */
        private List<PageRequest> pageRequests = new ArrayList<>();

        public Builder addPageRequest(PageRequest pageRequest) {
            if (pageRequests == null) {
                pageRequests = new ArrayList<>();
            }
            pageRequests.add(pageRequest);

            return this;
        }

        public Builder addPageRequests(List<PageRequest> requestList) {
            if (pageRequests == null) {
                pageRequests = new ArrayList<>();
            }
            // addAll throws NullPointerException when requestList is null.
            pageRequests.addAll(requestList);
            return this;
        }

        public PdfOutParams build() {
            validate();
            return new PdfOutParams(this);
        }

        /**
         * Replaces the whole list and drops earlier adds. The given list is stored as is, so later
         * adds write into the caller's list.
         */
        public Builder pageRequests(List<PageRequest> pageRequests) {
            this.pageRequests = pageRequests;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder outFile(File outFile) {
            this.outFile = outFile;
            return this;
        }

        /**
         * Wraps the path in a File without checking that it exists. A null path throws
         * NullPointerException.
         */
        public Builder outFile(String filePath) {
            this.outFile = new File(filePath);
            return this;
        }

        /**
         * The file is checked first, so a missing file throws IllegalStateException even when the
         * type is also bad.
         */
        private void validate() {
            if (outFile == null) {
                throw new IllegalStateException("outFile cannot be null");
            }

            // Accepted types are 0, 1 and 2. For example, type(3) makes build() throw
            // IllegalArgumentException.
            if (type < 0 || type > 2) {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }


}
