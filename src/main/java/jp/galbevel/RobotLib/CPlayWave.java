/*
 * Plays a wav file to the end by copying its audio stream, 4 KB at a time, into a line opened with
 * the stream's own format. Any failure, from a missing file to no audio device, is printed instead
 * of thrown.
 */
package jp.galbevel.RobotLib;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * wavファイルを再生します。
 */
public class CPlayWave {

	/**
	 * wavファイルを再生し、再生が終わるまで待ちます。<br>
	 * ファイルが無い、音声デバイスが無いなどで再生できない場合は、理由を表示して戻ります。
	 * 
	 * @param path
	 *            wavファイルのパス
	 */
	public static void PlayWave_wait(String path) {
		// Both resources close in reverse order on every path, the line before the stream.
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
				SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat())) {
			line.open(in.getFormat());
			line.start();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				line.write(buf, 0, len);
			}
			// drain returns once the queued samples have been played.
			line.drain();
		} catch (Exception e) {
			System.out.println("PlayWave_wait: can not play " + path + ": " + e);
		}
	}
}
