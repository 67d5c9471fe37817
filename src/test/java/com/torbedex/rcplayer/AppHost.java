package com.torbedex.rcplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.torbedex.rcplayer.localplayer.MusicService;
import com.torbedex.rcplayer.upnp.PegaAndroidUpnpService;
import com.torbedex.webserver.HTTPService;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The part of the Android host that Robolectric leaves out, shared by the tests and the Launcher.
 * It points the stand-ins at folders under target/host, brings up the project's Samba test host once
 * per JVM and waits for its browser election (so that jcifs' NetBIOS stays on its veth pair) and gives the device Wi-Fi on that pair,
 * creates the services RCPlayer binds and starts, destroys those it stops, and ends all at the end.
 */
public class AppHost extends ExternalResource {
	public static final File DIR = new File("target/host").getAbsoluteFile();
	public static final String WIFI_ADDRESS = "10.78.71.1";

	static {
		for (String name : new String[] {"dropbox", "facebook", "upnp.server", "lyrics.site"}) {
			if (System.getProperty(name + ".dir") == null)
				System.setProperty(name + ".dir", new File(DIR, name).getPath());
		}
	}

	public ActivityController<RCPlayer> controller;
	private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	public RCPlayer launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	public RCPlayer launch(Intent intent) {
		// the network is settled before the app first looks at it: jcifs keeps what it found
		if (System.getProperty("rcp.smbready") == null) {
			smbHost("up");
			smbHost("ready");
			System.setProperty("rcp.smbready", "ready");
		}
		Application app = RuntimeEnvironment.getApplication();
		try {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName(WIFI_ADDRESS));
			shadowOf(info).setSSID("rcpsmb");
			shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		bind(app, MusicService.class);
		bind(app, PegaAndroidUpnpService.class);
		controller = Robolectric.buildActivity(RCPlayer.class, intent.setClass(app, RCPlayer.class)).setup();
		syncServices();
		idle();
		return controller.get();
	}

	private void bind(Application app, Class<? extends Service> cls) {
		ServiceController<? extends Service> sc = service(cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
				new ComponentName(app, cls), sc.get().onBind(new Intent(app, cls)));
	}

	private ServiceController<? extends Service> service(Class<? extends Service> cls) {
		ServiceController<? extends Service> sc = services.get(cls);
		if (sc == null) {
			sc = Robolectric.buildService(cls).create();
			services.put(cls, sc);
		}
		return sc;
	}

	/** Starts the services the app asked to start, and destroys those it asked to stop. */
	@SuppressWarnings("unchecked")
	public void syncServices() {
		ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		while ((i = sa.getNextStartedService()) != null) {
			try {
				service((Class<? extends Service>) Class.forName(i.getComponent().getClassName())).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((i = sa.getNextStoppedService()) != null) {
			for (Class<?> cls : services.keySet().toArray(new Class<?>[0])) {
				if (cls.getName().equals(i.getComponent().getClassName()))
					services.remove(cls).destroy();
			}
		}
	}

	public MusicService musicService() {
		return (MusicService) services.get(MusicService.class).get();
	}

	public PegaAndroidUpnpService upnpService() {
		return (PegaAndroidUpnpService) services.get(PegaAndroidUpnpService.class).get();
	}

	public boolean webServerRunning() {
		return services.containsKey(HTTPService.class);
	}

	@Override
	protected void after() {
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
		syncServices();
		for (ServiceController<? extends Service> sc : services.values())
			sc.destroy();
		services.clear();
	}

	/**
	 * A free port for the app's web server, below the ephemeral range: the app's own outgoing
	 * connections (the Samba address scan among them) can't take it before the server binds it.
	 */
	public static int freePort() {
		for (int port = 20000; ; port++) {
			try (ServerSocket s = new ServerSocket(port)) {
				return port;
			} catch (IOException e) {
				// taken: the next one
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * src/test/samba/smb-host.sh with the given verb; "up" runs once per JVM, and "down" when the
	 * JVM ends. The property marks it JVM-wide, as each Robolectric sandbox loads this class anew.
	 * A test host that is already there (brought up by hand, or by another run) is used as it is.
	 */
	public static synchronized void smbHost(String verb) {
		if (verb.equals("up") && (System.getProperty("rcp.smbhost") != null || new File("/var/run/netns/rcpsmb").exists()))
			return;
		try {
			int rc = new ProcessBuilder("bash", "src/test/samba/smb-host.sh", verb).inheritIO().start().waitFor();
			if (rc != 0)
				throw new IllegalStateException("smb-host.sh " + verb + " exited " + rc);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (verb.equals("up")) {
			System.setProperty("rcp.smbhost", "up");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					new ProcessBuilder("bash", "src/test/samba/smb-host.sh", "down").inheritIO().start().waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
		}
	}
}
