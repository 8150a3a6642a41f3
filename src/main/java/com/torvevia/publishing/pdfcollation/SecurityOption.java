package com.torvevia.publishing.pdfcollation;

/**
 * Option related to pdf encryption
 */
public class SecurityOption {
	static final long serialVersion = 1L;


	// owner and user password for the encrypted pdf file.
	public String outputFileUserPassword;

	public String outputFileOwnerPassword;

	// permission flags passed to the stamper's encryption settings
	public int permissions;
	
	/**
	 * permissions is passed unchanged to PdfStamper.setEncryption.
	 */
	public SecurityOption(String user, String owner, int permissions) {
		this.outputFileUserPassword = user;
		this.outputFileOwnerPassword = owner;
		this.permissions = permissions;
	}

    /**
     * Two null passwords match. A null on only one side gives false, either by equals or through
     * the caught NullPointerException.
     */
    public boolean testEquals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof SecurityOption)) {
            return false;
        } else {
            SecurityOption secOpt = (SecurityOption) obj;
            try {
                return (((this.outputFileOwnerPassword == secOpt.outputFileOwnerPassword)
                        || this.outputFileOwnerPassword.equals(secOpt.outputFileOwnerPassword)) && 
                        ((this.outputFileUserPassword == secOpt.outputFileUserPassword)
                        || this.outputFileUserPassword.equals(secOpt.outputFileUserPassword)) && 
                        (this.permissions == secOpt.permissions));
            } catch (NullPointerException ne) {
                return false;
            }
        }
    }
    
    /**
     * Creates SecurityOption object from a serialized copy of another SecurityOption object
     * @param str serialized copy of a SecurityOption object
     * @throws SerializationException
     */
    public SecurityOption(String str) throws SerializationException {
        // A missing or non-numeric permissions value, or any other parse error, is rethrown as a
        // SerializationException. A password that was null when serialized is absent from the
        // string and comes back null.
        SerializationHelper helper = new SerializationHelper();
        try {
            helper.parseObjectString(str);
            this.outputFileUserPassword = helper.getValue("outputFileUserPassword");
            this.outputFileOwnerPassword = helper.getValue("outputFileOwnerPassword");
            this.permissions = Integer.parseInt(helper.getValue("permissions"));
        } catch (Exception e) {
            throw new SerializationException("Problem deserializaing SecurityOption object. "
                    + e.getMessage());
        }
    }
    
    /**
     * Serializes SecurityOption object
     * @return a string representation of the object
     */
    @Override
    public String toString() {
        // The output has the form
        // serialVersionUID[1]outputFileUserPassword[...]outputFileOwnerPassword[...]permissions[...].
        // Null passwords are left out entirely.
        String str = SerializationHelper.serialize("serialVersionUID", new Long(SecurityOption.serialVersion));
        str += SerializationHelper.serialize("outputFileUserPassword", this.outputFileUserPassword);
        str += SerializationHelper.serialize("outputFileOwnerPassword", this.outputFileOwnerPassword);
        str += SerializationHelper.serialize("permissions", new Integer(this.permissions));
        return str;
    }
}
