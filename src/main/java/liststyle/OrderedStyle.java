package liststyle;

/** Span style of ordered (number, letter, roman) list paragraphs. */
public interface OrderedStyle {
}
