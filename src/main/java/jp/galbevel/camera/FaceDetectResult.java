/*
 * Holds one frame's face-analysis output: face rectangles, native detection and parts results,
 * angle, blink, age/sex, smile score, fps and image bytes. Setters place the results and getters
 * read them. The blink, angle and age accessors depend on whether their result was set, because
 * those fields start null. clone copies the arrays and rebuilds the lists, so the copy's
 * containers are independent of this object's.
 */
package jp.galbevel.camera;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import jp.pux.lib.BlinkLibrary;
import jp.pux.lib.PFAGRLibrary;
import jp.pux.lib.PFDRLibrary;
import jp.pux.lib.PFIDLibrary;

public class FaceDetectResult{
	
	public int id = 0;
	
	boolean detect = false;
	private double fps = 0.0;
	private int smile = 0;
	private PFDRLibrary.PFDR_FACE_ANGLE faceangle = null;
	private BlinkLibrary.Blink_Score blinkscore = null;
	private PFAGRLibrary.AgeSexResult ageresult = null;
	/**
	 * Returned by getRawImage. There is no setter here, so only same-package code fills it.
	 */
	byte[] image = null;
	byte[] facefuture = null;
	public byte[] getFacefuture() {
		return facefuture;
	}

	/**
	 * Face rectangles in detection order. getFaceNum, getRect, getWidth, getHeight and
	 * getCenterPoint index into this list, so a num outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	ArrayList<Rectangle> rect_list = null;
	ArrayList<PFIDLibrary.PFID_POINT> faceparts = null;
	
	/**
	 * Native detection result, set separately from rect_list; getFacePosition bounds-checks
	 * against its own size, not getFaceNum.
	 */
	PFIDLibrary.PFID_FACE_DETECT faces ;
	
	/**
	 * Angle histories read by the move-score methods; a null history gives a score of 0.
	 */
	Integer[] log_Pitch = null;
	Integer[] log_Roll = null;
	Integer[] log_Yaw = null;
	
	static public final int SEX_MALE = 0;
	static public final int SEX_FEMALE = 1;

	/**
	 * Arrays are cloned and lists rebuilt, but the rebuilt lists share their Rectangle and point
	 * objects. The native result types are copied through their own clone methods.
	 */
	public FaceDetectResult clone(){
		FaceDetectResult ret = new FaceDetectResult();
		ret.detect = detect;
		ret.fps = fps;
		ret.smile = smile;
		
		if(image != null)
			ret.image = image.clone();
		if(facefuture != null)
			ret.facefuture = facefuture.clone();
		if(log_Pitch != null)
			ret.log_Pitch = log_Pitch.clone();
		if(log_Roll != null)
			ret.log_Roll = log_Roll.clone();
		if(log_Yaw != null)
			ret.log_Yaw = log_Yaw.clone();
		if(rect_list != null)
			ret.rect_list = new ArrayList<Rectangle>(rect_list);
		if(faceparts != null)
			ret.faceparts = new ArrayList<PFIDLibrary.PFID_POINT>(faceparts);
		if(faces !=null )
			ret.faces = faces.clone();
		if(faceangle != null)
			ret.faceangle = (PFDRLibrary.PFDR_FACE_ANGLE) faceangle.clone();
		if(blinkscore != null)
			ret.blinkscore = (BlinkLibrary.Blink_Score) blinkscore.clone();
		if(ageresult != null)
			ret.ageresult = (PFAGRLibrary.AgeSexResult) ageresult.clone();
		
		return ret;
	}
	public FaceDetectResult(){
	
		// A new result starts with an empty detection and an empty rectangle list, so getFaceNum
		// gives 0 instead of failing; faceparts, angle, blink and age stay null.
		faces = new PFIDLibrary.PFID_FACE_DETECT();
		rect_list= new ArrayList<Rectangle>();		
	}
	
	public Point getCenterPoint(int num){
		// Integer division rounds the half size down: a rectangle at (100, 50) sized 61x40 gives
		// (130, 70).
		return new Point(
					rect_list.get(num).x + rect_list.get(num).width/2,
					rect_list.get(num).y + rect_list.get(num).height/2
				);
	}

	
	public Rectangle getRect(int num){
		return rect_list.get(num);
	}
	
