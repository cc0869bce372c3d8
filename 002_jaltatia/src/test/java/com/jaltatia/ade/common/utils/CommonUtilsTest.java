/*
 * Checks two utilities against their failure paths. A repeating timer's reset must return even
 * while the timer's command is still running. A zip archive whose rewrite cannot create its
 * temporary file must throw and leave the original entries as they were.
 */
package com.jaltatia.ade.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jaltatia.ade.common.utils.io.ZipArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The common utilities SimpleTimer and ZipArchive.
 */
public class CommonUtilsTest {

	/**
	 * JUnit gives each test a new empty folder here and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void resetWhileTheCommandRunsReturns() throws Exception {
		// The command counts this latch down on entry, so the await below lets the reset start
		// only while the command is inside its sleep.
		CountDownLatch running = new CountDownLatch(1);
		SimpleTimer timer = new SimpleTimer(() -> {
			running.countDown();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// the command takes the reset's interrupt
			}
		}, 10, false);
		timer.start();
		running.await();
		// The reset runs on its own daemon thread, so a reset that never returns fails the
		// assertion after the five second join instead of holding up the JVM.
		Thread reset = new Thread(() -> timer.resetTimer(10));
		reset.setDaemon(true);
		reset.start();
		reset.join(5000);
		timer.stop();
		assertFalse(reset.isAlive());
	}

	@Test
	void archiveThatCannotBeRewrittenIsKept() throws Exception {
		File zip = dir.resolve("a.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("old".getBytes());
		}
		// a folder where the temp archive goes, so it cannot be written
		new File(zip.getPath() + ".tmp").mkdir();
		ZipArchive archive = new ZipArchive(new ZipFile(zip));
		archive.updateZipEntry("a.txt").write("new".getBytes());
		// The edited entry is only buffered until updateZipFile, and that call is expected to fail
		// because the temporary path is a folder.
		assertThrows(IOException.class, archive::updateZipFile);
		try (ZipFile kept = new ZipFile(zip)) {
			// The archive must still hold the first content, so the failed rewrite did not replace
			// or truncate the file.
			assertEquals("old", new String(kept.getInputStream(kept.getEntry("a.txt")).readAllBytes()));
		}
	}
}
