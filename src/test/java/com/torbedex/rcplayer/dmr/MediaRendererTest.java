/*
 * Enables the app's own UPnP media renderer through preferences, finds it as the local device in
 * the registry, and calls its AVTransport actions through the app's control point, as an outside
 * controller would. The shadowed MediaPlayer records each data source it is given and reports a 60
 * s length, so tests can see what the local player opened. The tests cover the renderer's type and
 * name, play and stop of a set URI, the 701 refusal when there is no media, and what a new URI
 * does during playback with and without direct play.
 */
package com.torbedex.rcplayer.dmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import com.torbedex.rcplayer.AppHost;
import com.torbedex.rcplayer.MediaServerTest;
import com.torbedex.rcplayer.R;
import com.torbedex.rcplayer.RCPlayer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.types.UDAServiceId;

/** The app's own renderer in the registry, driven by a controller; its state rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MediaRendererTest {
	@Rule public AppHost host = new AppHost();
	/**
	 * These are the data sources handed to the shadow player, in order, so the last one is the
	 * current one.
	 */
	private final List<DataSource> played = new ArrayList<>();
	private RCPlayer a;
	private LocalDevice renderer;
	private String song1, song2;

	@Before
	public void enableRenderer() {
		MediaServerTest.noFirstRunNote();
		// The renderer switch and the device name are written before any test calls launch(), so
		// the app starts with its renderer on and named.
		prefs().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.KEY_Media_Renderer_Enable), true)
				.putString(RuntimeEnvironment.getApplication().getString(R.string.KEY_Device_Name), "Test Phone").commit();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			// MediaInfo(60000, 0) is a 60000 ms duration with no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
	}

	private static android.content.SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.torbedex.rcplayer.preferences", Context.MODE_PRIVATE).edit();
	}

	/** Launches; the songs are files of the stand-in media server, as a controller would hand them on. */
	private void launch() throws IOException {
		// The files are written into the folder named by this property, which the server serves
		// and which may not exist yet.
		File root = new File(System.getProperty("upnp.server.dir"));
		root.mkdirs();
		MediaServerTest.wav(new File(root, "song1.wav"));
		MediaServerTest.wav(new File(root, "song2.wav"));
		a = host.launch();
		// If more than one local device were listed, the last one would be kept.
		for (Device d : RCPlayer.upnpService.getRegistry().getDevices())
			if (d instanceof LocalDevice)
				renderer = (LocalDevice) d;
		// These URLs come from the server, so the renderer fetches the files over HTTP.
		song1 = host.upnpService().getNetwork().server.url("song1.wav").toString();
		song2 = host.upnpService().getNetwork().server.url("song2.wav").toString();
	}

	/** A controller's call of an AVTransport action on the app's renderer; null on success, else the UPnP error code. */
	private Integer call(String name, String... args) {
		Action action = renderer.findService(new UDAServiceId("AVTransport")).getAction(name);
		ActionInvocation inv = new ActionInvocation(action);
		// Every call targets instance 0; the remaining arguments come in name/value pairs, so
		// call("Play", "Speed", "1") also sets Speed to 1.
		inv.setInput(new ActionArgumentValue(action.getInputArgument("InstanceID"), "0"));
		for (int i = 0; i < args.length; i += 2)
			inv.setInput(new ActionArgumentValue(action.getInputArgument(args[i]), args[i + 1]));
		// The latch is released on success and on failure alike, so the wait below ends either
		// way, after at most 5 s.
		CountDownLatch done = new CountDownLatch(1);
		RCPlayer.upnpService.getControlPoint().execute(new ActionCallback(inv) {
			public void success(ActionInvocation invocation) {
				done.countDown();
			}

			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
				done.countDown();
			}
		});
		AppHost.waitFor(() -> done.getCount() == 0, 5000);
		// Runs the main-looper work that the action posted before the result is checked.
		AppHost.idle();
		// The failure's UPnP error code, for example 701 when Play is called with no media set.
		return inv.getFailure() == null ? null : inv.getFailure().getErrorCode();
	}

	private Integer setUri(String uri) {
		return call("SetAVTransportURI", "CurrentURI", uri, "CurrentURIMetaData", null);
	}

	private MediaPlayer player() {
		return host.musicService().mMediaPlayer;
	}

	private void waitForPlaying(String uri) {
		// The player must be playing, and the last recorded source must be the one for this URI.
		AppHost.waitFor(() -> player().isPlaying() && DataSource.toDataSource(uri).equals(played.get(played.size() - 1)), 5000);
		assertTrue(playerShown());
	}

	private boolean playerShown() {
		return a.findViewById(R.id.player_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void enabledRendererIsInTheRegistryUnderDeviceAndAppName() throws IOException {
		launch();
		assertNotNull(renderer);
		assertEquals("MediaRenderer", renderer.getType().getDisplayString());
		assertEquals("Test Phone (RC Player)", renderer.getDetails().getFriendlyName());
	}

	@Test
	public void controllerPlaysAndStopsAnItemInTheLocalPlayer() throws IOException {
		launch();
		ShadowMediaMetadataRetriever.addMetadata(song1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Plain Artist");
		// Setting the URI alone neither fails nor brings up the player.
		assertNull(setUri(song1));
		assertFalse(playerShown());
		assertNull(call("Play", "Speed", "1"));
		waitForPlaying(song1);
		// The artist shown comes from the metadata registered for song1 above.
		AppHost.waitFor(() -> "Plain Artist".contentEquals(a.getPlayerInterface().musicArtist.getText()), 5000);
		assertNull(call("Stop"));
		// Stop both stops the player and hides the player layout.
		AppHost.waitFor(() -> !player().isPlaying() && !playerShown(), 5000);

		// a name with more dots plays by its last extension; a stream URL with none is still taken
		MediaServerTest.wav(new File(System.getProperty("upnp.server.dir"), "live.set.wav"));
		String live = host.upnpService().getNetwork().server.url("live.set.wav").toString();
		assertNull(setUri(live));
		assertNull(call("Play", "Speed", "1"));
		waitForPlaying(live);
		// The title drops only the last extension: live.set.wav gives live.set.
		assertEquals("live.set", MediaRenderer.rendererFileBean.title);
		assertNull(call("Stop"));
		// A URL without an extension is still accepted, as the null result shows.
		assertNull(setUri(song1.replace("song1.wav", "stream")));
	}

	@Test
	public void withoutMediaPlayAndStopAreRefused() throws IOException {
		launch();
		// With no URI set, both Play and Stop answer error 701 and nothing reaches the player.
		assertEquals(Integer.valueOf(701), call("Play", "Speed", "1"));
		assertEquals(Integer.valueOf(701), call("Stop"));
		assertTrue(played.isEmpty());
		assertFalse(playerShown());
	}

	@Test
	public void newUriWhilePlayingStopsItOrWithDirectPlayPlaysInItsPlace() throws IOException {
		launch();
		setUri(song1);
		call("Play", "Speed", "1");
		waitForPlaying(song1);
		setUri(song2);
		// Without direct play, a new URI stops the current item and closes the player.
		AppHost.waitFor(() -> !player().isPlaying() && !playerShown(), 5000);

		// With the direct-play preference on, each new URI starts playing without a Play call.
		prefs().putBoolean(a.getString(R.string.KEY_Media_Renderer_Direct_Play), true).commit();
		setUri(song1);
		waitForPlaying(song1);
		setUri(song2);
		waitForPlaying(song2);
	}
}
