/*
 * Contract for library variants: a binding loader and two dictionary names.
 */
package jp.galbevel.camera;

abstract class FaceDetectLibBase {
	
	CInterfaceFaceDetect INSTANCE;
	
	abstract String getPfdeRomName();	
	abstract String getPfceRomName();
	
	public abstract CInterfaceFaceDetect getINSTANCE();
}
