package com.ibm.bpm.command;

import java.util.List;

// UTE runtime configuration: the profiles saved by UTEConfigService
public class UTEConfig {

	private final List<UTEProfileConfig> profiles;
	
	/**
	 * Keeps the given list itself, with no copy and no null check.
	 */
	public UTEConfig(List<UTEProfileConfig> profiles) {
		this.profiles = profiles;
	}
	
	public List<UTEProfileConfig> getProfiles() {
		return profiles;
	}
}
