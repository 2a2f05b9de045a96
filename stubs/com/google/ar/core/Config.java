/*
 * Stand-in for ARCore's Config (a device stand-in), with only the members this project calls by
 * reflection.
 */
package com.google.ar.core;

public final class Config {

	public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

	public Config(Session session) {
	}

	/**
	 * Ignores the mode, unlike ARCore's Config, which keeps it.
	 */
	public void setUpdateMode(UpdateMode updateMode) {
	}
}
