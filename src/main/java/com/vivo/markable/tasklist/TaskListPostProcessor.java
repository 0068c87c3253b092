/*
 * Walks a parsed CommonMark tree depth first and replaces list items whose first paragraph begins
 * with a task marker with TaskListItem blocks. process recurses into each child before checking
 * that child, so nested lists are handled too. replace strips the marker, optionally adds prefix
 * and suffix text, moves the item's children into the new block, and puts that block where the
 * item was.
 */
package com.vivo.markable.tasklist;

import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.Paragraph;
import org.commonmark.node.Text;
import org.commonmark.parser.PostProcessor;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns each list item whose text starts with "[ ]" or "[x]" into a TaskListItem. The marker is
 * dropped; the prefix and suffix functions, given whether the task is done, may put text before
 * and after the item's text.
 */
public class TaskListPostProcessor implements PostProcessor {
    /**
     * Group 1 is the mark character. Whitespace after the closing bracket is also consumed, so
     * "[x]  buy" leaves the literal "buy".
     */
    private static final Pattern MARKER = Pattern.compile("^\\[([ xX])]\\s*");
    private final Function<Boolean, String> prefixProcessor;
    private final Function<Boolean, String> suffixProcessor;

    public TaskListPostProcessor(Function<Boolean, String> prefixProcessor, Function<Boolean, String> suffixProcessor) {
        this.prefixProcessor = prefixProcessor;
        this.suffixProcessor = suffixProcessor;
    }

    @Override
    public Node process(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            // The next sibling is read first because replace may unlink this child, and the walk
            // then continues from the saved sibling.
            Node next = child.getNext();
            process(child);
            if (child instanceof ListItem) {
                replace((ListItem) child);
            }
            child = next;
        }
        return node;
    }

    private void replace(ListItem item) {
        // Only items whose first child is a paragraph starting with a Text node qualify; other
        // items are left untouched.
        if (!(item.getFirstChild() instanceof Paragraph) || !(item.getFirstChild().getFirstChild() instanceof Text)) {
            return;
        }
        Paragraph paragraph = (Paragraph) item.getFirstChild();
        Text text = (Text) paragraph.getFirstChild();
        Matcher matcher = MARKER.matcher(text.getLiteral());
        if (!matcher.find()) {
            return;
        }
        // "x" or "X" means done; only a space means not done.
        boolean done = !" ".equals(matcher.group(1));
        text.setLiteral(text.getLiteral().substring(matcher.end()));
        // The prefix goes before the stripped text and the suffix after the paragraph's last
        // child. A null function adds nothing.
        if (prefixProcessor != null) {
            paragraph.prependChild(new Text(prefixProcessor.apply(done)));
        }
        if (suffixProcessor != null) {
            paragraph.appendChild(new Text(suffixProcessor.apply(done)));
        }
        TaskListItem task = new TaskListItem(done);
        Node inner = item.getFirstChild();
        while (inner != null) {
            // appendChild unlinks the node from the item, so the next sibling has to be read
            // first.
            Node next = inner.getNext();
            task.appendChild(inner);
            inner = next;
        }
        // The task block takes the item's place among its siblings, and then the now-empty item is
        // removed.
        item.insertBefore(task);
        item.unlink();
    }
}
