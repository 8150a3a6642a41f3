/*
 * Checked exception through which collation reports failures. Library, I/O and keystore errors are
 * wrapped as the cause, while the nested subclasses carry only a message for specific failures
 * such as an unresolvable font, an unreadable keystore or an unrecoverable key. Callers can catch
 * the base type or one subclass.
 */
package com.torvevia.publishing.pdfcollation;

public class PdfCollationException extends Exception {

	public static class IllegalFontException extends PdfCollationException {
		final static long serialVersionUID = -487654591189948807L;
		
		public IllegalFontException(String message) {
			super(message);
		}
	}
	
	public static class DigitalSignatureException extends PdfCollationException {
		final static long serialVersionUID = -487654591189948807L;
		
		public DigitalSignatureException(String message) {
			super(message);
		}
	}
	
	public static class KeyRetrievalException extends PdfCollationException {
		final static long serialVersionUID = -487654591189948807L;
		
		public KeyRetrievalException(String message) {
			super(message);
		}
	}
	
	public static class KeyStoreLoadException extends PdfCollationException {
		final static long serialVersionUID = -487654591189948807L;
		
		public KeyStoreLoadException(String message) {
			super(message);
		}
	}
	
	private static final long serialVersionUID = -487654591189948807L;

	public PdfCollationException() {
		super();
	}
	
	public PdfCollationException(String message) {
		super(message);
	}
	
	/**
	 * With only a cause, the message is taken from the cause's toString.
	 */
	public PdfCollationException(Throwable throwable) {
		super(throwable);
	}
}
