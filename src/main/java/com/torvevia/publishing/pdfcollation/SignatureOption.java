package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfSignatureAppearance;

/**
 * <p>The <code>SignatureOption</code> class contains data used to
 * create a digital signature for a PDF file.  Digital signatures are
 * a way to authenticate PDF files.  The <code>SignatureOption</code> class
 * provides a way to pass the data used to create a digital signature.
 * A private key file is needed to create a digital signature.
 * 
 * <p>Example:<br>

 * <pre>
 * SignatureOption sign = new SignatureOption("c:\\yourfile.pfx", "password", PdfSignatureAppearance.WINCER_SIGNED, "", "");
 * </pre>
 * @see MergeOption
 * @see TOCOption
 */
public class SignatureOption {
	/** Version written into the serialized form */    
	static final long serialVersionUID = 1;
	/** A private file for encryption */ 
	public String pfxFileName;
	/** Password of the pfxFilename */
	public String pfxPassword;  
	/** Filter algorithm, one of:
	 * PdfSignatureAppearance.SELF_SIGNED
	 * PdfSignatureAppearance.VERISIGN_SIGNED
	 * PdfSignatureAppearance.WINCER_SIGNED
	 */ 
	public PdfName filter;
	/**
	 * Label describing the reason for signing the document. (Optional. Sample: Signed By User)
	*/
	public String signReason;
	/**
	 * Label describing the physical location where the document was signed. (Optional. Sample: Toronto)
	 */
	public String signLocation;

	/**
	 * <code>SignatureOption</code> constructor.  Create an instance
	 * of the <code>SignatureOption</code> object with default signature attributes.
	 * @param szPfxFileName <code>String</code> containg the full path to the private file
	 * for encryption.
	 * @param szPfxPassword <code>String</code> containing the password for the private file.
	 */

	public SignatureOption(String szPfxFileName, String szPfxPassword)
	{
		// Defaults to WINCER_SIGNED with an empty reason and location, so this form differs from
		// the full constructor only in those three values.
		this(szPfxFileName, szPfxPassword, PdfSignatureAppearance.WINCER_SIGNED, "", "");
	}

	/**
	 * <code>SignatureOption</code> constructor.  Create an instance
	 * of the <code>SignatureOption</code> object with signature attributes.
	 * 
	 * @param szPfxFileName <code>String</code> containg the full path to the private file
	 * for encryption.
	 * @param szPfxPassword <code>String</code> containing the password for the private file.
	 * @param filter
	 * <ul>
	 *     <li>A <code>PdfName</code> representing the filter algorithm,
	 *    <code>PdfSignatureAppearance.SELF_SIGNED</code>,
	 *    <code>PdfSignatureAppearance.VERISIGN_SIGNED</code>, or
	 *    <code>PdfSignatureAppearance.WINCER_SIGNED</code>.
	 * </ul>
	 * @param szSignReason <code>String</code> containing the text to display as the reason for
	 * generating the digital signature.
	 * @param szSignLocation <code>String</code> containing the text to display as the location for
	 * generating the digital signature.
	 */

	public SignatureOption(String szPfxFileName, String szPfxPassword, PdfName filter, String szSignReason, String szSignLocation)
	{
		// Values are stored as given, with no null check; filter may be any PdfName here, but only
		// the three supported names survive a toString and deserialize round trip.
		pfxFileName = szPfxFileName;
		pfxPassword = szPfxPassword;
		this.filter = filter;

		signReason = szSignReason;
		signLocation = szSignLocation;
	}