	public int getWidth(int num){
		return rect_list.get(num).width;
	}
	
	public int getHeight(int num){
		return rect_list.get(num).height;
	}
	
	public int getFaceNum(){
		return rect_list.size();
	}
	
	public Rectangle[] getFaceList(){
		// Builds a new array on each call, so changing the array does not change the list, though
		// the Rectangles are shared.
		return rect_list.toArray(new Rectangle[0]);
	}
	
	public PFIDLibrary.FacePosition getFacePosition(int num){
		
		// A num at or past the detected count returns null instead of throwing.
		if(faces.size() <= num)return null;
		
		return faces.pos[num];
	}
		
	public double getFPS(){
		return fps;
	}
	public boolean isDetect(){
		return detect;
	}
	
	public boolean isBlinkDetect(){
		// The blink getters below dereference blinkscore, so call them only when this returns
		// true.
		if(blinkscore != null)return true;
		else return false;
	}
	public int getBlinkLeft(){
		return blinkscore.socre_left;
	}
	public int getBlinkRight(){
		return blinkscore.socre_right;
	}
		
	public int getSmile(){
		return smile;
	}

	public boolean isAgeSexDetect(){
		if(ageresult != null)return true;
		else return false;
	}	
	public int getAge(){
		// -1 marks that no age result was set.
		if(ageresult == null)return -1;
		else return ageresult.age;
	}
	public Boolean isMale(){
		// Returns a Boolean so that null can mean no result.
		if(ageresult == null)return null;
		else	return ageresult.isMale();
	}
	public Boolean isFemale(){
		if(ageresult == null)return null;
		else return ageresult.isFemale();
	}
	
	
	public int getAnglePitch(){
		// faceangle is null until setFaceangle is called, so the angle and vector getters need it
		// set first.
		return faceangle.pitch;
	}
	public int getAngleRoll(){
		return faceangle.roll;
	}
	public int getAngleYaw(){
		return faceangle.yaw;
	}
	
	public int getAnglePitchMoveScore(){
		return getAngleMoveScore(log_Pitch);
	}
	public int getAngleRollMoveScore(){
		return getAngleMoveScore(log_Roll);
	}
	public int getAngleYawMoveScore(){
		return getAngleMoveScore(log_Yaw);
	}
	
	
	
	
	private int getAngleMoveScore(Integer[] list){
		// Sums squared differences between neighbouring entries: {10, 13, 9} gives 9 + 16 = 25,
		// and arrays of length 0 or 1 give 0.
		if(list == null)return 0;
		int sum = 0;
		for(int i=0;i < list.length-1;i++){
			sum += ((list[i]-list[i+1])*(list[i]-list[i+1]));
		}
		return sum;
	}
	
	
	
	
	public Point getFaceVectoer(){
		return new Point(faceangle.vector_front_x,faceangle.vector_front_y);
	}
	public Point getGazeVectoer(){
		return new Point(faceangle.vector_gaze_x,faceangle.vector_gaze_y);
	}
	
	
	public void setDetect(boolean detect) {
		this.detect = detect;
	}
	public void setAgeresult(PFAGRLibrary.AgeSexResult ageresult) {
		this.ageresult = ageresult;
	}
	public void setBlinkscore(BlinkLibrary.Blink_Score blinkscore) {
		this.blinkscore = blinkscore;
	}
	public void setFaceangle(PFDRLibrary.PFDR_FACE_ANGLE faceangle) {
		this.faceangle = faceangle;
	}
	public void setFaceparts(ArrayList<PFIDLibrary.PFID_POINT> faceparts) { 
		// Stores the caller's list itself, not a copy.
		this.faceparts = faceparts;
	}
	public void setFaces(PFIDLibrary.PFID_FACE_DETECT faces) {
		this.faces = faces;
	}
	
	public void setFps(double fps) {
		this.fps = fps;
	}
	public void setRect_list(ArrayList<Rectangle> rect_list) {
		this.rect_list = rect_list;
	}
	public void setSmile(int smile) {
		this.smile = smile;
	}
	
	
	public ArrayList<PFIDLibrary.PFID_POINT> getFaceparts() {
		return faceparts;
	}
	public byte[] getRawImage() {
		return image;
	}
	
}
