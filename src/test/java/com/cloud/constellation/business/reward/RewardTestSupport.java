package com.cloud.constellation.business.reward;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Shared set-up of the reward tests: an empty Firestore folder for the test class (so the start-up
 * fetch finds no document), documents written into it, and a RotaryTable as the app builds it at
 * its first start (the singleton outlives a test's Application).
 */
final class RewardTestSupport {
    static File firestoreDir;

    private RewardTestSupport() {
    }

    static void useEmptyFirestore() throws Exception {
        firestoreDir = Files.createTempDirectory("firestore").toFile();
        System.setProperty("firestore.dir", firestoreDir.getPath());
    }

    static void restoreFirestore() {
        System.clearProperty("firestore.dir");
    }

    static void writeDocument(String path, String json) throws Exception {
        File file = new File(firestoreDir, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void deleteDocument(String path) {
        new File(firestoreDir, path + ".json").delete();
    }

    /** Lets the start-up fetch run, then builds RotaryTable anew from the stored state. */
    static RotaryTable freshRotaryTable() throws Exception {
        idle();
        Constructor<RotaryTable> constructor = RotaryTable.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = RotaryTable.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        return RotaryTable.getInstance();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        long before = android.os.SystemClock.elapsedRealtime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        System.out.println("DBG idleFor " + seconds + " from " + before + " to " + android.os.SystemClock.elapsedRealtime());
    }
}
