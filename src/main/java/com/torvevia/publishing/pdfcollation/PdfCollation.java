/*
 * Merges a list of InputPdfInfo entries into one PDF with PdfCopyFields, keeping each file's
 * bookmarks or making one entry for a file that has none. If the MergeOption asks for continued
 * page numbers, a TOC, encryption or a signature, the merge is written to a temporary file. That
 * file is reopened under a PdfStamper, and the steps run in a fixed order: signature and
 * encryption settings, then TOC generation, then page numbers offset by the TOC page count.
 * Closing the stamper writes the final output, and the temporary file is deleted afterwards.
 * getPdfInfo reads document metadata on its own.
 */
package com.torvevia.publishing.pdfcollation;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopyFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SimpleBookmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PdfCollation {

	/**
	 * Describes one input file; entries must be passed to collate in the order their pages should
	 * appear.
	 */
	public static class InputPdfInfo {

		private final String fileName;

		private final String overrideTitle;

		private final boolean isStaticDocument;

		public InputPdfInfo(String fileName, String overrideTitle, boolean isStaticDocument) {

			// Null arguments become empty strings. This lets mergeDocuments test the title with a
			// length check and fall back to the PDF's Title metadata or the file name.
			this.fileName = fileName == null ? "" : fileName;
			this.overrideTitle = overrideTitle == null ? "" : overrideTitle;
			this.isStaticDocument = isStaticDocument;
		}

		public String getFileName() {
			return fileName;
		}

		public String getOverrideTitle() {
			return overrideTitle;
		}

		public boolean getIsStaticDocument() {
			return isStaticDocument;
		}
	}

	static {
		// Runs once at class load, registering the system font directories so FontFactory.getFont
		// in markPageNumbers can find installed fonts by name.
		FontFactory.registerDirectories();
	}

	/**
	 * Parallel tables in ascending order, including the subtractive pairs, so toRoman's greedy
	 * loop from the end turns 4 into IV rather than IIII.
	 */
	private static final int[] romanValues = { 1, 4, 5, 9, 10, 40, 50, 90, 100, 400, 500, 900, 1000 };

	private static final String[] romanSymbols = { "I", "IV", "V", "IX", "X", "XL", "L", "XC", "C", "CD", "D", "CM",
			"M" };

	/**
	 * When true, each stage prints a progress line to standard output.
	 */
	private static boolean verbose = false;

	public static PdfInfo getPdfInfo(String fileName) throws PdfCollationException {
		return getPdfInfo(fileName, "");
	}

	public static PdfInfo getPdfInfo(String fileName, String userpassword) throws PdfCollationException {
		PdfInfo pdfinfo = new PdfInfo();

		try {
			// The user password is passed as UTF-8 bytes; any IOException, including one from the
			// encoding lookup, is rethrown wrapped. Metadata keys missing from the info map leave
			// the matching PdfInfo fields null.
			PdfReader reader = new PdfReader(fileName, userpassword.getBytes("UTF-8"));
			pdfinfo.encrypted = reader.isEncrypted();
			HashMap info = reader.getInfo();
			pdfinfo.producer = (String) info.get("Producer");
			pdfinfo.creator = (String) info.get("Creator");
			pdfinfo.title = (String) info.get("Title");
			pdfinfo.author = (String) info.get("Author");
			pdfinfo.pages = reader.getNumberOfPages();
			reader.close();
		}
		catch (IOException e) {
			throw new PdfCollationException(e);
		}

		return pdfinfo;
	}

	public static void collate(ArrayList pdffiles, String outputfile) throws PdfCollationException {
		// With no options nothing needs a second pass, so the merge is written straight to
		// outputfile.
		collate(pdffiles, outputfile, null);
	}
	
	/**
	 * Collate pdf files into a single output pdf file. Custom options 
	 * (page numbers, table of contents, signature, encryption,...) can be specified
	 */
	public static void collate(ArrayList pdffiles, String outputfile, MergeOption option)
			throws PdfCollationException {

		// A null or empty list returns at once, so no output file is created.
		if (pdffiles == null || pdffiles.size() == 0) {
			return;
		}

		PdfReader reader = null;
		PdfStamper stamp = null;
		FileOutputStream out = null;
		File tmpFile = null;

		try {

			try {
				// The optional environment variable adds an extra font directory on every call. If
				// reading it is denied, a message is printed and the merge goes on.
				String mwFontDirPath = System.getenv("MWFONT_DIR_PATH");
				if (mwFontDirPath != null) {
					FontFactory.registerDirectory(mwFontDirPath);
				}
			}
			catch (SecurityException e) {
				System.out.println("Can't Access MWFONT_DIR_PATH");
			}
			// Each of these four options needs a stamper pass over the merged file. mergeBookmarks
			// alone is handled entirely inside mergeDocuments.
			boolean needsSecondPass = option != null
					&& (option.continuePageNumberOption != null || option.tocOption != null
							|| option.securityOption != null || option.digitalSignatureOption != null);

			if (!needsSecondPass) {
				mergeDocuments(pdffiles, outputfile, option);
				return;
			}

			// The name includes the current time, and the finally block deletes the file whatever
			// the outcome.
			tmpFile = File.createTempFile("collate" + System.currentTimeMillis(), ".pdf");
			mergeDocuments(pdffiles, tmpFile.getAbsolutePath(), option);

			// apply security/signature options
			reader = new PdfReader(tmpFile.getAbsolutePath());
			out = new FileOutputStream(outputfile);
			if (option.digitalSignatureOption != null) {
				// '\0' keeps the PDF version of the merged file for the signing stamper.
				stamp = PdfStamper.createSignature(reader, out, '\0');
			}
			else {
				stamp = new PdfStamper(reader, out);
			}

			// Signature and encryption settings are made on the stamper before any page content is
			// added; they take effect when it closes.
			if (option.securityOption != null || option.digitalSignatureOption != null) {
				try {
					signAndEncrypt(stamp, option);
				}
				catch (PdfCollationException e) {
					// A signature stamper that never got its key cannot close, so only its stream
					// is closed, and the caller gets this exception.
					stamp = null;
					// The finally block still closes the reader and deletes the temporary file.
					out.close();
					throw e;
				}
			}

			int countTOCPages = 0;
			// A TOC is built only when bookmarks are merged as well. Otherwise countTOCPages stays
			// 0 and every page is numbered as body text.
			if (option.tocOption != null && option.mergeBookmarks) {
				TOCCreator toccreator = new TOCCreator(stamp, option);
				toccreator.generateTOC();
				countTOCPages = toccreator.getNumberTOCPages();
			}

			if (option.continuePageNumberOption != null) {
				markPageNumbers(stamp, option, countTOCPages);
			}
		}
		catch (IOException e) {
			// Every checked failure is rethrown as PdfCollationException with the original as its
			// cause.
			throw new PdfCollationException(e);
		}
		catch (DocumentException e) {
			throw new PdfCollationException(e);
		}
		catch (KeyStoreException e) {
			throw new PdfCollationException(e);
		}
		catch (NoSuchAlgorithmException e) {
			throw new PdfCollationException(e);
		}
		catch (CertificateException e) {
			throw new PdfCollationException(e);
		}
		catch (UnrecoverableKeyException e) {
			throw new PdfCollationException(e);
		}
		finally {
			try {
				if (stamp != null) {
					// Closing the stamper writes outputfile. An exception thrown here replaces any
					// exception already propagating from the try block.
					stamp.close();
				}
			}
			catch (DocumentException e) {
				throw new PdfCollationException(e);
			}
			catch (IOException e) {
				throw new PdfCollationException(e);
			}
			finally {
				// The inner finally releases the reader and the temporary file even if closing the
				// stamper failed.
				if (reader != null) {
					reader.close();
				}
				if (tmpFile != null) {
					tmpFile.delete();
				}
			}
		}

	}

	/**
	 * Copies the inputs in list order. pageOffset holds the number of pages already copied and is
	 * used to move each file's bookmarks into merged-page terms. Example: with inputs of 3 and 5
	 * pages, the second file's bookmarks shift by 3 and its first page becomes page 4.
	 */
	private static void mergeDocuments(ArrayList pdffiles, String outputfile, MergeOption option)
			throws IOException, DocumentException {

		if (verbose) {
			System.out.println("Merge...");
		}
		ArrayList outlines = new ArrayList();
		int pageOffset = 0;
		PdfCopyFields copy = null;
		try {
			for (int j = 0; j < pdffiles.size(); j++) {
				// Entries must be InputPdfInfo objects, or the cast fails.
				InputPdfInfo inputPdfInfo = (InputPdfInfo) pdffiles.get(j);
				PdfReader reader;
				if (option != null && option.inputFilesUserPasswords != null) {
					// Passwords are matched to files by position, so the password array needs at
					// least as many entries as the list.
					reader = new PdfReader(inputPdfInfo.fileName, option.inputFilesUserPasswords[j]
							.getBytes("UTF-8"));
				}
				else {
					reader = new PdfReader(inputPdfInfo.fileName);
				}

				// Named local links are replaced with explicit destinations before the pages are
				// copied.
				reader.consolidateNamedDestinations();
				int pages = reader.getNumberOfPages();
				List bookmarks = SimpleBookmark.getBookmark(reader);
				if (bookmarks != null && !bookmarks.isEmpty()) {
					// Bookmark pages count from the start of their own file; the first file needs
					// no shift.
					if (pageOffset != 0) {
						SimpleBookmark.shiftPageNumbers(bookmarks, pageOffset, null);
					}
					outlines.addAll(bookmarks);
				}
				else {

					// A file without bookmarks gets one entry pointing at the top of its first
					// page. That page is pageOffset + 1 in the merged document.
					Rectangle rect = reader.getPageSizeWithRotation(1);
					HashMap maptoc = new HashMap();
					HashMap info = reader.getInfo();
					// The title is taken from the override if given, then from the Title metadata,
					// then from the file name.
					String title = inputPdfInfo.overrideTitle;
					if (title == null || title.length() == 0) {
						title = (String) info.get("Title");
						if (title == null || title.length() == 0) {
							title = inputPdfInfo.fileName;
						}
					}

					maptoc.put("Title", title);
					maptoc.put("Action", "GoTo");
					maptoc.put("Kids", null);
					// Destination string in the form "page XYZ left top zoom". Example: pageOffset
					// 3 and a page height of 792 give "4 XYZ 0 792.0 null".
					maptoc.put("Page", String.valueOf(pageOffset + 1) + " XYZ 0 " + String.valueOf(rect.height()) + " null");
					outlines.add(maptoc);
				}

				pageOffset += pages;

				if (copy == null) {
					// The output stream is opened only once the first reader has opened
					// successfully.
					copy = new PdfCopyFields(new FileOutputStream(outputfile));
				}
				copy.addDocument(reader);

			}

			// Outlines are attached only when bookmark merging is requested, and the viewer then
			// opens with the outline panel shown. Otherwise outlines are explicitly cleared.
			if (option != null && option.mergeBookmarks && outlines.size() > 0) {
				copy.setOutlines(outlines);
				copy.getWriter().setViewerPreferences(PdfWriter.PageModeUseOutlines);
			}
			else {
				copy.setOutlines(null);
			}
		}
		finally {
			if (copy != null) {
				copy.close();
			}
		}
	}

	/**
	 * Mark page numbers according to MergeOption (and calculated TOC pages)
	 */
	private static void markPageNumbers(PdfStamper stamp, MergeOption option, int countTOCPages) throws IOException,
			DocumentException, PdfCollationException {

		if (verbose) {
			System.out.println("Mark page number...");
		}
		String encoding = BaseFont.IDENTITY_H;
		boolean embedded = true;
		// Names in the Base14 list, matched ignoring case, use CP1252 without embedding. Any other
		// font is embedded with Identity-H encoding.
		for (int i = 0; i < MergeOption.Base14Font.length; i++) {
			if (MergeOption.Base14Font[i].compareToIgnoreCase(option.continuePageNumberOption.fontName) == 0) {
				encoding = BaseFont.CP1252;
				embedded = false;
				break;
			}
		}
		BaseFont font = FontFactory.getFont(option.continuePageNumberOption.fontName, encoding, embedded)
				.getBaseFont();
		// A null base font means the name could not be resolved, and this is reported as
		// IllegalFontException.
		if (font == null) {
			throw new PdfCollationException.IllegalFontException("Illegal font name:" + option.continuePageNumberOption.fontName);
		}

		PdfReader reader = stamp.getReader();
		int pagescount = reader.getNumberOfPages();
		String inStr = "";
		for (int j = 1; j <= pagescount; j++) {
			// drawUnderContent puts the number beneath the page's existing content instead of on
			// top of it.
			PdfContentByte pdfcontentbyte = !option.continuePageNumberOption.drawUnderContent ? stamp.getOverContent(j)
					: stamp.getUnderContent(j);

			Rectangle rectangle = reader.getPageSizeWithRotation(j);
			// The text block is opened and closed on every page, even one where nothing is drawn.
			pdfcontentbyte.beginText();
			pdfcontentbyte.setFontAndSize(font, option.continuePageNumberOption.fontSize);
			pdfcontentbyte.setColorFill(option.continuePageNumberOption.color);

			boolean isPageSpecified = false;

			// The leading countTOCPages pages are the TOC. They are numbered only when numberTOC is
			// set, in lowercase Roman numerals while the TOC option's roman is set, else in plain
			// numbers; otherwise nothing is drawn on them.
			if (j <= countTOCPages) {

				if (option.continuePageNumberOption.numberTOC) {
					isPageSpecified = true;
					// tocOption is non-null here, because countTOCPages is above zero only when a
					// TOC was generated. Example: page 4 gives "iv".
					inStr = option.tocOption.roman ? toRoman(j) : String.valueOf(j);
				}
			}
			else {
				isPageSpecified = true;
				// &p is the page's number after the TOC and &P the count of non-TOC pages.
				// Example: 10 pages, 2 of them TOC, and the format "&p of &P" give "3 of 8" on
				// page 5.
				inStr = option.continuePageNumberOption.pageNumberFormat
						.replace("&p", String.valueOf(j - countTOCPages))
						.replace("&P", String.valueOf(pagescount - countTOCPages));
			}

			if (isPageSpecified) {

				int alignment = 0;
				float x = 0.0f;
				float y = 0.0f;

				if (option.continuePageNumberOption.location.equals(Location.TopLeft)) {

					alignment = PdfContentByte.ALIGN_LEFT;
					x = option.continuePageNumberOption.xmargin;
					// For top positions the text ascent is subtracted so the top of the text sits
					// ymargin below the page edge. Example: height 792, ascent 9, ymargin 20 give
					// y = 763.
					y = rectangle.height()
							- font.getAscentPoint(inStr, option.continuePageNumberOption.fontSize)
							- option.continuePageNumberOption.ymargin;
				}
				else if (option.continuePageNumberOption.location.equals(Location.BottomLeft)) {

					alignment = PdfContentByte.ALIGN_LEFT;
					x = option.continuePageNumberOption.xmargin;
					y = option.continuePageNumberOption.ymargin;
				}
				else if (option.continuePageNumberOption.location.equals(Location.TopRight)) {

					alignment = PdfContentByte.ALIGN_RIGHT;
					x = rectangle.width() - option.continuePageNumberOption.xmargin;
					y = rectangle.height()
							- font.getAscentPoint(inStr, option.continuePageNumberOption.fontSize)
							- option.continuePageNumberOption.ymargin;

				}
				else if (option.continuePageNumberOption.location.equals(Location.BottomRight)) {

					alignment = PdfContentByte.ALIGN_RIGHT;
					x = rectangle.width() - option.continuePageNumberOption.xmargin;
					y = option.continuePageNumberOption.ymargin;
				}
				else if (option.continuePageNumberOption.location.equals(Location.BottomMiddle)) {

					alignment = PdfContentByte.ALIGN_CENTER;
					x = rectangle.width() / 2;
					y = option.continuePageNumberOption.ymargin;
				}
				else if (option.continuePageNumberOption.location.equals(Location.TopMiddle)) {

					alignment = PdfContentByte.ALIGN_CENTER;
					x = rectangle.width() / 2;
					y = rectangle.height()
							- font.getAscentPoint(inStr, option.continuePageNumberOption.fontSize)
							- option.continuePageNumberOption.ymargin;
				}
				else if (option.continuePageNumberOption.location.equals(Location.Center)) {

					alignment = PdfContentByte.ALIGN_CENTER;
					x = rectangle.width() / 2;
					// Center ignores both margins.
					y = rectangle.height() / 2;
				}
				else if (option.continuePageNumberOption.location.equals(Location.UserDefined)) {
					alignment = option.continuePageNumberOption.alignment;
					x = option.continuePageNumberOption.x;
					y = option.continuePageNumberOption.y;
				}
				else {
					// An unrecognised location propagates as an unchecked exception rather than
					// PdfCollationException.
					throw new IllegalArgumentException();
				}

				// The rotation is in degrees about the anchor point (x, y).
				pdfcontentbyte.showTextAligned(alignment, inStr, x, y, option.continuePageNumberOption.rotation);
			}
			pdfcontentbyte.endText();
		}
	}

	/**
	 * Signing and setting security options for the stamper with the specified keystore file
	 */
	private static void signAndEncrypt(PdfStamper stamp, MergeOption option) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException,
			UnrecoverableKeyException, DocumentException, PdfCollationException {
		if (verbose) {
			System.out.println("Sign...");
		}

		if (option.digitalSignatureOption != null) {
			PrivateKey privateKey = null;
			Certificate[] certChain = null;
			// The PKCS#12 store is read with the pfx password. An IOException while loading
			// becomes KeyStoreLoadException carrying only the message.
			KeyStore kstore = KeyStore.getInstance("pkcs12");

			FileInputStream pfx = null;
			try {
				pfx = new FileInputStream(option.digitalSignatureOption.pfxFileName);
				kstore.load(pfx, option.digitalSignatureOption.pfxPassword.toCharArray());
			}
			catch (IOException e) {
				throw new PdfCollationException.KeyStoreLoadException(e.getMessage());
			}
			finally {
				if (pfx != null) {
					pfx.close();
				}
			}

			// Only the first alias is used; an empty store makes nextElement throw
			// NoSuchElementException.
			String alias = (String) kstore.aliases().nextElement();

			try {
				// The key is recovered with the same password as the store. Any failure, including
				// a failed cast, becomes KeyRetrievalException.
				privateKey = (PrivateKey) kstore.getKey(alias, option.digitalSignatureOption.pfxPassword.toCharArray());
				certChain = kstore.getCertificateChain(alias);
			}
			catch (Exception e) {
				throw new PdfCollationException.KeyRetrievalException(e.getMessage());
			}

			PdfSignatureAppearance signatureAppearance = stamp.getSignatureAppearance();
			// No CRLs are passed, only the key and the certificate chain.
			signatureAppearance.setCrypto(privateKey, certChain, null, option.digitalSignatureOption.filter);
			signatureAppearance.setReason(option.digitalSignatureOption.signReason);
			signatureAppearance.setLocation(option.digitalSignatureOption.signLocation);
			// The signature is visible on page 1, in a field named "signature".
			signatureAppearance.setVisibleSignature(new Rectangle(100, 0, 20, 100), 1, "signature");
		}

		if (option.securityOption != null) {
			// true selects 128-bit encryption; permissions is passed through unchanged as the flag
			// set.
			stamp.setEncryption(true, option.securityOption.outputFileUserPassword,
					option.securityOption.outputFileOwnerPassword, option.securityOption.permissions);
		}

	}

	/**
	 * Greedily subtracts the largest value that fits, so 14 becomes X then IV, giving "xiv". Zero
	 * or negative input gives an empty string. Lowercasing uses Locale.ENGLISH so the default
	 * locale cannot change the letters.
	 */
	private static String toRoman(int number) {
		String output = "";
		int arabic = number;
		for (int i = romanValues.length - 1; i >= 0; i--) {
			while (romanValues[i] <= arabic) {
				output += romanSymbols[i];
				arabic -= romanValues[i];
			}
		}
		return output.toLowerCase(Locale.ENGLISH);
	}

}
