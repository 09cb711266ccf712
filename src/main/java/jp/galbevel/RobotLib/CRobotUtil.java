package jp.galbevel.RobotLib;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * ロボット制御で共通に使うユーティリティです。
 */
public class CRobotUtil {

	/**
	 * エラーログの出力先。実行時のカレントディレクトリからの相対パスです。
	 */
	public static final String ERROR_LOG_FILE = "error_log.txt";

	/**
	 * デバッグ出力を1行表示します。
	 * 
	 * @param tag
	 *            出力元を示すタグ
	 * @param msg
	 *            メッセージ
	 */
	public static void Debug(String tag, String msg) {
		System.out.println("[" + tag + "] " + msg);
	}

	/**
	 * 指定した時間待機します。
	 * 
	 * @param ms
	 *            待機時間(ミリ秒)
	 */
	public static void wait(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 例外の発生時刻とスタックトレースをエラーログファイルへ追記します。
	 * 
	 * @param e
	 *            記録する例外
	 */
	public static void PutErrorLogFile(Exception e) {
		// Appends, so earlier entries stay. A failure to write is printed only.
		try (PrintWriter pw = new PrintWriter(new FileWriter(ERROR_LOG_FILE, true))) {
			pw.println(new Date());
			e.printStackTrace(pw);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
