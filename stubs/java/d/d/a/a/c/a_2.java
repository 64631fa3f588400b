package d.d.a.a.c;

/**
 * Plain stand-in for the sign-in service's connection result (Google Play services, not rebuilt
 * here): what a failed connection would report.
 */
public class a_2 {
}
