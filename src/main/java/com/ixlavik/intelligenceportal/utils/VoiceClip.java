package com.ixlavik.intelligenceportal.utils;

public final class VoiceClip {
	private String label;

	boolean shouldPlay;

	String path;

	String id;

	public VoiceClip() {
		this.label = null;
		this.shouldPlay = false;
		this.path = null;
	}
}
