/*
 * Parses XML files and streams into XMLCommunicator objects and writes the initial configuration
 * from a classpath resource. A new DocumentBuilder is made for each parse, so no parser is shared
 * between calls.
 */
package XMLCommunication;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Oeffnet XML-Dateien und Streams als XMLCommunicator.
 */
public class XMLFiles {
    private static XMLFiles instance;

    private XMLFiles() {
    }

    /**
     * Created on the first call and kept for the life of the class; only the file-reading method
     * needs the instance.
     */
    public static XMLFiles getInstance() {
        if (instance == null) instance = new XMLFiles();
        return instance;
    }

    public XMLCommunicator getXMLCommunicatorOfFile(String fileName) throws Exception {
        return new XMLCommunicator(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)));
    }

    public static XMLCommunicator getXMLCommunicatorOfStream(InputStream inputStream) throws Exception {
        // The caller's stream is not closed here.
        return new XMLCommunicator(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream));
    }

    /**
     * Schreibt eine vollstaendige erste Konfiguration aus den mitgelieferten Standardwerten.
     */
    public static void createInitialFile(String fileName) throws Exception {
        // Read from the classpath, so it comes from the packaged resources.
        InputStream inputStream = XMLFiles.class.getResourceAsStream("/XMLCommunication/config.xml");
        try {
            // REPLACE_EXISTING overwrites a configuration already at that path.
            Files.copy(inputStream, new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // The resource stream is closed even when the copy fails.
            inputStream.close();
        }
    }
}
