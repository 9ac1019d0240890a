/*
 * Holds the map-receive permission name as a string constant.
 */
package info.synergy.custapp;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.example.sysspeed.permission.MAPS_RECEIVE";
	}
}
