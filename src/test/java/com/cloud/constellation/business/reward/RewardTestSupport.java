package com.cloud.constellation.business.reward;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Shared set-up of the reward tests, their base class: an empty Firestore folder for the test class (the start-up
 * fetch of the table that freshRotaryTable replaces finds no document and stores nothing), documents written into
 * it, and a RotaryTable as the app builds it at its first start (the singleton outlives a test's Application).
 */
abstract class RewardTestSupport {
    /** The RotaryTable of the test, built anew before each. */
    RotaryTable table;

    @BeforeClass
    public static void useEmptyFirestore() throws Exception {
        System.setProperty("firestore.dir", Files.createTempDirectory("firestore").toString());
    }

    @AfterClass
    public static void restoreFirestore() {
        System.clearProperty("firestore.dir");
    }

    @Before
    public void buildFreshTable() throws Exception {
        table = freshRotaryTable();
    }

    static void writeDocument(String path, String json) throws Exception {
        File file = new File(System.getProperty("firestore.dir"), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void deleteDocument(String path) {
        new File(System.getProperty("firestore.dir"), path + ".json").delete();
    }

    /**
     * Lets the start-up fetch run, then builds RotaryTable anew from the stored state. Frames no
     * longer move the clock on (the wheel's endless animations would), only idleFor does.
     */
    static RotaryTable freshRotaryTable() throws Exception {
        ShadowChoreographer.setPaused(true);
        idle();
        Constructor<RotaryTable> constructor = RotaryTable.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = RotaryTable.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        return RotaryTable.getInstance();
    }

    /** Runs what is due, and the next frame (a layout pass holds posts back until it runs). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
