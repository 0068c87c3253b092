package todosync;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Collects, in document order, the file names of the resources (pictures, records) a note's xhtml
 * content names in its elements' src or name attributes.
 */
public class PlainTextHandler extends DefaultHandler {
    private final ArrayList<String> resNames = new ArrayList<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String value = attributes.getValue("src");
        if (value == null || value.isEmpty()) {
            value = attributes.getValue("name");
        }
        if (value == null || value.isEmpty()) {
            return;
        }
        int slash = value.lastIndexOf('/');
        String name = slash >= 0 ? value.substring(slash + 1) : value;
        if (!name.isEmpty()) {
            resNames.add(name);
        }
    }

    public ArrayList<String> getResNames() {
        return resNames;
    }
}
