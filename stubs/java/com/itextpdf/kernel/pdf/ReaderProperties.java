package com.itextpdf.kernel.pdf;

/**
 * Stand-in for the PDF library's reader properties (not to be used here): the password that
 * opens a protected PDF.
 */
public class ReaderProperties {

	byte[] password;

	/** Sets the password. */
	public ReaderProperties setPassword(byte[] password) {
		this.password = password;
		return this;
	}
}
