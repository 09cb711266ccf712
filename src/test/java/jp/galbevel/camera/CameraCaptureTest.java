/*
 * Tests CameraCapture against device files written into a temporary folder, one frame after
 * another. Successive snaps are expected to return the frames in turn and to wrap back to the
 * first after the last. Each snap also waits for the stream writer, so a test can read the
 * streamed JPEG safely. The tests cover raw frames, conversion to images, saving, format changes,
 * error reporting to the error log and constructor argument checks.
 */
package jp.galbevel.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.galbevel.RobotLib.CRobotUtil;

/**
 * Runs CameraCapture over the camera stand-in built from stubs/sotacamv4l2.c, whose device is a
 * file of frames.
 */
public class CameraCaptureTest {

	/**
	 * Frame size used throughout; the QVGA index in convertsFramesToImages is expected to give the
	 * same 320 by 240 size.
	 */
	private static final int W = 320;
	private static final int H = 240;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Byte i holds i * seed + seed cut to 8 bits, so frames with different seeds differ. For seed
	 * 7 this gives 7, 14, 21, and at i = 36 the value 259 wraps to 3.
	 */
	private static byte[] frame(int length, int seed) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * seed + seed);
		}
		return data;
	}

	/** Writes a device file holding the given frames one after another. */
	private String device(byte[]... frames) throws IOException {
		File file = tmp.newFile();
		for (byte[] f : frames) {
			// Each write appends, so the file holds the frames back to back in argument order.
			Files.write(file.toPath(), f, StandardOpenOption.APPEND);
		}
		return file.getPath();
	}

	/** Snaps and waits for the stream writer, so that no writer outlives its test. */
	private static void snap(CameraCapture cap) throws Exception {
		cap.snap();
		// streamsTheSnappedFrameAsJpeg can read the stream file only because this join has
		// returned.
		cap.streamthread.join();
	}

	private static byte[] bytes(BufferedImage image) {
		// Returns the raster's backing array itself; the cast throws ClassCastException for an
		// image without a byte buffer.
		return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
	}

	@Test
	public void snapsEachFrameInTurn() throws Exception {
		byte[] first = frame(W * H * 3, 1);
		byte[] second = frame(W * H * 3, 7);
		CameraCapture cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_3BYTE_BGR);
		cap.openDevice(device(first, second));
		assertEquals(W, cap.getWidth());
		assertEquals(H, cap.getHeight());
		snap(cap);
		assertArrayEquals(first, cap.getImageRawData());
		snap(cap);
		assertArrayEquals(second, cap.getImageRawData());
		// The third snap expects the first frame again, because reading wraps after the last
		// frame.
		snap(cap);
		assertArrayEquals(first, cap.getImageRawData());
		cap.close();
	}

	@Test
	public void convertsFramesToImages() throws Exception {
		byte[] bgr = frame(W * H * 3, 3);
		CameraCapture cap = new CameraCapture(CameraCapture.CAP_IMAGE_SIZE_QVGA,
				CameraCapture.CAP_FORMAT_3BYTE_BGR);
		cap.openDevice(device(bgr));
		snap(cap);
		BufferedImage image = cap.RawtoBufferedImage();
		// Pixel (7, 5) in row-major order is 5 * 320 + 7 = 1607. Its BGR bytes start at 3 * 1607,
		// so the Color takes them in reverse order as red, green and blue.
		int p = 5 * W + 7;
		assertEquals(new Color(bgr[3 * p + 2] & 0xFF, bgr[3 * p + 1] & 0xFF, bgr[3 * p] & 0xFF).getRGB(),
				image.getRGB(7, 5));
		// The resized gray result has one byte per pixel: 100 * 50 = 5000.
		assertEquals(100 * 50, cap.getResizedGrayImage(100, 50).length);
		cap.close();

		byte[] gray = frame(W * H, 5);
		cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_BYTE_GRAY);
		cap.openDevice(device(gray));
		snap(cap);
		image = cap.RawtoBufferedImage();
		assertEquals(gray[p] & 0xFF, image.getRaster().getSample(7, 5, 0));
		assertArrayEquals(gray, CameraCapture.convBufferedImage2Y8(image));
		cap.close();

		// An all-black JPEG made by ImageIO acts as the single MJPG frame. Only its size is
		// checked, because JPEG is lossy.
		File jpeg = tmp.newFile("frame.jpg");
		ImageIO.write(new BufferedImage(W, H, BufferedImage.TYPE_3BYTE_BGR), "jpeg", jpeg);
		cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_MJPG);
		cap.openDevice(jpeg.getPath());
		snap(cap);
		image = cap.RawtoBufferedImage();
		assertEquals(W, image.getWidth());
		assertEquals(H, image.getHeight());
		cap.close();

		cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_YUV2);
		cap.openDevice(device(frame(W * H * 2, 1)));
		snap(cap);
		// YUYV frames have no image conversion, so an IllegalArgumentException is expected.
		try {
			cap.RawtoBufferedImage();
			fail("YUYV converted");
		} catch (IllegalArgumentException expected) {
		}
		cap.close();
	}

	@Test
	public void savesFrames() throws Exception {
		byte[] bgr = frame(W * H * 3, 11);
		byte[] next = frame(W * H * 3, 13);
		CameraCapture cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_3BYTE_BGR);
		cap.openDevice(device(bgr, next));
		snap(cap);
		String name = new File(tmp.getRoot(), "bgr").getPath();
		cap.saveImage(name);
		// For BGR, saveImage adds ".png". PNG is lossless, so the decoded pixels must equal the
		// raw frame byte for byte.
		assertArrayEquals(bgr, bytes(ImageIO.read(new File(name + ".png"))));
		File raw = new File(tmp.getRoot(), "raw.bin");
		// snapGetFile snaps again and writes the raw bytes, so the file holds the second frame,
		// not the one saved above.
		cap.snapGetFile(raw.getPath());
		assertArrayEquals(next, Files.readAllBytes(raw.toPath()));
		cap.close();

		byte[] yuyv = frame(W * H * 2, 17);
		cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_YUV2);
		cap.openDevice(device(yuyv));
		snap(cap);
		name = new File(tmp.getRoot(), "yuyv").getPath();
		cap.saveImage(name);
		// A YUYV frame is saved unconverted under ".yuv".
		assertArrayEquals(yuyv, Files.readAllBytes(new File(name + ".yuv").toPath()));
		cap.close();
	}

	@Test
	public void streamsTheSnappedFrameAsJpeg() throws Exception {
		byte[] gray = new byte[W * H];
		// A uniform gray of 200 stays within 2 after JPEG compression, so the center sample can be
		// compared with a small tolerance.
		Arrays.fill(gray, (byte) 200);
		CameraCapture cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_BYTE_GRAY);
		cap.openDevice(device(gray));
		snap(cap);
		// The stream is written to a fixed path, which must be writable on the machine that runs
		// the tests.
		BufferedImage image = ImageIO.read(new File("/dev/shm/stream/image_stream.jpg"));
		assertEquals(W, image.getWidth());
		assertTrue(Math.abs(image.getRaster().getSample(W / 2, H / 2, 0) - 200) <= 2);
		cap.close();
	}

	@Test
	public void changesFormatWhileCapturing() throws Exception {
		// One VGA YUYV frame is 640 * 480 * 2 = 614400 bytes; the first BGR snap at 320 by 240
		// takes 230400.
		byte[] vga = frame(640 * 480 * 2, 1);
		CameraCapture cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_3BYTE_BGR);
		cap.openDevice(device(vga));
		snap(cap);
		assertEquals(W * H * 3, cap.getImageRawData().length);
		cap.changeFormt(640, 480, CameraCapture.CAP_FORMAT_YUV2);
		snap(cap);
		// After the change, a snap is expected to return the whole file from its start as one
		// frame.
		assertArrayEquals(vga, cap.getImageRawData());
		// Both rejected changes, an unlisted size and format 4, must leave VGA YUYV in place, as
		// the later snap and size checks show.
		try {
			cap.changeFormt(100, 100, CameraCapture.CAP_FORMAT_YUV2);
			fail("unlisted size accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			cap.changeFormt(640, 480, 4);
			fail("format 4 accepted");
		} catch (IllegalArgumentException expected) {
		}
		snap(cap);
		assertArrayEquals(vga, cap.getImageRawData());
		assertEquals(640, cap.getWidth());
		assertEquals(480, cap.getHeight());
		cap.close();
	}

	@Test
	public void reportsCameraFailures() throws Exception {
		File log = new File(CRobotUtil.ERROR_LOG_FILE);
		// Only the log text past this length is checked, so entries left by earlier runs are
		// ignored.
		long before = log.length();
		CameraCapture cap = new CameraCapture(W, H, CameraCapture.CAP_FORMAT_BYTE_GRAY);
		try {
			cap.openDevice(new File(tmp.getRoot(), "missing").getPath());
			fail("missing device opened");
		} catch (IOException expected) {
			assertEquals("can not open video device", expected.getMessage());
		}
		String added = new String(Files.readAllBytes(log.toPath()), "UTF-8").substring((int) before);
		assertTrue(added.contains("java.io.IOException: can not open video device"));

		// The same object is reopened after the failed open. A 100-byte file is shorter than one
		// 76800-byte gray frame, so the snap must fail.
		cap.openDevice(device(new byte[100]));
		try {
			cap.snap();
			fail("short frame snapped");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().startsWith("can not snap video device"));
		}
		cap.close();
	}

	@Test
	public void constructorsRefuseFormatOrSizeOutOfRange() {
		// Rows of three go to the (width, height, format) constructor and rows of two to (size
		// index, format). The rejected values are formats 4, -1 and 10, and size indexes -1 and
		// one past the end.
		int[][] args = { { W, H, 4 }, { W, H, -1 }, { CameraCapture.CAP_IMAGE_SIZE.length, 1 },
				{ -1, 1 }, { 0, 4 }, { 0, 10 } };
		for (int[] a : args) {
			try {
				if (a.length == 3) {
					new CameraCapture(a[0], a[1], a[2]);
				} else {
					new CameraCapture(a[0], a[1]);
				}
				fail("accepted " + Arrays.toString(a));
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
