package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.pdf.BaseFont;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * <p>The <code>TOCOption</code> class contains properties to generate a
 * Table of Contents for a document.  Example:
 * 
 * <div style="border:1px solid black;font-family:Verdana;font-size:7.5pt;margin:5px;padding:5px;">
 * TOCOption toc = new TOCOption();
 * <br>// Add a connect symbol such as a tilde to separate entry labels from 
 * <br>// page numbers:
 * <br>toc.szConnect = "~";
 * <br>// Include TOC 3 levels deep: this is the default value
 * <br>toc.tocLevel = 3;
 * <br>// Set the font size. Decimal points of the size are allowed
 * <br>toc.fontSize = 10.5f;
 * <br>
 * <br>// Alternatively, read settings in an external template file for the TOC:
 * <br>toc = TOCOption.loadTemplate("c:\\your_folder\\your_toc_template_file.xml");
 * </div> 
 */
public class TOCOption {
	/** Version written into the serialized form */    
	static final long serialVersionUID = 1;
	/** Whether to use roman number in TOC pages */
	public boolean roman = true;
	/** Default delimiter/separator between title name and the page number. For example: "......" */
	public String szConnect = "\u00b7";
	/** Font used to display TOC */
	public String fontName = "Times-Roman";
	/** Encoding of the content font */
	public String encoding = BaseFont.IDENTITY_H;
	/** Font size used to display TOC.  Decimal values such as 12.5 and 11.5 are acceptable for input  */
	public float fontSize = 10.0f;
	/** Font color */
	public java.awt.Color color = new java.awt.Color(0,0,0);
	/** The name of Title for TOC */
	public String title = "Table of Contents";
	/** The Font used to display the title */
	public String fontNameTitle = "Times-Roman";
	/** The Encoding of the title font*/
	public String encodingTitle = BaseFont.IDENTITY_H;
	/** The font size (Double, such as 16.0)*/
	public float fontSizeTitle = 16.0f;
	/** The font color for Title */
	public java.awt.Color colorTitle = new java.awt.Color(0,0,0);
	/** The margin for new TOC pages */
	public float marginLeft = 72;
	/**
	 * Margins are in points and bound the area that TOC entries are written in; 72 points is one
	 * inch.
	 */
	public float marginTop = 72;
	public float marginRight = 72;
	public float marginBottom = 72;
	/**The levels of TOC */
	public int tocLevel = 3;
	/** The indent levels (use points as unit) */
	public int indentLevel = 20;//20 points
		
