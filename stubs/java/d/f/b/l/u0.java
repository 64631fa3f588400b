package d.f.b.l;

/**
 * Stand-in for the PDF library's reader properties (not to be used here): the password that
 * opens a protected PDF.
 */
public class u0 {

	byte[] password;

	/** Sets the password. */
	public u0 b(byte[] password) {
		this.password = password;
		return this;
	}
}
