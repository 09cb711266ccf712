/*
 * Drives a camera device through the native V4L2 binding and keeps the latest frame in one shared
 * byte buffer. The constructors fix format and size, and openDevice opens, initializes and starts
 * the device in that order. snap then fills imagedata with one frame, reopening the device and
 * retrying when a capture fails. The other methods read that same buffer, converting it to a
 * BufferedImage, a resized gray array or a file, so their result follows whatever format and size
 * are current. Each snap also starts a background SaveCap thread that writes the frame as a JPEG
 * to a shared-memory directory, unless the previous one is still running.
 */
package jp.galbevel.camera;

import com.sun.jna.Native;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import jp.galbevel.RobotLib.CPlayWave;
import jp.galbevel.RobotLib.CRobotUtil;

/**
 * カメラのキャプチャー制御を行います。
 * 
 * @see LibCameraV4L2
 */

public class CameraCapture {

	private static final String TAG = "CameraCapture";

	/**
	 * キャプチャデータのフォーマットを指定<br>
	 * YUV形式のキャプチャーを指定します。<br>
	 * SOTAではYUYVフォーマットのみ対応しています。<br>
	 */
	public static final int CAP_FORMAT_YUV2 = 0;

	/**
	 * キャプチャデータのフォーマットを指定<br>
	 * JPEGのキャプチャーを指定します。<br>
	 * USBカメラがJPEG未対応の場合は利用できません。
	 */
	public static final int CAP_FORMAT_MJPG = 1;

	/**
	 * キャプチャデータを指定<br>
	 * RGB形式のキャプチャーを指定します。<br>
	 * BGRの並びとなります。
	 */
	public static final int CAP_FORMAT_3BYTE_BGR = 2;

	/**
	 * キャプチャデータを指定<br>
	 * 8bitGrayscaleのキャプチャーを指定します。
	 */
	public static final int CAP_FORMAT_BYTE_GRAY = 3;

	/**
	 * キャプチャサイズを指定<br>
	 * QVGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_QVGA = 0;// 320×240

	/**
	 * キャプチャサイズを指定<br>
	 * VGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_VGA = 1;// 640×480

	/**
	 * キャプチャサイズを指定<br>
	 * SVGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_SVGA = 2;// 800×600

	/**
	 * キャプチャサイズを指定<br>
	 * XGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_XGA = 3;// 1024×768

	/**
	 * キャプチャサイズを指定<br>
	 * HD_720形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_HD_720 = 4;// 1280×720

	/**
	 * キャプチャサイズを指定<br>
	 * SXGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_SXGA = 5;// 1280×1024

	/**
	 * キャプチャサイズを指定<br>
	 * UXGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_UXGA = 6;// 1600×1200

	/**
	 * キャプチャサイズを指定<br>
	 * HD_1080形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_HD_1080 = 7;// 1920×1080

	/**
	 * キャプチャサイズを指定<br>
	 * QXGA形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_QXGA = 8;// 2048×1536

	/**
	 * キャプチャサイズを指定<br>
	 * 5Mpixel形式を指定します。
	 */
	public static final int CAP_IMAGE_SIZE_5Mpixel = 9;// 2592×1944

	/**
	 * Row i holds the width and height for the CAP_IMAGE_SIZE_ constant with value i, so
	 * CAP_IMAGE_SIZE[CAP_IMAGE_SIZE_VGA] is {640, 480}; setsize accepts only pairs found in this
	 * table.
	 */
	public static final int CAP_IMAGE_SIZE[][] = { { 320, 240 }, { 640, 480 }, { 800, 600 },
			{ 1024, 768 }, { 1280, 720 }, { 1280, 1024 }, { 1600, 1200 }, { 1920, 1080 },
			{ 2048, 1536 }, { 2592, 1944 } };
	LibCameraV4L2 snapcamera;
	private volatile int format;
	/**
	 * Descriptor returned by open_device; a negative value means no device is open.
	 */
	private volatile int fd;
	private volatile int width = 0;
	private volatile int height = 0;

