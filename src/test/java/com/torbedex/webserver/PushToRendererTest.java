/*
 * Sets the server port and writes a WAV to external storage. It then launches RCPlayer, opens the
 * secondary menu and waits for the renderer's row among the output devices. The test long-presses
 * the file, dispatches drag events that drop it on that row, and presses play. The renderer must
 * fetch every byte and be PLAYING. Its transport URI must name the app's address and port, and
 * that URI's path must serve the same bytes over loopback.
 */
package com.torbedex.webserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.MediaServerTest;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.teleal.cling.standin.MediaRendererStandIn;

/** A local file dropped on the stand-in renderer and played is fetched from the app's server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PushToRendererTest {
	/**
	 * The text of the renderer's row in the output-device list.
	 */
	private static final String RENDERER = "Stand-in Media Renderer";
	@Rule public AppHost host = new AppHost();

	@Test
	public void droppedLocalFileIsServedToTheRenderer() throws Exception {
		// Set before launch, so the server the app starts listens on this port.
		int port = AppHost.freePort();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefServerPort", "" + port).commit();
		MediaServerTest.noFirstRunNote();
		File song = new File(Environment.getExternalStorageDirectory(), "push.wav");
		MediaServerTest.wav(song);
		byte[] data = Files.readAllBytes(song.toPath());
		RCPlayer a = host.launch();
		ListView out = a.getOutputDevice();
		// The output-device list sits in the secondary menu, which must be shown before its rows
		// are laid out.
		a.getSlidingMenu().showSecondaryMenu();
		MediaServerTest.waitForRow(out, RENDERER);

		// long press the file, then the drag events the system sends: started, dropped on the
		// renderer's row, ended (Robolectric's window has no surface, so the drag itself does not
		// start here)
		ListView files = a.getFileBrowser();
		MediaServerTest.waitForRow(files, "push.wav");
		int row = MediaServerTest.rows(files).indexOf("push.wav");
		// The long-click listener is called directly with the file's row and position.
		files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(row), row, row);
		View target = out.getChildAt(MediaServerTest.rows(out).indexOf(RENDERER));
		// One pixel inside the row's top-left corner, in the list's own coordinates, so the drop
		// hits that row.
		float x = target.getLeft() + 1, y = target.getTop() + 1;
		out.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		out.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y).build());
		out.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		// Idling lets the app handle the drop before play is pressed.
		AppHost.idle();
		a.findViewById(R.id.player_btn_play).performClick();

		MediaRendererStandIn renderer = host.upnpService().getNetwork().renderer;
		// The renderer fetches asynchronously, so this waits until it has the whole file.
		AppHost.waitFor(() -> renderer.getLoadedBytes() == data.length, 10000);
		assertEquals("PLAYING", renderer.getTransportState());
		URI given = URI.create(renderer.getTransportURI());
		// The URI must point at the address the app reports, on the port set above.
		assertEquals(a.ipAddress + ":" + port, given.getHost() + ":" + given.getPort());
		// The same raw path on loopback must serve the original bytes.
		try (InputStream in = new URL("http", "127.0.0.1", port, given.getRawPath()).openConnection(Proxy.NO_PROXY).getInputStream()) {
			assertArrayEquals(data, in.readAllBytes());
		}
	}
}
