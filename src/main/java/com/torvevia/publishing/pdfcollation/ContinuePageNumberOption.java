package com.torvevia.publishing.pdfcollation;

import java.awt.Color;

/**
 * This class is used to number the collated PDF document pages. 
 */
public class ContinuePageNumberOption {  

    /**
     * Written as the first entry of toString(). The class does not implement Serializable, and the
     * string constructor never reads this key back.
     */
    static final long  serialVersionUID = 1L;
	
    /** The font name to use for the page number */ 
    public final String fontName;

    /** The font size for the page number */
    public final float fontSize;

    /** The font color for the page number */
    public final Color color;

    /** The location for the page number */
    public final Location location;

    /**
     * The rotation of the page number
     * Specified in degrees
     */
    public final float rotation;

    /**
     * The string representing the page number 
     */
    public final String pageNumberFormat;

    /** The page number margin on the x-axis */
    public final int xmargin;

    /** the page number margin on the y-axis */
    public final int ymargin;

    /** The x-position of page number when location = UserDefined  */
    public final int x;
    
    /** The y-position of page number when location = UserDefined  */
    public final int y;
    
    /** The alignment of page number when location = UserDefined including
     * Leading : flows from left to right
     * Centered: centered around the given positon, default
     * Trailing: flows from right to left 
     */
    public final int alignment;
    
    /** indicate if draw page number on the content or
     * under it, and some part of it might be hidden by 
     * the content, default false
     */
    public final boolean drawUnderContent;

    /** indicate if draw page number on the Table of Contents
	 * default true
	 */
	public boolean numberTOC = true; 
    
    /** default constructor -- centered in the footer with Times-Roman at 10 points */
    public ContinuePageNumberOption() {
        // Defaults: no rotation, format "Page &p of &P", 20-point margins on both axes, bottom
        // middle, x and y 0 (used only for UserDefined), alignment 1, drawn over the content.
        this("Times-Roman", 10.0f, Color.BLACK, 0.0f, "Page &p of &P", 20, 20, Location.BottomMiddle, 0, 0, 1, false);
    }

    /**
     * constructor takes all of the arguments as required, and defaults the rest to reasonable values
     */
    public ContinuePageNumberOption(String name, float size, Color color, Location loc) {
        // Same defaults as the no-argument constructor, except that the font, color and location
        // are supplied.
        this(name, size, color, 0.0f, "Page &p of &P", 20, 20, loc, 0, 0, 1, false);
    }

    /**
     * constructor takes all of the arguments as required, with default margins
     */
    public ContinuePageNumberOption(String name, float size, Color color, Location loc, String format) {
        // Like the four-argument form, but the caller supplies the page number format string.
        this(name, size, color, 0.0f, format, 20, 20, loc, 0, 0, 1, false);
    }

    
    /**
     * constructor takes all of the arguments as required 
     */
    public ContinuePageNumberOption(String name, float size, Color color, float rotation, String format, int xmargin, int ymargin, Location loc, int x, int y, int alignment, boolean drawUnderContent) {
        // numberTOC is not a parameter, so it keeps its initializer value true. Only the string
        // constructor can change it.
        this.fontName = name;
        this.fontSize = size;
        this.color = color;
        this.location = loc;
        this.rotation = rotation;
        this.pageNumberFormat = format;
        this.xmargin = xmargin;
        this.ymargin = ymargin;
        this.x = x;
        this.y = y;
        this.alignment = alignment;
        this.drawUnderContent = drawUnderContent;
    }
    
    /**
     * Compares the twelve constructor fields. Object fields match when both are the same
     * reference, so two nulls match, or when equals() says so.
     */
    public boolean testEquals(Object o) {
        if(o == null) {
            return false;
        }
        if(!(o instanceof ContinuePageNumberOption)) {
            return false;
        }
        ContinuePageNumberOption other = (ContinuePageNumberOption)o;
        // When a field is null here but not in other, calling equals on it throws
        // NullPointerException. The catch below turns that into false.
        try {
            return ((this.fontName == other.fontName)||(this.fontName.equals(other.fontName)))&&
                         (this.fontSize == other.fontSize)&&
                         ((this.color == other.color)||(this.color.equals(other.color)))&&
                         ((this.location == other.location)||(this.location.equals(other.location)))&&
                         (this.rotation == other.rotation)&&
                         ((this.pageNumberFormat == other.pageNumberFormat)||(this.pageNumberFormat.equals(other.pageNumberFormat)))&&
                         (this.xmargin == other.xmargin)&&
                         (this.ymargin == other.ymargin)&&
                         (this.x == other.x)&&
                         (this.y == other.y)&&
                         (this.alignment == other.alignment)&&
                         (this.drawUnderContent == other.drawUnderContent);
        } catch(NullPointerException e) {
            return false;
        }
    }
    
