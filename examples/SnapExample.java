import jp.galbevel.camera.CameraCapture;

/**
 * Opens a device, snaps twice and saves each frame with saveImage.
 * 
 * Usage: SnapExample device size fmt [prefix]<br>
 * size is a CAP_IMAGE_SIZE_* index (0 = QVGA), fmt a CAP_FORMAT_* value (0 YUYV, 1 MJPG, 2 BGR,
 * 3 gray). The frames are saved as prefix1 and prefix2 with the extension of the format.
 */
public class SnapExample {

	public static void main(String[] args) throws Exception {
		String prefix = args.length > 3 ? args[3] : "snap";
		CameraCapture cap = new CameraCapture(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		cap.openDevice(args[0]);
		try {
			for (int i = 1; i <= 2; i++) {
				cap.snap();
				cap.saveImage(prefix + i);
				System.out.println("saved " + prefix + i + " (" + cap.getWidth() + "x"
						+ cap.getHeight() + ", " + cap.getImageRawData().length + " bytes)");
			}
		} finally {
			cap.close();
		}
	}
}
