/*
 * Mutable pair of public key and value strings.
 */
package welriDex;

public class KeyValuePair {
	
	public String key;
	public String value;
	
	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Sets only the key, so value stays null.
	 */
	public KeyValuePair(String value) {
		this.key = value;
	}

}
