package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to be used for serialization.
 */
public class SerializationHelper {
	private static final long serialVersion = 1L;

	// character used to contain property value.
	public static final char rightBracket = ']';
    public static final char leftBracket = '[';
	
	// escape character
    public static final char escapeChar = '\\';
    
    // map containing names of properties to their values.
	Map values = new HashMap();
	
	/**
     * Writes out the serialization of the property.
     * 
     * @param name  The property name.
     * @param value The property value object to be written.
     * @return The serialized value of the property.
     */
    public static String serialize(String name, Object value) {
        // A null value writes nothing at all, so on parsing the name is simply absent and getValue
        // returns null.
        if (value == null) {
            return "";
        }
        String rawStr = value.toString();
        String str = "";
        for (int i=0; i<rawStr.length(); i++) {
            // Each bracket or backslash is preceded by a backslash. serialize("p", "a[b") gives
            // "p[a\[b]".
            if (rawStr.charAt(i) == leftBracket || 
                    rawStr.charAt(i) == rightBracket || 
                    rawStr.charAt(i) == escapeChar) {
                str = str + escapeChar;
            }
            str = str + rawStr.charAt(i);
        }
        return name + leftBracket + str + rightBracket;
    }
    
    /**
     * Reads in a previously serialized object.
     * 
     * @param str The serialized value of the object.
     */
    public void parseObjectString(String str) {
        // Clears any values from an earlier parse.
        values = new HashMap();
        int mark = 0;
        int i = 0;
        String name = null,value = null;
        while (i < str.length()) {
            mark = i;
            // Everything up to the next '[' is taken as the name, unescaped. A name must therefore
            // not contain brackets.
            for (; i<str.length(); i++) {
                if (str.charAt(i) == leftBracket) {
                    name = str.substring(mark, i);
                    break;
                }
            }
            i++;
            mark = i;
            while (i < str.length()) {
                // A backslash skips itself and the character after it, so an escaped ']' does not
                // end the value.
                if (str.charAt(i) == escapeChar) {
                    i++;
                    i++;
                    continue;
                }
                if (str.charAt(i) == rightBracket) {
                    value = unescape(str.substring(mark, i));
                    break;
                }
                i++;
            }
            // Steps past the closing ']' to the start of the next name.
            i++;
            values.put(name, value);
        }
    }
    
    // removes escape characters from bracket
    private String unescape(String s) {
        String str = "";
        // Each backslash is dropped and the character after it is kept literally, so "a\]b"
        // becomes "a]b".
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == escapeChar) {
                i++;
            }
            if (i == s.length()) {
                return "Error"; // should only happen if last character is escape char
            }
            str = str + s.charAt(i);
        }
        return str;
    }
    
    /**
     * Retrieve the value of a property from a serialized string.
     * @param name The name of the property whose value you want to get.
     * @return The value of the property.
     */
    public String getValue(String name) {
        return (String)values.get(name);
    }
    
    /**
     * Serialization of a single Color object.
     * 
     * @param color
     *            The Color object.
     * @return The serialization of the Color object.
     */
    public static String serializeColor(Color color) {
        // The components are plain integers with no brackets, so they are appended unescaped. new
        // Color(255, 0, 0) gives red[255]green[0]blue[0]alpha[255]serialVersionUID[1].
        StringBuilder sb = new StringBuilder();
        sb.append("red");
        sb.append(leftBracket);
        sb.append(color.getRed());
        sb.append(rightBracket);
        sb.append("green");
        sb.append(leftBracket);
        sb.append(color.getGreen());
        sb.append(rightBracket);
        sb.append("blue");
        sb.append(leftBracket);
        sb.append(color.getBlue());
        sb.append(rightBracket);
        sb.append("alpha");
        sb.append(leftBracket);
        sb.append(color.getAlpha());
        sb.append(rightBracket);
        sb.append(serialVersionField());
        return sb.toString();
    }
    
    /**
     * Specific serialization for a single Rectangle.
     * 
     * @param rectangle
     *            The Rectangle object.
     * @return The serialization of the Rectangle.
     */
    public static String serializeRectangle(Rectangle rectangle) {
        // Corners are written as llx, lly, urx, ury, which is the constructor order parseRectangle
        // relies on. Float text such as 612.0 is read back by Float.parseFloat.
        StringBuilder sb = new StringBuilder();
        sb.append("llx");
        sb.append(leftBracket);
        sb.append(rectangle.left());
        sb.append(rightBracket);
        sb.append("lly");
        sb.append(leftBracket);
        sb.append(rectangle.bottom());
        sb.append(rightBracket);
        sb.append("urx");
        sb.append(leftBracket);
        sb.append(rectangle.right());
        sb.append(rightBracket);
        sb.append("ury");
        sb.append(leftBracket);
        sb.append(rectangle.top());
        sb.append(rightBracket);
        sb.append(serialVersionField());
        return sb.toString();
    }
    
    /**
     * Serialization of a single Location object.
     * 
     * @param location
     *            The Location object.
     * @return The serialization of the Location object.
     */
    public static String serializeLocation(Location location) {
        StringBuilder sb = new StringBuilder();
        sb.append("id");
        sb.append(leftBracket);
        sb.append(location.id);
        sb.append(rightBracket);
        sb.append(serialVersionField());
        return sb.toString();
    }
    
    public static Color parseColor(String s) throws SerializationException {
        // A null string gives null. A serialVersionUID other than this class's version is
        // rejected.
        if (s == null)
            return null;
        SerializationHelper sh = new SerializationHelper();
        sh.parseObjectString(s);
        if (SerializationHelper.serialVersion == Long.parseLong(sh.getValue("serialVersionUID"))) {
            return new Color(Integer.parseInt(sh.getValue("red")), Integer.parseInt(sh.getValue("green")),
                    Integer.parseInt(sh.getValue("blue")),Integer.parseInt(sh.getValue("alpha")));
        }
        else {
            throw new SerializationException("SerializationHelper: serialVersionUID found is not valid.");
        }
    }

    public static Rectangle parseRectangle(String s) throws SerializationException {
        if (s == null)
            return null;
        SerializationHelper sh = new SerializationHelper();
        sh.parseObjectString(s);
        if (SerializationHelper.serialVersion == Long.parseLong(sh.getValue("serialVersionUID"))) {
            return new Rectangle(Float.parseFloat(sh.getValue("llx")), Float.parseFloat(sh.getValue("lly")),
                    Float.parseFloat(sh.getValue("urx")), Float.parseFloat(sh.getValue("ury")));
        }
        else {
            throw new SerializationException("SerializationHelper: serialVersionUID found is not valid.");
        }
    }

    public static Location parseLocation(String s) throws SerializationException {
        if (s == null)
            return null;
        SerializationHelper sh = new SerializationHelper();
        sh.parseObjectString(s);
        if (SerializationHelper.serialVersion == Long.parseLong(sh.getValue("serialVersionUID"))) {
            return new Location(Integer.parseInt(sh.getValue("id")));
        }
        else {
            throw new SerializationException("SerializationHelper: serialVersionUID found is not valid.");
        }
    }
    
    /**
     * Appended last by each serializeX method and checked by the matching parseX method.
     */
    private static String serialVersionField() {
        StringBuilder sb = new StringBuilder();
        sb.append("serialVersionUID");
        sb.append(leftBracket);
        sb.append(SerializationHelper.serialVersion);
        sb.append(rightBracket);
        return sb.toString();
    }
    
}