    /**
     * Constructor that takes the serialized form of ContinuePageNumberOption object created with toString()
     */
    public ContinuePageNumberOption(String objectString) throws SerializationException {
        // This parse runs outside the try, so whatever it throws reaches the caller without this
        // class's message.
        SerializationHelper helper = new SerializationHelper();
        helper.parseObjectString(objectString);
        // Every other failure is reported as SerializationException. Only the cause's message is
        // kept, not the cause itself.
        try {
            this.fontName = helper.getValue("fontName");
            this.fontSize = Float.parseFloat(helper.getValue("fontSize"));
            this.color = SerializationHelper.parseColor(helper.getValue("color"));
            this.location = SerializationHelper.parseLocation(helper.getValue("location"));
            this.rotation = Float.parseFloat(helper.getValue("rotation"));
            this.pageNumberFormat = helper.getValue("pageNumberFormat");
            this.xmargin = Integer.parseInt(helper.getValue("xmargin"));
            this.ymargin = Integer.parseInt(helper.getValue("ymargin"));
            this.x = Integer.parseInt(helper.getValue("x"));
            this.y = Integer.parseInt(helper.getValue("y"));
            this.alignment = Integer.parseInt(helper.getValue("alignment"));
            // Boolean.valueOf gives true only for "true", ignoring case. Anything else, including
            // null, gives false, so this line never fails.
            this.drawUnderContent = Boolean.valueOf(helper.getValue("drawUnderContent")).booleanValue();  	
            
            // The field initializer has already set true before this body runs. A missing or
            // unrecognised value still overwrites it with false.
            this.numberTOC = Boolean.valueOf(helper.getValue("numberTOC")).booleanValue();
        } catch(Exception e) {
            // getMessage() can be null, which yields "... See: null".
            throw new SerializationException("ContinuePageNumber: the string object passed to the constructor does not represent a valid ContinuePageNumber object. See: " + e.getMessage());
        }
    }
    
    /**
     * This class does not re-use the standard Object.toString() method. 
     * Instead it generates a string containing serialized form of the object. This allows a special
     * constructor to recreate a deep copy.
     */
    public String toString() {
        // The key order differs from the order the constructor reads them in (numberTOC comes
        // after rotation). This works because values are looked up by name.
        return SerializationHelper.serialize("serialVersionUID", new Long(ContinuePageNumberOption.serialVersionUID)).
                concat(SerializationHelper.serialize("fontName", this.fontName)).
                concat(SerializationHelper.serialize("fontSize", new Float(this.fontSize))).
                concat(SerializationHelper.serialize("color", SerializationHelper.serializeColor(this.color))).
                concat(SerializationHelper.serialize("location", SerializationHelper.serializeLocation(this.location))).
                concat(SerializationHelper.serialize("rotation", new Float(this.rotation))).
                concat(SerializationHelper.serialize("numberTOC", new Boolean(this.numberTOC))).
                concat(SerializationHelper.serialize("pageNumberFormat", this.pageNumberFormat)).
                concat(SerializationHelper.serialize("xmargin", new Integer(this.xmargin))).
                concat(SerializationHelper.serialize("ymargin", new Integer(this.ymargin))).
                concat(SerializationHelper.serialize("x", new Integer(this.x))).
                concat(SerializationHelper.serialize("y", new Integer(this.y))).
                concat(SerializationHelper.serialize("alignment", new Integer(this.alignment))).
                concat(SerializationHelper.serialize("drawUnderContent", new Boolean(this.drawUnderContent)));
    }    
}
