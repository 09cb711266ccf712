/*
 * JNA binding to a native face-analysis library, which the FaceDetectLib variants map from
 * different .so files. init sets the library up and uninit releases it. Each feature has its own
 * init function, taking a dictionary path and model where it needs them: detection, parts, smile,
 * blink, age/sex/ethnicity, angle and feature extraction. The analysis calls take an image byte
 * array with width and height passed as short, so neither side may exceed 32767 pixels. They write
 * their output into result structures, pointers or arrays that the caller supplies.
 */
package jp.galbevel.camera;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

import jp.pux.lib.BlinkLibrary;
import jp.pux.lib.PFAGRLibrary;
import jp.pux.lib.PFDRLibrary;
import jp.pux.lib.PFIDLibrary;
import jp.pux.lib.SMILELibrary;

interface CInterfaceFaceDetect extends Library {
	public int  init();
	public void  uninit();	
	
	public int   initPfid(String path,int model);
	public int   setPfidOptison(short option ,short priority);
	public int   pfid_detect(byte[] gray,short width,short height,short mode,PFIDLibrary.PFID_FACE_DETECT position);
	
	
	public int   initPfidParts(String partspath,int model);
	public int   pfid_parts_detect(byte[] gray,short width,short height,short mode,PFIDLibrary.FacePosition facepos,Pointer fpdresult);
	public int   pfid_parts_detect_with_PFDR(byte[] gray,short width,short height,short mode,PFIDLibrary.FacePosition facepos,Pointer points_array,PFDRLibrary.PFDR_FACE_ANGLE high_Angle);
	
	public int   initSmile();
	public short get_smile_level(SMILELibrary.SD_FACE_INFO src_fpPoint);
	
	
	public int   initBD();
	public short get_blink(byte[] gray,short width,short height,BlinkLibrary.BD_EYE_INFO eyes,BlinkLibrary.Blink_Score score);
	
	public int   initPfagr();
	public short get_PFAGR_Recog( byte[] gray,short width,short height,PFAGRLibrary.PFAGR_FACE_POSITION fpos,PFAGRLibrary.PFAGR_AGE_RESULT reAge,PFAGRLibrary.PFAGR_GEN_RESULT reSex,PFAGRLibrary.PFAGR_ETH_RESULT reEth);
	
	public int  initPfdr();
	public short get_PFDR(byte[] gray,short width,short height,Pointer fpdresult,PFDRLibrary.PFDR_FACE_ANGLE  angle);
	public short get_PFDR2(byte[] gray,short width,short height,PFIDLibrary.FacePosition facepos,PFDRLibrary.PFDR_FACE_ANGLE  angle);
	
	
	public int   initPffe(String path,int model);
	public int   pffe_get_feature_size();
	public int   pffe_get_feature_from_parts_B(byte[] gray,short width,short height,short channel,short[] points,byte[] features);
	public int   pffe_get_feature(byte[] gray,short width,short height,short channel,PFIDLibrary.FacePosition facepos,byte[] feature);
	public int   pffe_getScore(byte[] feature1,byte[] feature2);
	
}
