/*
 * Checked exception that wraps a cause and records the index of the page it concerns.
 */
package com.vivo.ipdf.cores.exception;

public class PageRenderingException extends Exception {

    private final int page;

    public PageRenderingException(int page, Throwable cause) {
        super(cause);
        this.page = page;
    }

    public int getPage() {
        return page;
    }

}
