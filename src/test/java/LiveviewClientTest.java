/*
 * Checks LiveviewClient directly against the server at the local address and port 5150, without an
 * applet. Login is tried with several accounts and ports, each failure returning its own code;
 * then a NuPreview subclass, registered as video listener, counts the frames a connected camera
 * delivers. waitFor polls a condition because frames and state changes arrive on other threads.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** LiveviewClient against the stand-in NVR of stubs/nvr.properties, joined to NuPreview as LVApplet joins them. */
class LiveviewClientTest {
	static final String IP = "127.0.0.1";
	static final long PORT = 5150;

	/**
	 * Polls every 50 ms up to 100 times, about 5 seconds, then asserts once more, so a condition
	 * that turns true on the last poll still passes.
	 */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void loginAnswersTheServersResultCodes() {
		LiveviewClient client = new LiveviewClient();
		// An event listener is registered before logging in.
		client.RegistryEventListener((type, camID) -> { });
		assertEquals(3, client.UserLoginServer("nobody", "admin", IP, PORT));
		assertEquals(8, client.UserLoginServer("admin", "wrong", IP, PORT));
		assertEquals(7, client.UserLoginServer("admin", "admin", IP, PORT + 1));
		assertEquals(1, client.UserLoginServer("review", "review", IP, PORT));
		assertEquals(0, client.UserLoginServer("admin", "admin", IP, PORT));
		// A second login while still logged in gives 4.
		assertEquals(4, client.UserLoginServer("admin", "admin", IP, PORT));	// already logged in
		client.DisconnectServer();
	}

	@Test
	void connectedCameraFramesReachTheVideoListener() throws InterruptedException {
		AtomicInteger frames = new AtomicInteger();
		NuPreview preview = new NuPreview(320, 240, null) {
			@Override
			public void onImageArrival(byte[] buffer, int length, int width, int height, int chIndex) {
				super.onImageArrival(buffer, length, width, height, chIndex);
				// Counts only channel 0 frames of 320 by 240 whose length is 320 * 240 * 3 / 2 =
				// 115200 bytes, 1.5 bytes per pixel.
				if (chIndex == 0 && width == 320 && height == 240 && length == 320 * 240 * 3 / 2)
					frames.incrementAndGet();
			}
		};
		LiveviewClient client = new LiveviewClient();
		client.RegistryVideoListener(preview);
		client.RegistryEventListener((type, camID) -> { });
		assertEquals(0, client.UserLoginServer("guard", "guard", IP, PORT));
		assertEquals(0, client.CameraConnect(102));
		assertEquals(0, client.GetCameraChIndex(102));
		// Waits for the running state and more than two such frames.
		waitFor(() -> client.GetCameraConnectState(0) == camConnectState.camState_Running && frames.get() > 2);
		assertEquals("Parking Lot", client.GetCameraName(0));
		assertTrue(client.GetPTZCapability(0).bPan && !client.GetPTZCapability(0).bFocus);
		assertTrue(client.GetSessionBitrate(0) > 1000);
		assertEquals(0, client.UserLogoutServer());
	}
}
