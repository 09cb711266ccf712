/*
 * Callbacks for face-detection results: the full result with its raw image, per-feature results
 * for smile, blink, age and sex, and face parts with their angle.
 */
package jp.galbevel.camera;

import java.util.ArrayList;
import java.util.EventListener;

import jp.pux.lib.PFDRLibrary;
import jp.pux.lib.PFIDLibrary;

public interface FaceDetectUpdateListener extends EventListener{


	
	void DetectFinish(FaceDetectResult result,byte[] rawimage);
	void SmileFinish(boolean detect,int smile_score);
	void BlinkFinish(boolean detect,int blink_score_l,int blink_score_r);
	void AgeandSexFinish(boolean detect,int score,int sex);//Sexはmale:0　female:1
	void PartsDetectFinish(boolean detect, ArrayList<PFIDLibrary.PFID_POINT> parts,PFDRLibrary.PFDR_FACE_ANGLE angle);
	
}
