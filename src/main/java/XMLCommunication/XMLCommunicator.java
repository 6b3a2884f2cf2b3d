/*
 * Wraps a parsed DOM document for reading and writing values by path. Reads evaluate the path as
 * XPath from the root element and return text content. getByPath with defaults falls back to a
 * second communicator and raises a flag that is never reset. Writes walk the path step by step,
 * creating missing elements. saveInXMLFile serializes the whole document, so changes made by
 * setByPath persist only after it is called.
 */
package XMLCommunication;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Liest und schreibt Werte eines XML-Dokuments ueber Pfade relativ zum Wurzelelement,
 * z.B. "url/ip[2]" (Indizes beginnen bei 1).
 */
public class XMLCommunicator {

    /**
     * Wird gesetzt, sobald getByPath(path, defaults) auf die Standardwerte zurueckgreifen musste.
     */
    public boolean isDefaultValueWasUsed = false;

    private Document document;
    private XPath xpath = XPathFactory.newInstance().newXPath();

    XMLCommunicator(Document document) {
        this.document = document;
    }

    private NodeList select(String path) throws Exception {
        // The path is evaluated with the root element as context, so "url/ip" means root/url/ip
        // and the root's own name isn't part of paths.
        return (NodeList) xpath.evaluate(path, document.getDocumentElement(), XPathConstants.NODESET);
    }

    /**
     * Text des ersten Treffers oder null.
     */
    public String getByPath(String path) throws Exception {
        NodeList nodes = select(path);
        // getTextContent joins all descendant text, so a path to an element with children returns
        // their text run together.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * Fehlt der Wert, wird der Wert der Standardkonfiguration geliefert.
     */
    public String getByPath(String path, XMLCommunicator defaults) throws Exception {
        String value = getByPath(path);
        if (value == null) {
            value = defaults.getByPath(path);
            // The flag stays true for later calls, and it is set even when the defaults also hold
            // no value and null is returned.
            isDefaultValueWasUsed = true;
        }
        return value;
    }

    public String[] getAllByPath(String path) throws Exception {
        NodeList nodes = select(path);
        String[] result = new String[nodes.getLength()];
        for (int i = 0; i < result.length; i++) {
            // The results keep XPath's document order.
            result[i] = nodes.item(i).getTextContent();
        }
        return result;
    }

    /**
     * Setzt den Text am Pfad; fehlende Elemente (auch fehlende Indizes wie "map[3]") werden angelegt.
     */
    public void setByPath(String path, String value) {
        Element current = document.getDocumentElement();
        // Each step is either a name or name[n]; other XPath syntax isn't understood here.
        for (String step : path.split("/")) {
            String name = step;
            int index = 1;
            if (step.endsWith("]")) {
                name = step.substring(0, step.indexOf('['));
                // For "ip[2]", name is "ip" and index is 2; a step without brackets means the
                // first element.
                index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1));
            }
            Element found = null;
            int count = 0;
            for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Only element children with this exact name are counted; once the loop ends
                // without a match, count holds how many exist.
                if (child instanceof Element && child.getNodeName().equals(name) && ++count == index) {
                    found = (Element) child;
                    break;
                }
            }
            // Appends just enough elements to reach the index. For "map[3]" with one map present,
            // count starts at 1, the loop creates a second and a third map, and the third becomes
            // current.
            for (; found == null && count < index; count++) {
                Element created = document.createElement(name);
                current.appendChild(created);
                if (count + 1 == index) found = created;
            }
            current = found;
        }
        // Setting text content replaces any children of the final element.
        current.setTextContent(value);
    }

    public void saveInXMLFile(String fileName) throws Exception {
        // normalizeDocument merges adjacent text nodes before output.
        document.normalizeDocument();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // Writes the file in UTF-8, replacing an existing one.
        transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
    }
}
