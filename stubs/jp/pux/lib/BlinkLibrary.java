/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Blink detection: the eyes and the score of each eye.
 */
public interface BlinkLibrary {

	class BD_EYE_INFO {
	}

	class Blink_Score extends StandInStruct {
		public int socre_left;
		public int socre_right;
	}
}
