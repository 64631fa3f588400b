package d.f.b.l;

/**
 * Stand-in for the PDF library's writer (not to be used here): where a document is saved.
 */
public class s0 {

	final String path;

	public s0(String path) {
		this.path = path;
	}
}
