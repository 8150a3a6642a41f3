/*
 * Checks that collate encrypts and signs its output when MergeOption carries a SecurityOption or a
 * SignatureOption. Each test collates one unencrypted 2-page input into out. The result is then
 * reopened with getPdfInfo or iText's AcroFields. The signing tests first make a key with the
 * JDK's keytool.
 */
package com.torvevia.publishing.pdfcollation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Output path, set by collate and read back by each test.
	 */
	private String out;

	private void collate(MergeOption option) throws Exception {
		String a = Pdfs.make(dir.getRoot(), "a.pdf", null, 2, false, null);
		out = new File(dir.getRoot(), "out.pdf").getAbsolutePath();
		PdfCollation.collate(Pdfs.inputs(new String[] { a }), out, option);
	}

	/** A PKCS#12 key made by the JDK's keytool, with the password "secret" */
	private String makeKey() throws Exception {
		String pfx = new File(dir.getRoot(), "key.pfx").getAbsolutePath();
		// keytool is taken from the bin folder of the running Java.
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(new String[] { keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048",
				"-storetype", "pkcs12", "-keystore", pfx, "-storepass", "secret", "-keypass", "secret", "-alias",
				"signer", "-dname", "CN=Signer", "-validity", "30" }).inheritIO().start();
		// keytool's output goes to the test console through inheritIO. A nonzero exit means no key
		// was made, so the test stops here.
		assertEquals(0, p.waitFor());
		return pfx;
	}

	@Test
	public void encryptsTheOutput() throws Exception {
		MergeOption option = new MergeOption(false, null);
		option.securityOption = new SecurityOption("user", "owner", PdfWriter.AllowPrinting);

		collate(option);

		// The output opens with user password "user" and keeps its 2 pages, but reading it without
		// a password fails.
		PdfInfo info = PdfCollation.getPdfInfo(out, "user");
		assertTrue(info.encrypted);
		assertEquals(2, info.pages);
		try {
			PdfCollation.getPdfInfo(out);
			fail();
		}
		catch (PdfCollationException e) {
		}
	}

	@Test
	public void signsTheOutput() throws Exception {
		MergeOption option = new MergeOption(false, null);
		option.digitalSignatureOption = new SignatureOption(makeKey(), "secret", PdfSignatureAppearance.SELF_SIGNED,
				"Approved", "Toronto");

		collate(option);

		AcroFields fields = new PdfReader(out).getAcroFields();
		// Exactly one signature field, named signature, is added.
		assertEquals("[signature]", fields.getSignatureNames().toString());
		PdfPKCS7 pkcs7 = fields.verifySignature("signature");
		// verify checks the signed bytes against the signature, and the reason and location come
		// from the SignatureOption.
		assertTrue(pkcs7.verify());
		assertEquals("Approved", pkcs7.getReason());
		assertEquals("Toronto", pkcs7.getLocation());
	}

	@Test
	public void refusesAWrongKeyPassword() throws Exception {
		MergeOption option = new MergeOption(false, null);
		// The key file is valid but its password is "secret", so loading the keystore fails with
		// KeyStoreLoadException.
		option.digitalSignatureOption = new SignatureOption(makeKey(), "wrong");
		try {
			collate(option);
			fail();
		}
		catch (PdfCollationException.KeyStoreLoadException e) {
		}
	}
}
