package app.soap.schema;

/**
 * The schema that a qualified SOAP name belongs to.
 */
public interface Schema {

}
