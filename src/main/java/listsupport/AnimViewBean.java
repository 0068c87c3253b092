package listsupport;

import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.parser.PostProcessor;

/**
 * The list plugin's post-processor. With flatten set, a list nested in a list item is dissolved:
 * its items move up to follow that item in the outer list, so every item shows on one level.
 */
public class AnimViewBean implements PostProcessor {
    private final boolean flatten;

    public AnimViewBean(boolean flatten) {
        this.flatten = flatten;
    }

    @Override
    public Node process(Node node) {
        if (flatten) {
            flatten(node);
        }
        return node;
    }

    private static void flatten(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNext();
            if (child instanceof ListItem) {
                Node after = child;
                Node inner = child.getFirstChild();
                while (inner != null) {
                    Node innerNext = inner.getNext();
                    if (inner instanceof ListBlock) {
                        Node item = inner.getFirstChild();
                        while (item != null) {
                            Node itemNext = item.getNext();
                            after.insertAfter(item);
                            after = item;
                            item = itemNext;
                        }
                        inner.unlink();
                    }
                    inner = innerNext;
                }
                next = child.getNext();
            } else {
                flatten(child);
            }
            child = next;
        }
    }
}