	/**
	 * Check whether two <code>SignatureOption</code> objects are equal.
	 * @param obj <code>SignatureOption</code> object to compare to this object.
	 * @return <code>true</code> if the file name, password, reason and location
	 * of both objects are equal, otherwise <code>false</code>.
	 */
	public boolean testEquals(Object obj) {
		// filter is not compared. Fields that are both null match through the reference test,
		// while a field that is null on this side only throws inside the try and is reported as
		// unequal.
		if (obj == null) return false;
		if (!(obj instanceof SignatureOption)) return false;

		SignatureOption option = (SignatureOption)obj;
		try
		{
			return
			(this.pfxFileName == option.pfxFileName || this.pfxFileName.equals(option.pfxFileName)) &&
			(this.pfxPassword == option.pfxPassword || this.pfxPassword.equals(option.pfxPassword)) &&
			(this.signReason == option.signReason || this.signReason.equals(option.signReason)) &&
			(this.signLocation == option.signLocation || this.signLocation.equals(option.signLocation));
		}
		catch (NullPointerException ex)
		{
			return false;
		}
	}

	/**
	 * <code>SignatureOption</code> constructor.  Deserializes the <code>SignatureOption</code> object.
	 * @param serializedObj <code>String</code> containing the serialized object.
	 * @throws SerializationException
	 */
	public SignatureOption(String serializedObj)throws SerializationException {
		// Keys read here must match the names written by toString.
		SerializationHelper helper = new SerializationHelper();
		try
		{
			helper.parseObjectString(serializedObj);
			this.pfxFileName = helper.getValue("pfxFileName");
			this.pfxPassword = helper.getValue("pfxPassword");
			String szFilter = helper.getValue("filter");
			// The filter label must be one of the three strings written by toString; any other
			// value is rejected.
			if (szFilter.equals("PdfSignatureAppearance.SELF_SIGNED"))
			{
				this.filter = PdfSignatureAppearance.SELF_SIGNED;
			}
			else if (szFilter.equals("PdfSignatureAppearance.VERISIGN_SIGNED"))
			{
				this.filter = PdfSignatureAppearance.VERISIGN_SIGNED;
			}
			else if (szFilter.equals("PdfSignatureAppearance.WINCER_SIGNED"))
			{
				this.filter = PdfSignatureAppearance.WINCER_SIGNED;
			}
			else
			{
				throw new SerializationException("SignatureOption: Unknown PdfName passed as filter.");
			}
			this.signReason = helper.getValue("signReason");
			this.signLocation = helper.getValue("signLocation");
		}
		catch (Exception e)
		{
			// Every failure above, including the unknown-filter exception, is rethrown as one
			// SerializationException with the cause's message appended.
			throw new SerializationException("Problem deserializaing SignatureOption object. " + e.getMessage());
		}
	}

	/**
	 * Serialize a <code>SignatureOption</code> object.
	 * @return <code>String</code> containing the serialized object.
	 */
	public String toString() {
		String serializedObj;
		// The version is written first, but the deserializing constructor does not read it back.
		serializedObj = SerializationHelper.serialize("serialVersionUID", new Long(serialVersionUID));
		serializedObj += SerializationHelper.serialize("pfxFileName", pfxFileName);
		serializedObj += SerializationHelper.serialize("pfxPassword", pfxPassword);
		String szFilter = null;
		// These labels must stay identical to the ones the deserializing constructor compares
		// against, or round trips fail.
		if (filter.equals(PdfSignatureAppearance.SELF_SIGNED))
		{
			szFilter = "PdfSignatureAppearance.SELF_SIGNED";
		}
		else if (filter.equals(PdfSignatureAppearance.VERISIGN_SIGNED))
		{
			szFilter = "PdfSignatureAppearance.VERISIGN_SIGNED";
		}
		else if (filter.equals(PdfSignatureAppearance.WINCER_SIGNED))
		{
			szFilter = "PdfSignatureAppearance.WINCER_SIGNED";
		}
		else
		{
			szFilter = "Unrecognized filter.";
		}
		serializedObj += SerializationHelper.serialize("filter", szFilter);
		serializedObj += SerializationHelper.serialize("signReason", signReason);
		serializedObj += SerializationHelper.serialize("signLocation", signLocation);

		return serializedObj;
	}

}
