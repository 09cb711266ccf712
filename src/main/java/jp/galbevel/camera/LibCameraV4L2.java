/*
 * JNA binding to the native V4L2 camera library. CameraCapture calls open_device, init_device and
 * start_capturing, then get_capturing per frame, then stop_capturing, uninit_device and
 * close_device.
 */
package jp.galbevel.camera;

import com.sun.jna.Library;

interface  LibCameraV4L2 extends Library {
	public int open_device(String devicename);
	public int init_device(int fd,int format,int width,int height);
	public int start_capturing(int fd,int format);
	public int get_capturing(int fd,int format,int width,int height,byte[] data);
	public int getfile_capturing(int fd,int format,int width,int height,String fname);
	public void stop_capturing(int fd);
	public void uninit_device(int fd);
	public void close_device(int fd);
}