	/**
	 * Compares every field, and floats must be exactly equal. Fields that are both null match
	 * through the reference test, while a field that is null on this side only throws inside the
	 * try and yields false.
	 */
	public boolean testEquals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof TOCOption)) return false;

		TOCOption option = (TOCOption)obj;
		try
		{
			return
			roman == option.roman &&
			(this.szConnect == option.szConnect || this.szConnect.equals(option.szConnect)) &&
			(this.fontName == option.fontName || this.fontName.equals(option.fontName)) &&
			(this.encoding == option.encoding || this.encoding.equals(option.encoding)) &&
			(this.color == option.color || this.color.equals(option.color)) &&
			this.fontSize == option.fontSize &&
			(this.title == option.title || this.title.equals(option.title)) &&
			(this.fontNameTitle == option.fontNameTitle || this.fontNameTitle.equals(option.fontNameTitle)) &&
			(this.encodingTitle == option.encodingTitle || this.encodingTitle.equals(option.encodingTitle)) &&
			this.fontSizeTitle == option.fontSizeTitle &&
			(this.colorTitle == option.colorTitle || this.colorTitle.equals(option.colorTitle)) &&
			this.marginLeft == option.marginLeft &&
			this.marginTop == option.marginTop &&
			this.marginRight == option.marginRight &&
			this.marginBottom == option.marginBottom &&
			tocLevel == option.tocLevel &&
			indentLevel == option.indentLevel;
		}
		catch (NullPointerException ex)
		{
			return false;
		}
	}
	
	/**
	 * Extract the text content of an <code>Element</code> object.
	 * @param e <code>Element</code> from which to retrieve the text. 
	 * @return <code>String</code> containing the text content. 
	 */
    private static String getElementText(Element e) 
    {
        // Only the first text child counts, trimmed, so text split by a comment keeps just its
        // first part. CDATA sections count because they are Text nodes. An element with no text
        // gives an empty string.
        for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) 
        {
            if (child instanceof Text) 
            {
                Text t = (Text) child;
                return t.getData().trim();
            }
        }
        return "";
    }

    /**
     * Loads an XML file containing document attributes rendering a
     * corresponding <code>TOCOption</code> object.<br>
     * Sample content for XML file:
     * <pre>
     * &lt;PdfDocument&gt;
     *   &lt;Title&gt;
     *     &lt;Text&gt;Your TOC title&lt;/Text&gt;
     *     &lt;Encoding&gt;Identity-H&lt;/Encoding&gt;
     *     &lt;Font&gt;Times-Roman&lt;/Font&gt;
     *     &lt;Size&gt;16.0&lt;/Size&gt;
     *     &lt;Color&gt;0,0,0&lt;/Color&gt;
     *   &lt;/Title&gt;
     *   &lt;Content&gt;
     *     &lt;Font&gt;Times-Roman&lt;/Font&gt; 
     *     &lt;Encoding&gt;Identity-H&lt;/Encoding&gt;
     *     &lt;Size&gt;10.0&lt;/Size&gt;
     *     &lt;Color&gt;0,0,0&lt;/Color&gt;
     *   &lt;/Content&gt;
     *   &lt;ConnectSymbol&gt;.&lt;/ConnectSymbol&gt;
     *   &lt;Margin&gt;72.0,72.0,72.0,72.0&lt;/Margin&gt;
     *   &lt;TocLevel&gt;3&lt;/TocLevel&gt;
     *   &lt;IndentLevel&gt;20&lt;/IndentLevel&gt;
     *   &lt;UsingRomanNumber&gt;true&lt;/UsingRomanNumber&gt;
     * &lt;/PdfDocument&gt;
     * </pre> 
     * @param templateName <code>String</code> full path to the XML template file.
     * @return <code>TOCOption</code> object containing values contained in the XML file.
     * @throws PdfCollationException
     */
    public static TOCOption loadTemplate(String templateName) throws PdfCollationException
    {
    	// Starts from the defaults, so any element missing from the template keeps its default
    	// value.
    	TOCOption option = new TOCOption();
    	try 
    	{
    		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    		// Keep external entities and DTDs out of template parsing
    		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		DocumentBuilder builder = f.newDocumentBuilder();
    		FileInputStream in = new FileInputStream(templateName);
    		Document doc;
    		try {
    			doc = builder.parse(in);
    		}
    		finally {
    			in.close();
    		}
    		Element docRoot = doc.getDocumentElement();
        	// Only direct children of the root are read. The root's own name is not checked, and
        	// unknown elements are ignored.
        	NodeList nodes = docRoot.getChildNodes();
        	for (int i = 0; i < nodes.getLength(); i++) 
        	{
        		Node child = nodes.item(i);
        		// Skips whitespace text and comments between elements.
        		if (!(child instanceof Element)) {
        			continue;
        		}
        		Element elem = (Element) child;
        		String name = elem.getTagName();
        		if (name.equals("Title")) 
        		{
        			NodeList titleNodes = elem.getChildNodes();
        			for (int j = 0; j < titleNodes.getLength(); j++) 
					{
						Node tChild = titleNodes.item(j);
						if (!(tChild instanceof Element)) {
							continue;
						}
						Element tElem = (Element) tChild;
						String childName = tElem.getTagName();
						String value = getElementText(tElem);
						if (childName.equals("Text"))
						{
							option.title = value;
						}
						else if (childName.equals("Encoding"))
						{
							option.encodingTitle = value;
						}
						else if (childName.equals("Font"))
						{
							option.fontNameTitle = value;
						}
						else if (childName.equals("Size"))
						{
							// A non-numeric size throws NumberFormatException. None of the catches
							// below handle it, so it reaches the caller unwrapped.
							option.fontSizeTitle = Float.parseFloat(value);
						}
						else if (childName.equals("Color"))
						{
							// The color is "r,g,b" with each part from 0 to 255, for example
							// "0,0,128". The parts are not trimmed, so spaces after commas fail.
							// Fewer than three parts or an out-of-range value throws an unchecked
							// exception.
							String[] rgb = value.split(",");
							option.colorTitle = new java.awt.Color(
									Integer.parseInt(rgb[0]),
									Integer.parseInt(rgb[1]),
									Integer.parseInt(rgb[2]));
						}
					}
        		}
        		else if (name.equals("Content"))
        		{
        			NodeList contentNodes = elem.getChildNodes();
        			for (int j = 0; j < contentNodes.getLength(); j++) 
        			{
        				Node tChild = contentNodes.item(j);
        				if (!(tChild instanceof Element)) {
        					continue;
        				}
        				Element tElem = (Element) tChild;
        				String childName = tElem.getTagName();
        				String value = getElementText(tElem);
        				if (childName.equals("Font"))
        				{
        					option.fontName = value;
        				}
        				else if (childName.equals("Encoding"))
        				{
        					option.encoding = value;
        				}
        				else if (childName.equals("Size"))
        				{
        					option.fontSize = Float.parseFloat(value);
        				}
        				else if (childName.equals("Color"))
        				{
        					// The same r,g,b rules apply as for the title color.
        					String[] rgb = value.split(",");
							option.color = new java.awt.Color(
									Integer.parseInt(rgb[0]),
									Integer.parseInt(rgb[1]),
									Integer.parseInt(rgb[2]));
        				}
        			}
        		}
        		else if (name.equals("ConnectSymbol"))
        		{
        			option.szConnect = getElementText(elem);
        		}
        		else if (name.equals("Margin"))
        		{
        			// Four comma-separated values in the order left, top, right, bottom, for
        			// example "72,36,72,36"; extra values are ignored.
        			String[] margins = getElementText(elem).split(",");
        			option.marginLeft = Float.parseFloat(margins[0]);
        			option.marginTop = Float.parseFloat(margins[1]);
        			option.marginRight = Float.parseFloat(margins[2]);
        			option.marginBottom = Float.parseFloat(margins[3]);
        		}
        		else if (name.equals("TocLevel"))
        		{
        			// Bookmarks deeper than this level are left out; 1 keeps only top-level
        			// entries.
        			option.tocLevel = Integer.parseInt(getElementText(elem));
        		}
        		else if (name.equals("IndentLevel"))
        		{
        			// Indent per level, in points.
        			option.indentLevel = Integer.parseInt(getElementText(elem));
        		}
        		else if (name.equals("UsingRomanNumber")) {
        			// Any text other than true, ignoring case, turns roman numbering off; this
        			// includes an empty element.
        			if (getElementText(elem).compareToIgnoreCase("true") == 0) {
        				option.roman= true;
        			}
        			else
        				option.roman = false;
        		}
        	}
		} 
    	catch (IOException e) 
		{
			// File read and XML parse failures are wrapped; number and color errors from above are
			// not.
			throw new PdfCollationException(e);
		} 
		catch (ParserConfigurationException e) 
		{
			throw new PdfCollationException(e);
		} 
		catch (SAXException e) 
		{
			throw new PdfCollationException(e);
		}
    	return option;
    }
	/**
	 * <code>TOCOption</code> constructor.  Create an instance
	 * of the <code>TOCOption</code> object using default parameters. 
	 */	
	public TOCOption() 
	{
	}

	/**
	 * Create an instance with all options given.
	 * @param roman		boolean whether to use the roman number for TOC pages
	 * @param szConnect	String the connect symbol between the sections and the page number (default:"\u00B7")
	 * @param fontName	String the name of the font for TOC content (default Times-Roman)
	 * @param encoding	String the encoding for the font (default Identity-H)
	 * @param fontSize	float  the font size for the TOCOption page content (default 10.0f)
	 * @param color		Color  the TOCOption content font color (default black)
	 * @param title		String the title for the TOCOption pages
	 * @param encodingTitle	String	the title font encoding (default Identity-H)
	 * @param fontNameTitle	String	the font name for the pdf title (default Times-Roman)
	 * @param fontSizeTitle	float	the TOCOption title font size (default 16.0f)
	 * @param colorTitle	Color	the title  font color (black)
	 * @param marginLeft	float	the margin for left side
	 * @param marginTop	float	the margin for top
	 * @param marginRight	float	the margin for right
	 * @param marginBottom	float	the margin for bottom
	 * @param tocLevel	int	how  many levels to generate in the TOCOption pages
	 * @param indentLevel	int	the indent per level in points
	 */
	public TOCOption(boolean roman, String szConnect, String fontName, String encoding, float fontSize, java.awt.Color color,
					String title, String encodingTitle, String fontNameTitle, float fontSizeTitle, java.awt.Color colorTitle,
					float marginLeft, float marginTop, float marginRight, float marginBottom,  int tocLevel, int indentLevel) 
	{
		// Values are stored as given, without null or range checks.
		this.roman = roman;
		this.szConnect = szConnect;
		this.fontName = fontName;
		this.encoding = encoding;
		this.fontSize = fontSize;
		this.color = color;
		this.title = title;
		this.encodingTitle = encodingTitle;
		this.fontNameTitle = fontNameTitle;
		this.fontSizeTitle = fontSizeTitle;
		this.colorTitle = colorTitle;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
		this.tocLevel = tocLevel;
		this.indentLevel = indentLevel;
	}
	/**
	 * Load a PdfTemplate xml file, same as loadTemplate(String templateName)
	 * @param templateName The full file name of the xml file 
	 * @return a TOCOption object
	 * @throws PdfCollationException
	 */
	public static TOCOption getInstance(String templateName) throws PdfCollationException {
	  // Gives the same result as loadTemplate.
	  return loadTemplate(templateName);
	}
	
	/**
	 * deserializes the object
	 * @param serializedObj
	 * @throws SerializationException
	 */
	public TOCOption(String serializedObj) throws SerializationException {
		readSerialized(serializedObj);
	}

	/**
	 * Add the content of the serialized object to the instance variables.
	 * @param serializedObj		serialized TOCOption object
	 * @throws SerializationException
	 */
    private void readSerialized(String serializedObj)throws SerializationException {
    	// Keys must match those written by toString. Any failure, including a malformed number,
    	// becomes a SerializationException carrying the cause's message. The stored
    	// serialVersionUID is not read.
    	SerializationHelper helper = new SerializationHelper();
    	try
    	{
			helper.parseObjectString(serializedObj);
			// Anything other than true, ignoring case, reads as false.
			roman = Boolean.valueOf(helper.getValue("roman")).booleanValue();
			szConnect = helper.getValue("szConnect");
			fontName = helper.getValue("fontName");
			fontSize = Float.parseFloat(helper.getValue("fontSize"));
			color = SerializationHelper.parseColor(helper.getValue("color"));
			title = helper.getValue("title");
			fontNameTitle = helper.getValue("fontNameTitle");
			fontSizeTitle = Float.parseFloat(helper.getValue("fontSizeTitle"));
			colorTitle = SerializationHelper.parseColor(helper.getValue("colorTitle"));
			marginLeft = Float.parseFloat(helper.getValue("marginLeft"));
			marginTop = Float.parseFloat(helper.getValue("marginTop"));
			marginRight = Float.parseFloat(helper.getValue("marginRight"));
			marginBottom = Float.parseFloat(helper.getValue("marginBottom"));
			tocLevel = Integer.parseInt(helper.getValue("tocLevel"));
			indentLevel = Integer.parseInt(helper.getValue("indentLevel"));
			encoding = helper.getValue("encoding");
			encodingTitle = helper.getValue("encodingTitle");
    	}
    	catch (Exception e)
    	{
    		throw new SerializationException("Problem deserializaing TOCOption object. " + e.getMessage());
    	}
    }
    
	/**
	 * serializes the object
	 */
	public String toString() {
		String serializedObj;
		// The field names here are the keys readSerialized looks up, so renaming one on either
		// side breaks round trips.
		serializedObj = SerializationHelper.serialize("serialVersionUID", new Long(serialVersionUID));
		serializedObj += SerializationHelper.serialize("roman", new Boolean(roman));
		serializedObj += SerializationHelper.serialize("szConnect", szConnect);
		serializedObj += SerializationHelper.serialize("fontName", fontName);
		serializedObj += SerializationHelper.serialize("fontSize", new Float(fontSize));
		// Colors go through serializeColor so that parseColor can read them back.
		serializedObj += SerializationHelper.serialize("color", SerializationHelper.serializeColor(color));
		serializedObj += SerializationHelper.serialize("title", title);
		serializedObj += SerializationHelper.serialize("fontNameTitle", fontNameTitle);
		serializedObj += SerializationHelper.serialize("fontSizeTitle", new Float(fontSizeTitle));
		serializedObj += SerializationHelper.serialize("colorTitle", SerializationHelper.serializeColor(colorTitle));
		serializedObj += SerializationHelper.serialize("marginLeft", new Float(marginLeft));
		serializedObj += SerializationHelper.serialize("marginTop", new Float(marginTop));
		serializedObj += SerializationHelper.serialize("marginRight", new Float(marginRight));
		serializedObj += SerializationHelper.serialize("marginBottom", new Float(marginBottom));
		serializedObj += SerializationHelper.serialize("tocLevel", new Integer(tocLevel));
		serializedObj += SerializationHelper.serialize("indentLevel", new Integer(indentLevel));
		serializedObj += SerializationHelper.serialize("encoding", encoding);
		serializedObj += SerializationHelper.serialize("encodingTitle", encodingTitle);
		return serializedObj;
	}
}
