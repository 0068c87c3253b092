package model;

/**
 * One page asked for in a PDF output ({@link com.vivo.ipdf.cores.PdfOutParams}).
 */
public class PageRequest {
}
