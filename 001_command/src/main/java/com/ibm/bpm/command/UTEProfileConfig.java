/*
 * Immutable holder for one profile's name, username and password, set once by the constructor and
 * only read back afterwards through the three getters.
 */
package com.ibm.bpm.command;

// One profile of the UTE runtime configuration
public class UTEProfileConfig {

	private final String name;
	private final String username;
	private final String password;
	
	public UTEProfileConfig(String name, String username, String password) {
		this.name = name;
		this.username = username;
		this.password = password;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
}
