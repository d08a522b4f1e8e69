/*
 * Mirrors the manifest permission class, holding the package-scoped C2D_MESSAGE permission name
 * that GCM uses.
 */
package com.manager.android.idm.download;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.manager.android.idm.download.permission.C2D_MESSAGE";
	}
}
