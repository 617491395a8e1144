/*
 * Runs GetInformationLoader twice. With no server reachable it gives an empty list of
 * announcements. With two local InformationServer instances, one serving a JSON announcement text
 * and one a PNG icon, it parses the first announcement and loads its icon into a Bitmap. The
 * http.proxyHost and http.proxyPort properties route the loader's requests to the text server, and
 * the @After method clears them so later tests connect directly.
 */
package jp.co.alnevo.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import example.infohost.InformationServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import jp.co.alnevo.arivia.data.InformationElementData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetInformationLoaderTest {

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void readsTheAnnouncementsWithTheirIconsAndNoneWithoutAServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(new GetInformationLoader(context).loadInBackground().getInfoList().isEmpty());

		File folder = Files.createTempDirectory("info").toFile();
		File icon = new File(folder, "icon.png");
		FileOutputStream out = new FileOutputStream(icon);
		// An 8 by 8 PNG is enough to be decoded; native graphics mode lets Robolectric really
		// encode and decode it.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		InformationServer icons = new InformationServer(icon);
		File text = new File(folder, "info_bokuari.txt");
		FileWriter writer = new FileWriter(text);
		writer.write("{\"Information\":[{\"imageUrl\":\"http://127.0.0.1:" + icons.getPort() + "/icon.png\"}]}");
		writer.close();
		InformationServer server = new InformationServer(text);
		// the announcements host is reached through the stand-in, as the start reaches it
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		InformationElementData info = new GetInformationLoader(context).loadInBackground().getInfoList().get(0);
		// Both servers are stopped before the assert, so a failing assert does not leave them
		// running.
		server.stop();
		icons.stop();
		assertNotNull(info.getBitmap());
	}
}
