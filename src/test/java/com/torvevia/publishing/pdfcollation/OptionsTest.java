/*
 * Checks how TOCOption loads from an XML template and how MergeOption and SignatureOption turn
 * into strings and back. Templates are written to toc.xml under a PdfDocument root. Results are
 * compared with testEquals against options built by constructors, or against options parsed back
 * from their own toString.
 */
package com.torvevia.publishing.pdfcollation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private String template(String body) throws Exception {
		File file = new File(dir.getRoot(), "toc.xml");
		FileOutputStream out = new FileOutputStream(file);
		// The template is encoded as UTF-8, and each test overwrites the same toc.xml.
		out.write(("<PdfDocument>" + body + "</PdfDocument>").getBytes("UTF-8"));
		out.close();
		return file.getAbsolutePath();
	}

	@Test
	public void loadsEveryElementOfATemplate() throws Exception {
		TOCOption toc = TOCOption.loadTemplate(template("<Title><Text>Contents</Text><Encoding>Cp1250</Encoding>"
				+ "<Font>Helvetica</Font><Size>18.5</Size><Color>0,0,128</Color></Title>"
				+ "<Content><Font>Courier</Font><Encoding>Cp1252</Encoding><Size>9.0</Size><Color>10,20,30</Color></Content>"
				+ "<ConnectSymbol>.</ConnectSymbol><Margin>10,20,30,40</Margin><TocLevel>2</TocLevel>"
				+ "<IndentLevel>12</IndentLevel><UsingRomanNumber>false</UsingRomanNumber>"));

		// Margin 10,20,30,40 maps to the four margin arguments in the same order, followed by
		// TocLevel 2 and IndentLevel 12.
		assertTrue(toc.testEquals(new TOCOption(false, ".", "Courier", "Cp1252", 9.0f, new Color(10, 20, 30), "Contents",
				"Cp1250", "Helvetica", 18.5f, new Color(0, 0, 128), 10, 20, 30, 40, 2, 12)));
	}

	@Test
	public void keepsDefaultsForLeftOutElements() throws Exception {
		// Only TocLevel is set, so every other field must equal a fresh TOCOption's default.
		TOCOption toc = TOCOption.getInstance(template("<TocLevel>1</TocLevel>"));

		TOCOption expected = new TOCOption();
		expected.tocLevel = 1;
		assertTrue(toc.testEquals(expected));
		try {
			// A template path that does not exist must raise PdfCollationException.
			TOCOption.loadTemplate(new File(dir.getRoot(), "missing.xml").getAbsolutePath());
			fail();
		}
		catch (PdfCollationException e) {
		}
	}

	private MergeOption everyOption(String outFileName) {
		TOCOption toc = new TOCOption();
		// The title holds square brackets and the page number format holds a backslash, so the
		// round trips below must carry such characters through toString and back.
		toc.title = "Contents [draft]";
		toc.roman = false;
		return new MergeOption(outFileName, true, null, new ContinuePageNumberOption("Courier", 9, Color.RED, 45,
				"&p\\&P", 5, 6, Location.UserDefined, 100, 200, 2, true), toc, new SecurityOption("user", "owner",
				PdfWriter.AllowCopy), new SignatureOption("key.pfx", "secret", PdfSignatureAppearance.VERISIGN_SIGNED,
				"Approved", "Toronto"));
	}

	@Test
	public void readsBackWhatItSaves() throws Exception {
		MergeOption option = everyOption(null);

		// Serialising with toString and parsing the string back must give an option that
		// testEquals accepts.
		assertTrue(option.testEquals(new MergeOption(option.toString())));
		option.tocOption.fontSize = 11;
		// After the TOC font size changes, the option no longer matches a fresh copy, which shows
		// that testEquals compares that field.
		assertFalse(option.testEquals(new MergeOption(everyOption(null).toString())));
		// The round trip is checked both with a null output file name and with one set.
		option = everyOption("out.pdf");
		assertTrue(option.testEquals(new MergeOption(option.toString())));
	}

	@Test
	public void refusesStringsItCannotRead() throws Exception {
		try {
			// A string that names only outFileName is not accepted and raises
			// SerializationException.
			new MergeOption("outFileName[out.pdf]");
			fail();
		}
		catch (SerializationException e) {
		}
		String signature = new SignatureOption("key.pfx", "secret").toString();
		try {
			// The string from the two-argument SignatureOption contains WINCER, and swapping that
			// token for an unknown one must make parsing fail.
			new SignatureOption(signature.replaceAll("WINCER", "OTHER"));
			fail();
		}
		catch (SerializationException e) {
		}
	}
}
