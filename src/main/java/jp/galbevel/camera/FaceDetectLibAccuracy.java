/*
 * Variant that maps libfacedetect_ac.so and names its two dictionary files; getINSTANCE loads a
 * new mapping each call without storing INSTANCE.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

class FaceDetectLibAccuracy extends FaceDetectLibBase{

	@Override
	public CInterfaceFaceDetect getINSTANCE(){
		return Native.loadLibrary("libfacedetect_ac.so",CInterfaceFaceDetect.class);
	}

	@Override
	String getPfdeRomName() {
		
		return "PFID_dict_detect_ha.bin";
	}

	@Override
	String getPfceRomName() {
		
		return "PFID_dict_feature_v3.bin";
	}
}
