/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Face direction: the angles of the face and the vectors of the face and the gaze.
 */
public interface PFDRLibrary {

	class PFDR_FACE_ANGLE extends StandInStruct {
		public int pitch;
		public int roll;
		public int yaw;
		public int vector_front_x;
		public int vector_front_y;
		public int vector_gaze_x;
		public int vector_gaze_y;
	}
}
