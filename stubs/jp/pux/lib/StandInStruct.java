/*
 * Stand-in, not the real code: a plain Java replacement for the binding of the third-party
 * face-detection library, which no registry serves. It holds only what this project calls and is
 * left out of the packaged jar, so that the real binding takes its place on the device.
 */
package jp.pux.lib;

/**
 * Base of the stand-in structures: a public clone that copies the fields.
 */
class StandInStruct implements Cloneable {

	@Override
	public StandInStruct clone() {
		try {
			return (StandInStruct) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
