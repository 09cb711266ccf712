/*
 * Variant that maps libfacedetect_mt.so and names its two dictionary files; getINSTANCE loads a
 * new mapping each call without storing INSTANCE.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

class FaceDetectLibMonitoring extends FaceDetectLibBase{

	@Override
	public CInterfaceFaceDetect getINSTANCE(){
		return Native.loadLibrary("libfacedetect_mt.so",CInterfaceFaceDetect.class);
	}

	@Override
	String getPfdeRomName() {
		
		return "PFID_dict_detect_v3.bin";
	}

	@Override
	String getPfceRomName() {
		
		return "PFID_dict_feature_ha2.bin";
	}

}
