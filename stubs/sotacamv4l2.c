/*
 * Stand-in, not the real code: a plain replacement for libsotacamv4l2.so, the V4L2 camera library
 * that LibCameraV4L2 binds, for machines without the library and its camera. Its "device" is a
 * file of frames, named in open_device, delivered one frame at a time and again from the top at
 * the end of the file, as a camera keeps delivering.
 */
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

/* Formats as in CameraCapture; gray (3) takes one byte a pixel. */
#define FMT_YUYV 0
#define FMT_MJPG 1
#define FMT_BGR 2

int open_device(const char *devicename)
{
	return open(devicename, O_RDONLY);
}

int init_device(int fd, int format, int width, int height)
{
	return fcntl(fd, F_GETFD) < 0 ? -1 : 0;
}

int start_capturing(int fd, int format)
{
	return fcntl(fd, F_GETFD) < 0 ? -1 : 0;
}

/* Reads len bytes, fewer only at the end of the file. */
static long read_full(int fd, unsigned char *data, long len)
{
	long got = 0;
	while (got < len) {
		ssize_t n = read(fd, data + got, len - got);
		if (n <= 0)
			break;
		got += n;
	}
	return got;
}

/* The next frame into data: its length, or -1 when the file holds less than one frame. */
int get_capturing(int fd, int format, int width, int height, unsigned char *data)
{
	long len = (long)width * height;
	long got;
	if (format == FMT_MJPG) {
		/* One JPEG, read from its start, at most the room CameraCapture gives it. */
		if (lseek(fd, 0, SEEK_SET) < 0)
			return -1;
		got = read_full(fd, data, len * 2);
		return got > 0 ? (int)got : -1;
	}
	if (format == FMT_YUYV)
		len *= 2;
	else if (format == FMT_BGR)
		len *= 3;
	got = read_full(fd, data, len);
	if (got < len) {
		if (lseek(fd, 0, SEEK_SET) < 0)
			return -1;
		got = read_full(fd, data, len);
	}
	return got < len ? -1 : (int)got;
}

int getfile_capturing(int fd, int format, int width, int height, const char *fname)
{
	unsigned char *data = malloc((size_t)width * height * 3);
	int size = data ? get_capturing(fd, format, width, height, data) : -1;
	FILE *out = size < 0 ? NULL : fopen(fname, "wb");
	if (out == NULL || fwrite(data, 1, size, out) != (size_t)size)
		size = -1;
	if (out != NULL && fclose(out) != 0)
		size = -1;
	free(data);
	return size;
}

void stop_capturing(int fd)
{
}

void uninit_device(int fd)
{
}

void close_device(int fd)
{
	close(fd);
}
