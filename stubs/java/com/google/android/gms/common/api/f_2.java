package com.google.android.gms.common.api;

/**
 * Plain stand-in for the sign-in service's API client (Google Play services, a sign-in service
 * that is not rebuilt here): only its connection-failed listener, which loginPage implements.
 * Nothing here connects, so the listener is never called.
 */
public class f_2 {

	public interface c_2 {
		void g(d.d.a.a.c.a_2 result);
	}
}
