package com.torrolin.videomerge.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import feedbackserver.FeedbackServer;

/** Starts the local feedback stand-in and points FeedbackSubmitter's base URL at it. */
public final class FeedbackTestSupport {

    private FeedbackTestSupport() {
    }

    /** A store path that is a folder makes the server fail to keep the feedback (HTTP 500). */
    public static FeedbackServer startServer(boolean failing) throws IOException {
        Path dir = Files.createTempDirectory("feedback");
        FeedbackServer server = new FeedbackServer(0, failing ? dir : dir.resolve("store.jsonl"));
        System.setProperty("feedback.base.url", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (the HTTP call ends on another thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
