/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Face detection: the detected faces and their positions.
 */
public interface PFIDLibrary {

	class PFID_POINT {
	}

	class FacePosition {
	}

	class PFID_FACE_DETECT extends StandInStruct {

		public FacePosition[] pos = new FacePosition[0];

		/**
		 * The number of faces held in pos.
		 */
		public int size() {
			return pos.length;
		}

		@Override
		public PFID_FACE_DETECT clone() {
			PFID_FACE_DETECT ret = (PFID_FACE_DETECT) super.clone();
			ret.pos = pos.clone();
			return ret;
		}
	}
}
