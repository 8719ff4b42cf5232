/*
 * Runs the SDK's timing pieces under the harness: the repeating reporter, one-shot scheduled tasks
 * with cancellation, and a socket connect that waits for the controller.
 */
package com.pelsabex.android.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.pelsabex.android.sdk.SdkHarness;
import com.pelsabex.android.sdk.service.PelsaBexController;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The reporter, the delayed tasks and the service connect. */
public class TasksTest extends SdkHarness {

	@Test
	public void s12ReporterTicksEverySecondUntilStopped() throws Exception {
		manager.startReporter(handler);
		// Two ticks must arrive before stopping.
		assertEquals(8738, reply().what);
		assertEquals(8738, reply().what);
		manager.stopReporter();
		// Clearing drops ticks already queued, so only one sent after stopReporter fails the wait.
		replies.clear();
		// 1200 ms is longer than one tick period.
		assertNull(poll(1200));
	}

	@Test
	public void s14ScheduledTaskCallsBackAndCancelStopsIt() throws Exception {
		TaskScheduler.schedule(app, 7, 50, handler);
		assertEquals(7, reply().what);
		// A fired task leaves the task map.
		assertFalse(cache.taskMap.containsKey(7));
		TaskScheduler.schedule(app, 8, 200, handler);
		assertTrue(TaskScheduler.cancel(app, 8));
		// The first cancel removes the task, so a second finds nothing.
		assertFalse(TaskScheduler.cancel(app, 8));
		assertNull(poll(400));
	}

	@Test
	public void s15ConnectsOnceTheControllerIsReady() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			PelsaBexController controller = new PelsaBexController() {
				private int polls;

				@Override
				public boolean isReady() {
					// False on the first poll, so the task must ask again before connecting.
					return ++polls > 1;
				}
			};
			ServiceConnectTask task = new ServiceConnectTask();
			task.setService(controller);
			task.setHandler(handler);
			task.execute("127.0.0.1", Integer.toString(listener.getLocalPort()));
			Message msg = reply();
			assertEquals(PelsaBexController.MSG_CONNECTED, msg.what);
			try (Socket accepted = listener.accept(); Socket socket = (Socket) msg.obj) {
				// The listener sees the client's local port as the remote port, tying msg.obj to
				// this connection.
				assertEquals(socket.getLocalPort(), accepted.getPort());
			}
		}
	}
}
