/*
 * Turns an XML feed of ad apps into AdAppData objects, either by fetching it over HTTP or by
 * parsing a stream handed in by a caller. getAdApps completes the address, opens the connection
 * and passes the response stream to analyzeXML. analyzeXML walks the app elements under the root
 * and reads their name, desc, icon and url children through getNodeValue. analyzeXML is also given
 * cached streams by AdsAppsManager; it never closes the stream it reads, so the caller closes it.
 */
package net.cybelia.radio.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.cybelia.radio.data.AdAppData;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdsAppsUtils {

    /**
     * These tag names are compared case-insensitively against element names in analyzeXML.
     */
    private static final String APP = "app";
    private static final String NAME = "name";
    private static final String DESC = "desc";
    private static final String ICON = "icon";
    private static final String URL = "url";

    public static ArrayList<AdAppData> getAdApps(String urlPath) {
        ArrayList<AdAppData> data = null;
        InputStream inputStream = null;
        if (!TextUtils.isEmpty(urlPath)) {
            String lowerCaseUrl = urlPath.toLowerCase();
            if (!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
                urlPath = "http://" + urlPath;
            }
            try {
                URL url = new URL(urlPath);
                HttpURLConnection urlCon = (HttpURLConnection) url
                        .openConnection();
                // Both the connect and read timeouts are 6000 ms. Any status other than 200 leaves
                // the stream null.
                urlCon.setConnectTimeout(6000);
                urlCon.setReadTimeout(6000);
                if (urlCon.getResponseCode() == 200) {
                    inputStream = urlCon.getInputStream();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when connecting failed. A null stream makes analyzeXML return null,
            // so callers see null for any network or status failure.
            data = analyzeXML(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Returns null only for a null stream. A stream that fails to parse gives an empty list, and a
     * valid document gives one entry per app element, in document order.
     */
    public static ArrayList<AdAppData> analyzeXML(InputStream inputStream) {
        ArrayList<AdAppData> allAdApps = null;
        if (inputStream != null) {
            allAdApps = new ArrayList<AdAppData>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // Do not resolve external entities from the downloaded XML
                db.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId,
                            String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                Element root = db.parse(inputStream).getDocumentElement();
                // Only the root element's own children are scanned, so app elements nested deeper
                // are not found.
                if (root.getNodeType() == Node.ELEMENT_NODE) {
                    AdAppData adApp = null;
                    NodeList adItemList = root.getChildNodes();
                    int itemCount = adItemList.getLength();
                    for (int j = 0; j < itemCount; j++) {
                        Node adItem = adItemList.item(j);
                        if (adItem.getNodeType() == Node.ELEMENT_NODE) {
                            // Text nodes and elements with other names between the app elements
                            // are skipped.
                            if (adItem.getNodeName().equalsIgnoreCase(APP)) {
                                String name = null;
                                String desc = null;
                                String icon = null;
                                String url = null;
                                NodeList itemInfoList = adItem.getChildNodes();
                                int itemSize = itemInfoList.getLength();
                                // A child tag that appears twice keeps its last value, and a
                                // missing one leaves its field null.
                                for (int k = 0; k < itemSize; k++) {
                                    Node item = itemInfoList.item(k);
                                    if (item.getNodeType() == Node.ELEMENT_NODE) {
                                        if (item.getNodeName().equalsIgnoreCase(
                                                NAME)) {
                                            name = getNodeValue(item);
                                        } else if (item.getNodeName()
                                                .equalsIgnoreCase(DESC)) {
                                            desc = getNodeValue(item);
                                        } else if (item.getNodeName()
                                                .equalsIgnoreCase(ICON)) {
                                            icon = getNodeValue(item);
                                        }else if (item.getNodeName()
                                                .equalsIgnoreCase(URL)) {
                                            url = getNodeValue(item);
                                        }
                                    }
                                }
                                // An app element is added even when it has none of the four
                                // children, which gives an entry with every field null.
                                adApp = new AdAppData(name, desc,
                                        icon, url);
                                allAdApps.add(adApp);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        return allAdApps;
    }

    /**
     * Joins the values of all child nodes, so text split across several text nodes comes back as
     * one string.
     */
    private static String getNodeValue(Node node) {
        StringBuffer buffer = new StringBuffer();
        NodeList nodeList = node.getChildNodes();
        for (int index = 0, len = nodeList.getLength(); index < len; index++) {
            Node value = nodeList.item(index);
            buffer.append(value.getNodeValue());
        }
        // Each whitespace character becomes one space before the ends are trimmed, so inner runs
        // are kept. For example, a tab followed by a newline between two words gives two spaces.
        return buffer.toString().replaceAll("\\s", " ").trim();
    }
}
