/*
 * Reads an unpacked EPUB directory. getOpfPath follows META-INF/container.xml to the package file,
 * and every other method parses that package file, or a file it names, with a fresh DOM parse on
 * each call. getManifest and getSpine read the manifest items and the reading order, getNcxPath
 * and getTocPath pick the manifest items with id ncx or toc, and parseNcx and parseTocHtml turn
 * those files into a sorted TableOfContents. Parse and I/O errors are printed and swallowed, so
 * callers get null or an empty result instead of an exception.
 */
package com.welverix.iKitabForAndroid.m;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EpubParser {

    /**
     * Directory the EPUB was unpacked into; every path built here starts from it and is joined
     * with a forward slash.
     */
    private String rootPath;
    private String opfPath;
    private String contentDir;

    public EpubParser(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Returns the directory that holds the package file, against which manifest hrefs are
     * resolved; for example a root of /data/book and a full-path of OEBPS/content.opf give
     * /data/book/OEBPS.
     */
    public String getContentDir() {
        if (contentDir != null) {
            return contentDir;
        }
        String opfPath = getOpfPath();
        File f = new File(opfPath);
        return f.getParent();
    }

    /**
     * Parses the package file and returns the content directory joined to the href of the manifest
     * item whose id is ncx, ignoring case; the result is null if there is no package file, no such
     * item, or the parse fails.
     */
    public String getNcxPath() {
        String opfPath = getOpfPath();
        if (opfPath == null) {
            return null;
        }
        String ncxPath = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(opfPath));
            doc.getDocumentElement().normalize();
            NodeList manifest = doc.getElementsByTagName("manifest");
            // Only the first manifest element is read, and only its direct children, so items
            // nested deeper are ignored.
            NodeList nodeList = manifest.item(0).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase("item")) {
                    NamedNodeMap attrs = node.getAttributes();
                    String id = attrs.getNamedItem("id").getNodeValue();
                    // The loop does not stop at a match, so if two items qualify, the later one
                    // wins.
                    if (id.equalsIgnoreCase("ncx")) {
                        String href =  attrs.getNamedItem("href").getNodeValue();
                        // Example: content dir /data/book/OEBPS and href toc.ncx give
                        // /data/book/OEBPS/toc.ncx; the href is used as written, without URL
                        // decoding.
                        ncxPath = getContentDir() + "/" + href ;
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ncxPath;
    }


    /**
     * Same lookup as getNcxPath, but for the manifest item whose id is toc, which parseTocHtml
     * reads as an XHTML list of links.
     */
    public String getTocPath() {
        String opfPath = getOpfPath();
        if (opfPath == null) {
            return null;
        }

        String tocPath = null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(opfPath));
            doc.getDocumentElement().normalize();
            NodeList manifest = doc.getElementsByTagName("manifest");
            NodeList nodeList = manifest.item(0).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase("item")) {
                    NamedNodeMap attrs = node.getAttributes();
                    String id = attrs.getNamedItem("id").getNodeValue();
                    if (id.equalsIgnoreCase("toc")) {
                        String href =  attrs.getNamedItem("href").getNodeValue();
                        tocPath = getContentDir() + "/" + href ;
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tocPath;
    }

    /**
     * Builds a TableOfContents from the NCX file; it comes back empty when there is no NCX path or
     * when the file cannot be read or parsed.
     */
    public TableOfContents parseNcx() {
        TableOfContents toc = new TableOfContents();
        String ncxPath = getNcxPath();
        if (ncxPath == null) {
            return toc;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(ncxPath));
            doc.getDocumentElement().normalize();
            // getElementsByTagName returns every navPoint in document order, nested ones included,
            // so the hierarchy is flattened into one list.
            NodeList nl = doc.getElementsByTagName("navPoint");
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                NamedNodeMap attrs = node.getAttributes();
                String text = null;
                String content = null;
                String id = attrs.getNamedItem("id").getNodeValue();
                // The playOrder attribute is parsed as a decimal integer and alone decides the
                // final order.
                int playOrder = new Integer(attrs.getNamedItem("playOrder").getNodeValue());
                NodeList children = node.getChildNodes();
                // Only direct children are examined: navLabel supplies the label from its text
                // element, and content supplies the target from its src attribute.
                for (int j=0; j< children.getLength(); j++) {
                    if (children.item(j).getNodeName().equalsIgnoreCase("navLabel")) {
                        NodeList navLabelNodes = children.item(j).getChildNodes();
                        for (int k=0; k < navLabelNodes.getLength(); k++) {
                            if (navLabelNodes.item(k).getNodeName().equalsIgnoreCase("text")) {
                                NodeList textNodes = navLabelNodes.item(k).getChildNodes();
                                // The label is the value of the text element's first child; an
                                // empty text element gives an empty label, and a navPoint without
                                // a navLabel keeps a null label.
                                if (textNodes.getLength()>0) {
                                    text = textNodes.item(0).getNodeValue();
                                }
                                else {
                                    text = "";
                                }
                            }
                        }
                    }
                    else if (children.item(j).getNodeName().equalsIgnoreCase("content")) {
                        NamedNodeMap contentNode = children.item(j).getAttributes();
                        content = contentNode.getNamedItem("src").getNodeValue();
                    }
                }

                NavPoint navP = new NavPoint(id, playOrder, text, content);
                toc.addNavPoint(navP);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even after a caught error, so the returned list is always sorted; for example, play
        // orders 3, 1, 2 come back as 1, 2, 3.
        toc.sortByPlayOrder();
        return toc;
    }

    /**
     * Builds a TableOfContents from the XHTML toc item, treating every ol element as one group and
     * every link in its li children as an entry; the file must be well-formed XML for the DOM
     * parser, otherwise the result is empty.
     */
    public TableOfContents parseTocHtml() {
        TableOfContents toc = new TableOfContents();
        String tocPath = getTocPath();
        System.out.println("tocPath: " + tocPath);
        if (tocPath == null) {
            return toc;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(tocPath));
            String stringValue = doc.getTextContent();
            doc.getDocumentElement().normalize();
            System.out.println("textContent of toc: "+stringValue);
            // All ol elements come back in document order, nested lists included; a nested list's
            // links are reached only through its own entry here, because only direct li and a
            // children are read below.
            NodeList nl = doc.getElementsByTagName("ol");
            System.out.println("navPointList size: " + nl.getLength());
            for (int i = 0; i < nl.getLength(); i++)
            {
                String text = null;
                String content = null;
                Node node = nl.item(i);
                NamedNodeMap attrs = node.getAttributes();
                // Each entry takes its list's index as both id and play order, so all links of the
                // third ol get play order 2.
                String id = "" + i;
                int playOrder = i;
                System.out.println("navPointList .item("+i+")"  + nl.item(i).getNodeName());
                NodeList children = node.getChildNodes();
                System.out.println("navPointChildren size: " + children.getLength());
                for (int j=0; j< children.getLength(); j++)
                {
                    System.out.println("navPointChildren.item("+j+").getNodeName() "  + children.item(j).getNodeName());

                    // Skips whitespace text nodes and any other child that is not an li.
                    if (!children.item(j).getNodeName().equalsIgnoreCase("li"))
                    {
                        continue;
                    }

                    NodeList navLabelNodes = children.item(j).getChildNodes();
                    for (int k=0; k < navLabelNodes.getLength(); k++) {

                        System.out.println("list.item(k).getNodeName() "  + navLabelNodes.item(k).getNodeName());
                        // Only a elements that are direct children of the li count; a link wrapped
                        // in another element is not found.
                        if (!navLabelNodes.item(k).getNodeName().equalsIgnoreCase("a")) {
                            continue;
                        }
                        NodeList textNodes = navLabelNodes.item(k).getChildNodes();
                        System.out.println("anotherList.getLength() "  + textNodes.getLength());
                        if (textNodes.getLength()>0) {
                            System.out.println("anotherList.item(0).getNodeName() "  + textNodes.item(0).getNodeName());
                            System.out.println("anotherList.item(0).getNodeValue() "  + textNodes.item(0).getNodeValue());
                        }
                        System.out.println("list.item(k).getAttributes().getNamedItem(\"href\").getNodeValue(); "  + navLabelNodes.item(k).getAttributes().getNamedItem("href").getNodeValue());
                        if (textNodes.getLength()>0) {
                            // If the anchor's first child is an element such as a span, its node
                            // value is null and the label becomes the string null.
                            text = ""+textNodes.item(0).getNodeValue();
                            content = navLabelNodes.item(k).getAttributes().getNamedItem("href").getNodeValue();
                            System.out.println("navigationPoint source: " + content);
                            System.out.println("navigationPoint text: " + text);
                        }
                        else {
                            text = "";
                        }


                        // An entry is added only once some anchor in this list has supplied a
                        // target.
                        if (content == null) {
                            continue;
                        }

                        NavPoint navP = new NavPoint(id, playOrder, text, content);
                        System.out.println("navigationPoint source: " + navP.getSource());
                        System.out.println("navigationPoint text: " + navP.getText());
                        toc.addNavPoint(navP);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("tocPath: " + tocPath);
        // Collections.sort is stable, so links sharing a list index keep their document order
        // while the lists themselves are ordered by index.
        toc.sortByPlayOrder();
        return toc;
    }

    /**
     * Returns every item of the first manifest as id, URL-decoded href and media type; the result
     * is null when the package file cannot be located and an empty map when it cannot be parsed.
     */
    public ManifestMap getManifest() {
        ManifestMap map = new ManifestMap();
        String opfPath = getOpfPath();
        if (opfPath == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(opfPath));
            doc.getDocumentElement().normalize();
            NodeList manifest = doc.getElementsByTagName("manifest");
            NodeList nodeList = manifest.item(0).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase("item")) {
                    NamedNodeMap attrs = node.getAttributes();
                    String id = attrs.getNamedItem("id").getNodeValue();
                    String href =  attrs.getNamedItem("href").getNodeValue();
                    String mediaType =  attrs.getNamedItem("media-type").getNodeValue();
                    try {
                        // Decoding turns %20 into a space and also turns a plus sign into a space,
                        // so a file named a+b.xhtml is stored as a b.xhtml.
                        href = URLDecoder.decode(href, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Items are keyed by id, so a repeated id keeps only the last item.
                    map.addItem(new ManifestItem(id, href, mediaType));
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the reading order as a ServiceRequest filled with one SpineItem per itemref of the
     * first spine element, added in document order; the result is null when the package file
     * cannot be located.
     */
    public ServiceRequest getSpine() {
        ServiceRequest spine = new ServiceRequest();
        String opfPath = getOpfPath();
        if (opfPath == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(opfPath));
            doc.getDocumentElement().normalize();
            NodeList manifest = doc.getElementsByTagName("spine");
            NodeList nodeList = manifest.item(0).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase("itemref")) {
                    NamedNodeMap attrs = node.getAttributes();
                    String idref = attrs.getNamedItem("idref").getNodeValue();
                    SpineItem spineItem = new SpineItem(idref);
                    spine.addSpineItem(spineItem);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return spine;
    }

    /**
     * Locates the package file by parsing META-INF/container.xml under the root and joining the
     * full-path of its first rootfile to the root; for example, full-path OEBPS/content.opf gives
     * root/OEBPS/content.opf. Returns null if the container file is missing or cannot be parsed.
     */
    public String getOpfPath() {
        if (opfPath != null) {
            return opfPath;
        }
        String containerPath = rootPath + "/META-INF/container.xml";
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new File(containerPath));
            doc.getDocumentElement().normalize();
            NodeList nl = doc.getElementsByTagName("rootfile");
            // Only the first rootfile is used when the container lists several.
            Node node = nl.item(0);
            NamedNodeMap attrs = node.getAttributes();
            String path = attrs.getNamedItem("full-path").getNodeValue();

            return rootPath + "/" + path;

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
