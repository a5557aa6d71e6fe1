/*
 * Holds public constant strings and builds a version line from the private nested PRODUCT class.
 * getVersion creates a PRODUCT and concatenates it with an empty string, which calls
 * PRODUCT.toString. Version.toString returns that same line.
 */
package com.galvevo.api.version;

public class Version {
    
    public static final String VENDOR = "Example Vendor";
    
    public static final String WEB = "https://www.vendor.example";

    public static final String COPYRIGHT = "Copyright &copy; 2024";
    
    public static final String EMAIL = "";

    private static final class PRODUCT {

		public static final String NAME = "ChatMotor API";
		
		public static final String VERSION = VersionValues.VERSION;
		
		public static final String DATE = VersionValues.DATE;
		
		@Override
		public String toString() {
			// The date part here is a literal, so a change to VersionValues.DATE does not alter
			// this line.
			return NAME+" - "+VERSION+" - 24-Aug-2024";
		}
    }
    
    public static final String getVersion() {
		return ""+new PRODUCT();
	}
    
    @Override
    public String toString() {
    		return getVersion();
    }

}
