package com.torvevia.publishing.pdfcollation;

import java.io.Serializable;

/**
 * This class represents a location on the page, such as where the page number is drawn
 */

public final class Location implements Serializable {
    
    private static final long SERIAL_VERSION = -100L;
	
	//NOTE: IMPORTANT: WHEN ADDING A CONSTANT YOU HAVE TO DO IT IN THE TWO PLACES

	// The ids of the predefined locations
   private static final int ID_TOP_LEFT = 0;
   private static final int ID_BOTTOM_LEFT = 1;
   private static final int ID_TOP_RIGHT = 2;
   private static final int ID_BOTTOM_RIGHT = 3;
   private static final int ID_BOTTOM_MIDDLE = 4;
   private static final int ID_TOP_MIDDLE = 5;
   private static final int ID_CENTER = 6;
   private static final int ID_USER_DEFINED = 7;

    /**
     * Shared instances for each predefined id. Because equality goes by id alone, new Location(4)
     * equals BottomMiddle, so compare with equals(), not ==.
     */
    public static final Location TopLeft = new Location(ID_TOP_LEFT);
    public static final Location BottomLeft = new Location(ID_BOTTOM_LEFT);
    public static final Location TopRight = new Location(ID_TOP_RIGHT);
    public static final Location BottomRight = new Location(ID_BOTTOM_RIGHT);
    public static final Location BottomMiddle = new Location(ID_BOTTOM_MIDDLE);
    public static final Location TopMiddle = new Location(ID_TOP_MIDDLE);
    public static final Location Center = new Location(ID_CENTER);
    public static final Location UserDefined = new Location(ID_USER_DEFINED);

    /**
     * Public and mutable. Changing it alters every holder of a shared constant, and it breaks hash
     * lookups because hashCode() returns id.
     */
    public int id;

	/**
	 * Any int is accepted; it is not checked against the predefined ids 0 to 7.
	 */
	public Location(int myId) {
		id = myId;
	}



    /**
     * The class is final, so this instanceof test keeps equals symmetric.
     */
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        if( !(o instanceof Location) ) {
            return false;
        }
        Location l = (Location) o;

        if(id == l.id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals(): equal ids give equal hashes. For example, BottomMiddle hashes to
     * 4.
     */
    public int hashCode() {
        return id;
    }
}
