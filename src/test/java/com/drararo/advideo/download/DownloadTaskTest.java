package com.drararo.advideo.download;

import static com.example.adserver.TestFiles.forgetInstance;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.adserver.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;
	private Context context;
	private File target;
	private final byte[] video = new byte[30000];

	@Before
	public void start() throws Exception {
		for (int i = 0; i < video.length; i++) {
			// A varying pattern makes misplaced or missing bytes show up in the array compares.
			video[i] = (byte) (i * 7);
		}
		File served = folder.newFolder("served");
		Files.write(new File(served, "video.mp4").toPath(), video);
		server = new AdServer(served, 0);
		server.setAsProxy();
		context = RuntimeEnvironment.getApplication();
		target = new File(folder.newFolder("download"), "video.mp4");
		// Creates the manager with a context, since the tasks and asserts below call getInstance()
		// without one.
		DownloadManager.getInstance(context);
	}

	@After
	public void stop() throws Exception {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		forgetInstance(DownloadManager.class);
	}

	static void waitForState(DownloadTask task, int state) throws InterruptedException {
		for (int i = 0; i < 200 && task.getState() != state; i++) {
			Thread.sleep(25);
		}
		assertEquals(state, task.getState());
	}

	/** The one record, once it reads the given state (written just after the task takes it) or a second has passed. */
	private DownloadInfo record(int state) throws InterruptedException {
		DownloadInfo record = null;
		// Asserts on every read that there is exactly one record.
		for (int i = 0; i < 40 && (record == null || record.state != state); i++) {
			Thread.sleep(25);
			List records = new DownloadDao(context).queryAll();
			assertEquals(1, records.size());
			record = (DownloadInfo) records.get(0);
		}
		return record;
	}

	@Test
	public void aTaskDownloadsThroughTheQueueAndIsKeptInTheDatabase() throws Exception {
		// Mode 1 sends a Range header even from byte 0; mode 0 fetches the whole file.
		DownloadTask task = new DownloadTask("http://cdn.example/video.mp4", target, 1);
		task.start();
		waitForState(task, 4);
		assertArrayEquals(video, Files.readAllBytes(target.toPath()));
		// Data goes to a .tmp file, which becomes the target on completion.
		assertFalse(new File(target + ".tmp").exists());
		assertEquals("bytes=0-", server.getRequests().get(0).header("Range"));
		assertEquals(video.length, task.getTotalSize());
		DownloadInfo record = record(4);
		assertEquals("http://cdn.example/video.mp4", record.url);
		assertEquals(target.toString(), record.path);
		assertEquals(4, record.state);
		assertEquals(video.length, record.totalSize);
		// The record keeps the ETag from the reply.
		assertTrue(record.eTag.startsWith("\""));
		assertTrue(DownloadManager.getInstance().hasTask(task));

		// A finished target is done at once, without a request.
		DownloadTask again = new DownloadTask("http://cdn.example/video.mp4", target, 1);
		again.start();
		assertEquals(4, again.getState());
		assertEquals(1, server.getRequests().size());
	}

	@Test
	public void aPartialFileIsResumedWhereItEnds() throws Exception {
		// A 12,000-byte .tmp makes the request start at byte 12000.
		Files.write(new File(target + ".tmp").toPath(), Arrays.copyOf(video, 12000));
		DownloadTask task = new DownloadTask("http://cdn.example/video.mp4", target, 1);
		task.start();
		waitForState(task, 4);
		assertEquals("bytes=12000-", server.getRequests().get(0).header("Range"));
		assertArrayEquals(video, Files.readAllBytes(target.toPath()));
		assertEquals(video.length, task.getDownloadSize());
	}

	@Test
	public void withoutRangeSupportAResumeFailsAfterItsRetriesWhileAWholeDownloadWorks() throws Exception {
		// Without range support, mode 1 fails. With 2 retries that takes 3 requests, and no target
		// is created.
		server.ranges = false;
		DownloadTask task = new DownloadTask("http://cdn.example/video.mp4", target, 1);
		task.setMaxRetries(2);
		task.start();
		waitForState(task, 5);
		assertEquals(3, server.getRequests().size());
		assertEquals(5, record(5).state);
		assertFalse(target.exists());

		DownloadTask whole = new DownloadTask("http://cdn.example/video.mp4", new File(target.getParent(), "whole.mp4"), 0);
		whole.start();
		waitForState(whole, 4);
		assertArrayEquals(video, Files.readAllBytes(new File(target.getParent(), "whole.mp4").toPath()));
	}

	@Test
	public void aMissingFileFailsAndAFailedTaskResumes() throws Exception {
		DownloadTask task = new DownloadTask("http://cdn.example/later.mp4", target, 1);
		task.start();
		waitForState(task, 5);
		// Failed tasks are listed among the completed tasks.
		assertEquals(Arrays.asList(task), DownloadManager.getInstance().getCompletedTasks());

		Files.write(new File(folder.getRoot(), "served/later.mp4").toPath(), video);
		// resume requests the file again once it is served.
		task.resume();
		waitForState(task, 4);
		assertArrayEquals(video, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aRestartPutsUnfinishedTasksToFailed() throws Exception {
		DownloadDao dao = new DownloadDao(context);
		// Inserts one record for each state from 1 to 4. After the restart states 1–3 read failed
		// (5), state 4 stays finished, and the tasks keep insertion order.
		for (int state = 1; state <= 4; state++) {
			DownloadInfo info = new DownloadInfo();
			info.url = "http://cdn.example/" + state + ".mp4";
			info.path = new File(target.getParent(), state + ".mp4").toString();
			info.state = state;
			info.mode = 1;
			dao.insert(info);
		}
		forgetInstance(DownloadManager.class);
		List tasks = DownloadManager.getInstance(context).getTasks();
		assertEquals(4, tasks.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(5, ((DownloadTask) tasks.get(i)).getState());
		}
		assertEquals(4, ((DownloadTask) tasks.get(3)).getState());
		assertEquals(3, DownloadManager.getInstance().getCompletedTasks().size());
	}
}