	/**
	 * Set once the device has started. changeFormt restarts the device only while this is true,
	 * and close or a third failed snap clears it.
	 */
	private boolean b_capturing = false;

	/**
	 * Frame buffer that get_capturing fills in place. setsize replaces it with a new array sized
	 * for the current format, so references taken earlier keep the old array.
	 */
	private volatile byte[] imagedata;

	/**
	 * Kept by openDevice so that snap can reopen the same device after a failed capture.
	 */
	String device;

	/**
	 * The last SaveCap thread; snap skips starting a new save while this one is still alive.
	 */
	Thread streamthread;

	/**
	 * コンストラクタ
	 * 
	 * @param w
	 *            キャプチャ幅を指定します。<br>
	 * @param h
	 *            キャプチャ高さを指定します。<br>
	 * @param fmt
	 *            {@link #CAP_FORMAT_YUV2},{@link #CAP_FORMAT_MJPG} <br>
	 *            {@link #CAP_FORMAT_3BYTE_BGR},{@link #CAP_FORMAT_BYTE_GRAY} <br>
	 *            のいずれかを指定します。<br>
	 * @throws IllegalArgumentException
	 *             設定に存在しない解像度を選択時
	 */
	public CameraCapture(int w, int h, int fmt) {
		CRobotUtil.Debug(TAG, "SotaCameraStill");
		// Only the four CAP_FORMAT_ values 0 to 3 pass. format must be set before setsize because
		// it decides the buffer size.
		if (fmt > CAP_FORMAT_BYTE_GRAY || fmt < CAP_FORMAT_YUV2) {
			throw new IllegalArgumentException("Illegal argument fmt");
		}
		format = fmt;
		snapcamera = Native.loadLibrary("libsotacamv4l2.so", LibCameraV4L2.class);
		// 0xFFFFFFFF is the int -1, so the descriptor reads as not open until openDevice succeeds.
		fd = 0xFFFFFFFF;
		// Throws IllegalArgumentException unless w and h match a table row; 640x480 passes,
		// 640x360 does not.
		setsize(w, h);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param image_size
	 *            {@link #CAP_IMAGE_SIZE_QVGA}～{@link #CAP_IMAGE_SIZE_5Mpixel} <br>
	 *            のいずれかを指定します。<br>
	 * 
	 * @param fmt
	 *            {@link #CAP_FORMAT_YUV2},{@link #CAP_FORMAT_MJPG} <br>
	 *            の２つのいずれかを指定します。<br>
	 * @throws IllegalArgumentException
	 *             設定に存在しない解像度を選択時
	 */
	public CameraCapture(int image_size, int fmt) {
		CRobotUtil.Debug(TAG, "SotaCameraStill");
		// This is an index into CAP_IMAGE_SIZE, so only 0 to 9 are accepted.
		if (image_size > CAP_IMAGE_SIZE_5Mpixel || image_size < CAP_IMAGE_SIZE_QVGA) {
			throw new IllegalArgumentException("Illegal argument image size");
		}
		if (fmt > CAP_FORMAT_BYTE_GRAY || fmt < CAP_FORMAT_YUV2) {
			throw new IllegalArgumentException("Illegal argument fmt");
		}
		format = fmt;
		snapcamera = Native.loadLibrary("libsotacamv4l2.so", LibCameraV4L2.class);
		fd = 0xFFFFFFFF;
		setsize(CAP_IMAGE_SIZE[image_size][0], CAP_IMAGE_SIZE[image_size][1]);
	}

	private void setsize(int w, int h) {
		CRobotUtil.Debug(TAG, "setsize");
		// Scans the table for an exact match, which sets the size and buffer and returns. With no
		// match the loop falls through to the exception, leaving width, height and imagedata
		// unchanged.
		for (int[] element : CAP_IMAGE_SIZE) {
			if (w == element[0] && h == element[1]) {
				width = w;
				height = h;
				// Bytes per frame, worked for VGA: 640*480 = 307200 for gray, twice that (614400)
				// for YUYV and MJPG, and three times (921600) for BGR.
				int bufsize = width * height;
				switch (format) {
				case CAP_FORMAT_3BYTE_BGR:
					bufsize *= 3;
					break;
				case CAP_FORMAT_YUV2:
				case CAP_FORMAT_MJPG:
					bufsize *= 2;
					break;
				case CAP_FORMAT_BYTE_GRAY:
				default:
					break;
				}
				imagedata = new byte[bufsize];

				return;
			}
		}
		throw new IllegalArgumentException("Illegal argument image size");
	}

	/**
	 * カメラデバイスのオープン
	 * 
	 * 基本は「/dev/video0」を使用します。<br>
	 * 
	 * @return カメラデバイスのファイルディスクリプタ
	 * @throws IOException
	 *             カメラデバイスのオープン失敗時
	 */
	public int openDevice(String dev) throws IOException {
		// Open, init and start must run in this order on the same fd. Any step returning a
		// negative value plays the error sound, logs and throws, and the later steps are not
		// attempted.
		int ret = 0;
		device = dev;
		CRobotUtil.Debug(TAG, "openDevice");
		fd = snapcamera.open_device(dev);
		if (fd < 0) {
			onThrowCamError("can not open video device");
		}
		CRobotUtil.Debug(TAG, "init_device");
		ret = snapcamera.init_device(fd, format, width, height);
		if (ret < 0) {
			onThrowCamError("can not init video device");
		}
		CRobotUtil.Debug(TAG, "start_capturing");
		ret = snapcamera.start_capturing(fd, format);
		if (ret < 0) {
			onThrowCamError("can not start capturing video device");
		}
		b_capturing = true;
		CRobotUtil.Debug(TAG, "fd " + fd);

		return fd;

	}

	/**
	 * キャプチャ形式を変更
	 * 
	 * @param w
	 *            キャプチャ幅を指定します。<br>
	 * @param h
	 *            キャプチャ高さを指定します。<br>
	 * @param fmt
	 *            {@link #CAP_FORMAT_YUV2},{@link #CAP_FORMAT_MJPG} <br>
	 *            {@link #CAP_FORMAT_3BYTE_BGR},{@link #CAP_FORMAT_BYTE_GRAY} <br>
	 *            のいずれかを指定します。<br>
	 * @throws IOException
	 *             カメラデバイスの初期化失敗時
	 * @throws IllegalArgumentException
	 *             設定に存在しない解像度を選択時
	 * @see #CameraCapture(int, int, int)
	 */
	public void changeFormt(int w, int h, int fmt) throws IOException {
		CRobotUtil.Debug(TAG, "changeFormt");
		if (fmt > CAP_FORMAT_BYTE_GRAY || fmt < CAP_FORMAT_YUV2) {
			throw new IllegalArgumentException("Illegal argument fmt");
		}
		int ret = 0;
		// The format is set before setsize so that the new buffer is sized for the new format, and
		// set back when setsize refuses the size.
		int oldformat = format;
		format = fmt;

		try {
			setsize(w, h);
		} catch (IllegalArgumentException e) {
			format = oldformat;
			throw e;
		}

		// While capturing, the device is stopped and uninitialized on the same fd, then
		// reinitialized with the new format and size. When not capturing, only the fields change,
		// and the next openDevice uses them.
		if (b_capturing) {
			snapcamera.stop_capturing(fd);
			snapcamera.uninit_device(fd);
			CRobotUtil.Debug(TAG, "init_device");
			ret = snapcamera.init_device(fd, format, width, height);
			if (ret < 0) {
				onThrowCamError("can not init video device");
			}
			CRobotUtil.Debug(TAG, "start_capturing");
			ret = snapcamera.start_capturing(fd, format);
			if (ret < 0) {
				onThrowCamError("can not start capturing video device");
			}
		}

	}

	/**
	 * カメラ画像を1枚取得 <br>
	 * 取得した画像データはメモリ上に保存しています。<br>
	 * 
	 * @see #RawtoBufferedImage() <br>
	 *      BufferedImageとしてデータを取得します。 <br>
	 * @see #getImageRawData() <br>
	 *      生データを取得します。 <br>
	 * @see #snapGetFile(String fname)<br>
	 *      ファイルに保存します。 <br>
	 * @throws IOException
	 *             画像の取得エラー
	 */
	public void snap() throws IOException {
		// retrycnt is incremented before the check, so the first and second failures reopen the
		// device after a 300 ms wait and try again, and the third throws. That gives at most three
		// capture attempts per call.
		int length = -1;
		int retrycnt = 0;
		CRobotUtil.Debug(TAG, "snap");
		while (true) {
			// Holds the instance lock while the native call writes imagedata; SaveCap takes the
			// same lock while converting it.
			synchronized (this) {
				length = snapcamera.get_capturing(fd, format, width, height, imagedata);
			}
			if (length < 0) {

				if (++retrycnt < 3) {
					snapcamera.uninit_device(fd);
					snapcamera.close_device(fd);
					CRobotUtil.wait(300);
					// Reopens the stored device with the current format and size; an IOException
					// from it ends snap.
					this.openDevice(device);
					continue;

				} else {
					b_capturing = false;
					snapcamera.uninit_device(fd);
					onThrowCamError("can not snap video device:" + length);
				}
			}

			break;
		}
		// Saving runs off the caller's thread; if the previous save is still alive, this frame is
		// not saved.
		if (streamthread == null || !streamthread.isAlive()) {
			streamthread = new Thread(new SaveCap());
			streamthread.start();
		}

	}

	class SaveCap implements Runnable {

		@Override
		public void run() {
			try {
				File ramdir = new File("/dev/shm/stream");
				if (!ramdir.exists()) {
					ramdir.mkdir();
				}
				// The conversion follows the current format. With YUYV it throws, and the
				// exception is caught below.
				// The lock keeps the next snap from filling the buffer while it is converted.
				BufferedImage writeImage;
				synchronized (CameraCapture.this) {
					writeImage = RawtoBufferedImage();
				}
				// The encoder writes a staging file, which is then copied over image_stream.jpg
				// with REPLACE_EXISTING, so the encoder never writes directly into the final name.
				ImageIO.write(writeImage, "jpeg", new File(ramdir.getPath() + "/image_stream_b.jpg"));
				Files.copy(new File(ramdir.getPath() + "/image_stream_b.jpg").toPath(), new File(
						ramdir.getPath() + "/image_stream.jpg").toPath(),
						StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				// Any failure is only printed, since snap has already returned. This includes the
				// YUYV exception and the null image that ImageIO.write rejects after a failed MJPG
				// decode.
				e.printStackTrace();

			}

		}

	}

	/**
	 * カメラ画像を取得しファイルに保存<br>
	 * キャプチャ形式に基づきファイルに保存します。<br>
	 * 
	 * @throws IOException
	 *             画像の取得エラー
	 */
	public void snapGetFile(String fname) throws IOException {
		int size;
		CRobotUtil.Debug(TAG, "snapGetFile");

		// The native side captures and writes the file itself using fd, format and size. imagedata
		// is not touched, so RawtoBufferedImage still returns the last snap.
		size = snapcamera.getfile_capturing(fd, format, width, height, fname);
		if (size < 0) {
			onThrowCamError("can not snap file video device");
		}

	}

	/**
	 * カメラデバイスのクローズ。<br>
	 */
	public void close() {
		CRobotUtil.Debug(TAG, "close");
		// Stop, uninit and close run in reverse order of openDevice; fd keeps its old value
		// afterwards.
		snapcamera.stop_capturing(fd);
		snapcamera.uninit_device(fd);
		snapcamera.close_device(fd);
		b_capturing = false;
	}

	private void onThrowCamError(String comment) throws IOException {
		// Plays the error sound and waits for it before logging and throwing, so each device error
		// blocks the caller for the length of the sound.
		IOException ex = new IOException(comment);
		CPlayWave.PlayWave_wait("/home/galbevel/vstonemagic/menu/camera_error.wav");
		CRobotUtil.PutErrorLogFile(ex);
		throw ex;
	}

	/**
	 * キャプチャデータをBufferedImageへ変換 <br>
	 * キャプチャフォーマットがYUYVの場合は変換できません。 <br>
	 * JPEG形式の場合はBGRへコンバートして変換してBufferedImageで返却します。<br>
	 * 
	 * @return BufferedImage キャプチャ画像。<br>
	 * @throws IllegalArgumentException
	 *             　不正なフォーマット
	 */
	public BufferedImage RawtoBufferedImage() throws IllegalArgumentException {
		CRobotUtil.Debug(TAG, "RawtoBufferedImage");
		// type starts as BGR. The switch changes it to gray, throws for YUYV, and hands MJPG to
		// the decoder.
		int type = BufferedImage.TYPE_3BYTE_BGR;
		switch (format) {
		case CAP_FORMAT_3BYTE_BGR:
			type = BufferedImage.TYPE_3BYTE_BGR;
			break;
		case CAP_FORMAT_BYTE_GRAY:
			type = BufferedImage.TYPE_BYTE_GRAY;
			break;
		case CAP_FORMAT_YUV2:
			throw new IllegalArgumentException("Illegal format. not support YUV. Please select BGR");
		case CAP_FORMAT_MJPG:
			return RawJpegtoBufferedImage();
		default:
			break;
		}
		// The raster's backing array holds width*height*3 bytes for BGR and width*height for gray,
		// the same lengths setsize gave imagedata, so the copy fills it exactly.
		BufferedImage image = new BufferedImage(width, height, type);
		byte[] imgData = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
		System.arraycopy(imagedata, 0, imgData, 0, imagedata.length);
		return image;
	}

	private BufferedImage RawJpegtoBufferedImage() {
		CRobotUtil.Debug(TAG, "RawJpegtoBufferedImage");
		// JPEGの時はRawDataがJPEG形式で入っているため，
		// BufferedImageを使ってJPEG→RAW変換を行う
		ByteArrayInputStream bi = new ByteArrayInputStream(imagedata);
		try {
			// ImageIO.read returns null when no reader recognises the bytes, and decode exceptions
			// are printed and also give null, so callers must handle a null image.
			return ImageIO.read(bi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Grayscale形式(8bit)へ変換しリサイズを行う <br>
	 * 
	 * @param _width
	 *            　リサイズ幅
	 * @param _height
	 *            　リサイズ高さ
	 * @return 8bitのGrayscaleの画像サイズ単位のbyte配列
	 * @throws Exception
	 *             サポートされないフォーマット
	 */
	public byte[] getResizedGrayImage(int _width, int _height) throws Exception {
		CRobotUtil.Debug(TAG, "getResizedGrayImage");
		return getResizedGrayImage(RawtoBufferedImage(), _width, _height);

	}

	/**
	 * 
	 * Grayscale形式(8bit)へ変換しリサイズを行う <br>
	 * 
	 * @param image
	 *            　　　　リサイズ対象の画像
	 * @param _width
	 *            　リサイズ幅
	 * @param _height
	 *            　リサイズ高さ
	 * @return 8bitの輝度のGrayの画像サイズ単位のbyte配列
	 * @throws Exception
	 *             サポートされないフォーマット
	 */
	public static byte[] getResizedGrayImage(BufferedImage image, int _width, int _height)
			throws Exception {
		CRobotUtil.Debug(TAG, "getResizedGrayImage");

		BufferedImage output = new BufferedImage(_width, _height, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = output.createGraphics();
		// drawImage scales the source to _width x _height, while the TYPE_BYTE_GRAY target
		// converts colour to 8-bit luminance.
		g2d.drawImage(image, 0, 0, _width, _height, null);

		// Returns the raster's backing array of _width*_height bytes; for example, 160x120 gives
		// 19200.
		return ((DataBufferByte) output.getRaster().getDataBuffer()).getData();

	}

	/**
	 * 
	 * 画像をファイルへ保存します。<br>
	 * 
	 * @see #RawtoBufferedImage() <br>
	 * @param filename
	 *            拡張子を含まないファイル名 <br>
	 * @throws IOException
	 *             　ファイル保存エラー
	 */
	public void saveImage(String filename) throws IOException {
		CRobotUtil.Debug(TAG, "saveImage");
		// YUYV has no BufferedImage form, so its raw bytes go to filename.yuv. MJPG is decoded and
		// re-encoded as .jpg, and BGR and gray become .png.
		String str_type = "png";
		BufferedOutputStream out;

		switch (format) {
		case CAP_FORMAT_YUV2:
			str_type = "yuv";
			out = new BufferedOutputStream(new FileOutputStream(new File(filename + "." + str_type)));
			out.write(imagedata, 0, imagedata.length);
			out.close();
			return;

		case CAP_FORMAT_MJPG:
			str_type = "jpg";
			break;
		case CAP_FORMAT_3BYTE_BGR:
			str_type = "png";
			break;
		case CAP_FORMAT_BYTE_GRAY:
			str_type = "png";
			break;
		default:
			break;

		}

		BufferedImage image = RawtoBufferedImage();

		ImageWriter writer = ImageIO.getImageWritersByFormatName(str_type).next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(new File(filename + "." + str_type));
		writer.setOutput(ios);
		writer.write(image);
		writer.dispose();
		ios.close();
	}

	/**
	 * 
	 * 画像の生データを取得<br>
	 * 内部で保持している画像バッファをそのまま返します。<br>
	 * 
	 * @return キャプチャー形式の画像サイズ単位のbyte配列 <br>
	 *         　取得された時点のフォーマットのデータをそのまま返します。 <br>
	 * <br>
	 */
	public byte[] getImageRawData() {
		CRobotUtil.Debug(TAG, "getImageRawData");
		// Returns the live buffer, not a copy: the next snap overwrites it, and changeFormt
		// replaces it with a new array.
		return imagedata;
	}

	/**
	 * 
	 * カラー画像をGrayscale形式(8bit)へ変換<br>
	 * リサイズは行われない<br>
	 * 
	 * @param bufferedimage
	 *            カラー画像（BGR）<br>
	 * @return 8bitの輝度のGrayの画像サイズ単位のbyte配列
	 */
	public static byte[] convBufferedImage2Y8(BufferedImage bufferedimage) {

		// Same gray conversion as getResizedGrayImage, but at the source's own size.
		int w = bufferedimage.getWidth();
		int h = bufferedimage.getHeight();

		BufferedImage output = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2d = output.createGraphics();

		g2d.drawImage(bufferedimage, 0, 0, w, h, null);

		// getData returns a copy of the raster, so the returned array is detached from the
		// temporary output image.
		return ((DataBufferByte) output.getData().getDataBuffer()).getData();
	}

	/**
	 * キャプチャ画像幅
	 * 
	 * @return 画像幅
	 */
	public int getWidth() {
		CRobotUtil.Debug(TAG, "getWidth");
		return width;
	}

	/**
	 * キャプチャ画像高さ
	 * 
	 * @return 画像高さ
	 */
	public int getHeight() {
		CRobotUtil.Debug(TAG, "getHeight");
		return height;
	}

}
