/*
 * Drives the reconnect job by calling onStartJob and onStopJob directly. It reads the outcome from
 * Robolectric's job-service shadow and from the ChatServer singleton, whose connected and
 * reachable flags each test sets first. Advancing the main looper lets work posted there run, such
 * as the connection change that the server posts.
 */
package com.torvarix.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import app.core.server.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;

import java.time.Duration;

/** The reconnect job as JobScheduler runs it, against the chat-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestoreChatConnectionJobTest {
    private final ChatServer server = ChatServer.getInstance();
    private final RestoreChatConnectionJob job = Robolectric.setupService(RestoreChatConnectionJob.class);
    private final ShadowJobService shadow = shadowOf(job);

    /**
     * Only the job id varies; every other JobParameters argument is null, zero or false, so the
     * tests can show how the job treats different ids.
     */
    private boolean start(int id) {
        return job.onStartJob(new JobParameters(null, null, id, null, null, null, 0, false, false, false, null, null, null));
    }

    /**
     * Both flags start true and the singleton outlives each test, so they are put back before the
     * next one.
     */
    @After
    public void tearDown() {
        server.connected = true;
        server.reachable = true;
    }

    @Test
    public void reconnectsAndFinishes() {
        server.connected = false;
        assertTrue(start(7));
        // Connecting posts the connection change to the main looper, so without idling the job
        // would not yet have finished.
        shadowOf(getMainLooper()).idle();
        assertTrue(server.connected);
        assertTrue(shadow.getIsJobFinished());
        assertFalse(shadow.getIsRescheduleNeeded());
    }

    @Test
    public void asksForAnotherRunWhenTheServerCannotBeReached() {
        server.connected = false;
        server.reachable = false;
        assertTrue(start(7));
        assertFalse(start(7)); // one run at a time
        // No connection ever comes here. The assertions require that within 30 seconds of looper
        // time the run ends on its own and asks for a reschedule.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadow.getIsJobFinished());
        assertTrue(shadow.getIsRescheduleNeeded());
    }

    @Test
    public void aStopEndsTheRunWithoutFinishingIt() {
        server.reachable = false;
        assertFalse(start(7)); // already connected
        server.connected = false;
        // Id 8 is refused even while disconnected, yet id 7 below is accepted.
        assertFalse(start(8));
        assertTrue(start(7));
        assertTrue(job.onStopJob(null));
        // Going one second past the previous test's wait shows that the stop cancelled the run's
        // pending work: the job never finishes and its parameters are cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(shadow.getIsJobFinished());
        assertEquals(null, job.jobParams);
    }
}
