package com.fenvabex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import wj.utils.AppTestBase;
import wj.utils.WJUtils;

/**
 * Not a test: starts the app, runs the startup timers (20 s of clock), then sends the game's
 * messages from the file named by -Dmessages, one a line ("void CODE PARAM", "ret CODE PARAM",
 * "call CODE TAG PARAM" or "tap TEXT"), and saves target/screenshot.png of the front window.
 * Run: mvn -B test -Dtest=StartApp -Dmessages=FILE
 */
public class StartApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		idle(20000);
		String file = System.getProperty("messages");
		if (file != null && !file.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(file))) {
				String[] fields = line.trim().split(" ", 3);
				if (fields.length < 2)
					continue;
				if (fields[0].equals("tap")) {
					String text = line.trim().substring(4);
					View view = find(text);
					if (view == null) {
						System.out.println("tap: no view shows \"" + text + "\"");
					} else {
						view.performClick();
					}
				} else if (fields[0].equals("call")) {
					String[] call = line.trim().split(" ", 4);
					WJUtils.cpp_actionvoid_callback(Integer.parseInt(call[1]), Integer.parseInt(call[2]),
							call.length > 3 ? call[3] : "");
				} else {
					int code = Integer.parseInt(fields[1]);
					String param = fields.length > 2 ? fields[2] : "";
					if (fields[0].equals("ret")) {
						System.out.println("ret " + code + " -> " + WJUtils.cpp_action_retstring(code, param));
					} else {
						WJUtils.cpp_actionvoid(code, param);
					}
				}
				idle(1000);
			}
		}
		idle(5000);

		View window = frontWindow();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
