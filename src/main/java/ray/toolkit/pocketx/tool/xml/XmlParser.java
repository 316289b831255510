/*
 * Wraps a DOM parse of an XML stream or file and keeps the document and its root element for
 * lookups and edits. The File constructor reads the file as UTF-8 text and escapes every ampersand
 * before parsing. save writes the DOM back with indentation, then turns each &amp; back into &, so
 * a file that is loaded and saved keeps its bare ampersands.
 */
package ray.toolkit.pocketx.tool.xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParser {
	private Document mDocument;
	private Element mRootElement;
	
	/**
	 * Returns the file's UTF-8 text with every line ended by a newline, so line breaks become \n.
	 * An unreadable file or a read error gives null after the stack trace is printed.
	 */
	private String convertXMLIntoString(File f) {  
        if (f != null && f.canRead()) {  
            BufferedReader reader = null;  
            StringBuilder builder = new StringBuilder();  
            try {  
                reader = new BufferedReader(new InputStreamReader(  
                        new FileInputStream(f), "utf-8"));  
                String line;  
                while ((line = reader.readLine()) != null) {  
                    builder.append(line);  
                    builder.append("\n");  
                }  
                return builder.toString();  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            } finally {  
                if (reader != null) {  
                    try {  
                        reader.close();  
                    } catch (IOException e) {  
                        e.printStackTrace();  
                    }  
                }  
            }  
        }  
        return null;  
    }
	
	public XmlParser(InputStream in)throws SAXException, IOException, ParserConfigurationException{
		init(in);
	}
	
	private void init(InputStream in) throws SAXException, IOException,
			ParserConfigurationException {
		if (in == null) {
			throw new NullPointerException("The inputstream is null");
		}
		// External general and parameter entities and external DTD loading are switched off. A
		// factory that does not support one of these features throws, and that is ignored so
		// parsing still goes ahead.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//不解析外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// parse throws on malformed XML, so mRootElement is only set once a document has been
		// built.
		mDocument = builder.parse(in);
		if (mDocument == null) {
			throw new NullPointerException("Can not parse the xml");
		}
		mRootElement = mDocument.getDocumentElement();
	}
	/**
	 * Manual run: loads one file, changes the text of a matching child of the root, and saves the
	 * result to another file.
	 */
	public static void main(String[] args) throws SAXException, IOException, ParserConfigurationException {
		File f = new File("d:\\temp\\aa.xml");
		XmlParser xml = new XmlParser(f);
		Element e = xml.findNodeByAttr("name", "\ufffd\u00fb\ufffd\ufffd\ufffd\u03e2");
		e.setTextContent("dfs");
		xml.save(new File("d:\\temp\\bb.xml"));
	}
	
	/**
	 * Looks only at the direct element children of the root. Returns the first one whose attribute
	 * value ends with value, not only one equal to it, and null if none matches.
	 */
	public Element findNodeByAttr(String attrName, String value){
		 NodeList nodeList = mRootElement.getChildNodes();
		 for (int i = 0; i < nodeList.getLength(); i++) {
			Node e = nodeList.item(i);
			if (e.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) e;
				if (element.getAttribute(attrName).endsWith(value)) {
					return element;
				}
			}
		}
		 return null;
	}
	
	public Document getDocument() {
		return mDocument;
	}
	public Element getRootElement(){
		return mRootElement;
	}
	public XmlParser(File in)throws SAXException, IOException, ParserConfigurationException{
		
		String s= convertXMLIntoString(in);
		// Every '&' is escaped before parsing, so the file may hold bare ampersands. An entity
		// such as &lt; then stays as literal text.
		s = s.replace("&", "&amp;");
		if (s == null) {
			throw new NullPointerException();
		}
		try {
			init(new ByteArrayInputStream(s.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes UTF-8 output indented by two spaces. Errors are printed rather than thrown.
	 */
	public void save(File f){
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("indent", "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.setOutputProperty("encoding", "UTF-8");
			FileOutputStream fo = new FileOutputStream(f);				
			try {
				t.transform(new DOMSource(mDocument), new StreamResult(fo));
			} finally {
				fo.close();
			}
			// Rereading the file and replacing the entities undoes the escaping done by the File
			// constructor. An &amp; that the document really contained also becomes a bare &.
			String s= convertXMLIntoString(f);
			s = s.replace("&amp;", "&");
			fo = new FileOutputStream(f);
			try {
				fo.write(s.getBytes("utf-8"));
			} finally {
				fo.close();
			}
		} catch (TransformerException e11){
			e11.printStackTrace();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
