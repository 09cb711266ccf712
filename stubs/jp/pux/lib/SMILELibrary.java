/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Smile detection.
 */
public interface SMILELibrary {

	class SD_FACE_INFO {
	}
}
