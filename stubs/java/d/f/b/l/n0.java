package d.f.b.l;

/**
 * Stand-in for the PDF library's reader (not to be used here): a PDF file and the password that
 * opens it. pdfbox, which opens it, enforces no owner permissions.
 */
public class n0 {

	final String path;
	final u0 properties;

	public n0(String path, u0 properties) {
		this.path = path;
		this.properties = properties;
	}

	/** Whether owner permissions are ignored; pdfbox never enforces them. */
	public n0 l0(boolean ignoreOwnerPermissions) {
		return this;
	}
}
