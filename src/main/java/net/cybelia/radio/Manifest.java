/*
 * Permission name constants for reading and writing broadcast data, grouped in a nested permission
 * class.
 */
package net.cybelia.radio;

public final class Manifest {
	
	public static final class permission {
		
		/**读取广播内容权限**/
		public static final String READ_DATA = "net.cybelia.radio.permission.READ_DATA";
		
		/**写入广播内容权限**/
		public static final String WRITE_DATA = "net.cybelia.radio.permission.WRITE_DATA";
	}
}
