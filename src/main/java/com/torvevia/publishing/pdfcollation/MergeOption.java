package com.torvevia.publishing.pdfcollation;

/**
 * Use a MergeOption to specify all the attributes of a collation request.
 * This includes the user passwords of the input files,
 * and optornal attributes like the ContinuePageNumber or the digital signature.
 */
public class MergeOption {

	/**
	 * An array with the values valid for Base14Font option used for Pdf objects
	 */
	static final public String[] Base14Font = 
		{ 
			"courier", 
			"courier-bold", 
			"courier-boldoblique", 
			"courier-oblique", 
			"helvetica", 
			"helvetica-bold", 
			"helvetica-boldoblique", 
			"helvetica-oblique", 
			"symbol", 
			"times-bold", 
			"times-bolditalic",  
			"times-italic", 
			"times-roman", 
			"zapfdingbats"
		};

	/**
	 * Written as the first entry of toString(). The string constructor does not read it back.
	 */
	static final long serialVersionUID = 1L;
	/** If not null the output filename */
    public String outFileName = null;
    /** User passwords for each of the input files */
    public final String[] inputFilesUserPasswords;
    /** whether the bookmarks of the input files are merged */
    public final boolean mergeBookmarks;
    /** If not null the page number definition for the output file */
    public ContinuePageNumberOption continuePageNumberOption = null;
    /** if not null the table of contents definition for the output file */
    public TOCOption tocOption = null;
    /** if not null the security definition for the output file */
    public SecurityOption securityOption = null;
    /** if not null the digital signature definition for the output file */
    public SignatureOption digitalSignatureOption = null;
    	
    	
    /**
     * No output name, bookmarks merged, no passwords and no optional settings.
     */
    public MergeOption() {
        this(null, true, null, null, null, null, null);
    }

    /**
     * outFileName and all four options keep their null initializers.
     */
    public MergeOption(boolean mergeBookmarks, String[] inputFilesUserPasswords) {
        this.mergeBookmarks = mergeBookmarks;
        this.inputFilesUserPasswords = inputFilesUserPasswords;
    }

    /**
     * The password array and the option objects are stored as the given references, not copied.
     */
    public MergeOption(String outFileName, boolean mergeBookmarks, String[] inputFilesUserPasswords, ContinuePageNumberOption continuePageNumberOption, TOCOption tocOption, SecurityOption securityOption, SignatureOption digitalSignatureOption) {
    	this.outFileName = outFileName;
        this.mergeBookmarks = mergeBookmarks;
        this.inputFilesUserPasswords = inputFilesUserPasswords;
        this.continuePageNumberOption = continuePageNumberOption;
        this.tocOption = tocOption;
        this.securityOption = securityOption;
        this.digitalSignatureOption = digitalSignatureOption;
    }

    /**
     * Each option is compared with its own testEquals after a reference check, so two nulls match.
     */
    public boolean testEquals(Object o) {
        if(o == null) {
            return false;
        }
        if(!(o instanceof MergeOption)) {
            return false;
        }
        MergeOption other = (MergeOption)o;
        // A null option here against a non-null one in other throws NullPointerException. It is
        // caught below and reported as false.
        try {
            return 	((this.outFileName == other.outFileName) || (this.outFileName.equals(other.outFileName)))&&
            		(this.mergeBookmarks == other.mergeBookmarks)&&
                    java.util.Arrays.equals(this.inputFilesUserPasswords, other.inputFilesUserPasswords)&&
                    ((this.continuePageNumberOption == other.continuePageNumberOption)||(this.continuePageNumberOption.testEquals(other.continuePageNumberOption)))&&
                    ((this.securityOption == other.securityOption)||(this.securityOption.testEquals(other.securityOption)))&&
                    ((this.digitalSignatureOption == other.digitalSignatureOption)||(this.digitalSignatureOption.testEquals(other.digitalSignatureOption)))&&
                    ((this.tocOption == other.tocOption)||(this.tocOption.testEquals(other.tocOption)));
        } catch(NullPointerException e) {
            return false;
        }
    }

    /**
     * Constructor that takes the serialized form of a MergeOption object created with toString()
     */
    public MergeOption(String objectString) throws SerializationException {
        // Unlike ContinuePageNumberOption, the parse happens inside the try, so its failures are
        // wrapped too.
        SerializationHelper helper = new SerializationHelper();
        try {
            helper.parseObjectString(objectString);
            // Passwords are not restored from the string, so a rebuilt object always has null
            // here.
            this.inputFilesUserPasswords = null;
            // mergeBookmarks is the only required key. The exception thrown when it is missing is
            // caught below and rewrapped with the "Problem deserializing" prefix.
            String parsedString = helper.getValue("mergeBookmarks");
            if(parsedString != null) {
				this.mergeBookmarks = Boolean.valueOf(parsedString).booleanValue();
            } else {
                throw new SerializationException("MergeOption: string object passed to constructor does not represent a valid MergeOption object.");
			}
            // Each option value is the nested object's own toString() form, parsed by its string
            // constructor. A missing key leaves that option null.
            parsedString = helper.getValue("continuePageNumberOption");
            if(parsedString != null) {
                this.continuePageNumberOption = new ContinuePageNumberOption(parsedString);
            } else {
                this.continuePageNumberOption = null;
            }
            parsedString = helper.getValue("tocOption");
            if(parsedString != null) {
                this.tocOption = new TOCOption(parsedString);
            } else {
                this.tocOption = null;
            }
            parsedString = helper.getValue("securityOption");
            if(parsedString != null) {
                this.securityOption = new SecurityOption(parsedString);
            } else {
                this.securityOption = null;
            }
            parsedString = helper.getValue("digitalSignatureOption");
            if(parsedString != null) {
                this.digitalSignatureOption = new SignatureOption(parsedString);
            } else {
                this.digitalSignatureOption = null;
            }
            this.outFileName = helper.getValue("outFileName");
        } catch(Exception e) {
            // Nested SerializationExceptions end up here as well, so their messages appear after
            // this prefix.
            throw new SerializationException("Problem deserializing MergeOption object. " + e.getMessage());
        }
    }

    /**
     * This class does not re-use the standard Object.toString() method.
     * Instead it generates a string containing serialized form of the object. This allows a special
     * constructor to recreate a deep copy.
     */
    public String toString() {
        // Keys are looked up by name when reading, so their order here does not matter. Null
        // options are passed to serialize as they are.
        return SerializationHelper.serialize("serialVersionUID", new Long(MergeOption.serialVersionUID)).
                concat(SerializationHelper.serialize("outFileName", this.outFileName)).
				concat(SerializationHelper.serialize("mergeBookmarks", new Boolean(this.mergeBookmarks))).
                concat(SerializationHelper.serialize("inputFilesUserPasswords", this.inputFilesUserPasswords)).
                concat(SerializationHelper.serialize("continuePageNumberOption", this.continuePageNumberOption)).
                concat(SerializationHelper.serialize("tocOption", this.tocOption)).
                concat(SerializationHelper.serialize("securityOption", this.securityOption)).
                concat(SerializationHelper.serialize("digitalSignatureOption", this.digitalSignatureOption));
    }
}
