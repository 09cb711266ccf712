/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Age and sex recognition.
 */
public interface PFAGRLibrary {

	class PFAGR_FACE_POSITION {
	}

	class PFAGR_AGE_RESULT {
	}

	class PFAGR_GEN_RESULT {
	}

	class PFAGR_ETH_RESULT {
	}

	class AgeSexResult extends StandInStruct {
		public int age;
		/**
		 * male:0 female:1
		 */
		public int sex;

		public boolean isMale() {
			return sex == 0;
		}

		public boolean isFemale() {
			return sex == 1;
		}
	}
}
