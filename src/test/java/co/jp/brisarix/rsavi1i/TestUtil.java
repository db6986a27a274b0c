package co.jp.brisarix.rsavi1i;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.jp.brisarix.library.xml.CommonWorkerThreadDef.ThreadFinishCause;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlTask;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests: waiting for background work and running an XML task. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Runs the main looper until the condition holds (background threads run for real). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a read or write through UseXmlTask as the app does and returns how it finished. */
    public static ThreadFinishCause runXmlTask(UseXmlCoreBase core, Integer mode) {
        AtomicReference<ThreadFinishCause> result = new AtomicReference<>();
        UseXmlTask task = new UseXmlTask(core);
        task.setListener(new UseXmlTask.UseXmlTaskListener() {
            @Override
            public void onXmlThreadStarted() {
            }

            @Override
            public void onXmlThreadProgress(double rate) {
            }

            @Override
            public void onXmlThreadFinished(ThreadFinishCause res, Map<String, Object> finishDict) {
                result.set(res);
            }
        });
        task.execute(mode);
        waitFor(() -> result.get() != null, 10000);
        return result.get();
    }
}
