package com.velledex.aseandcb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velledex.aseandcb.example.ExampleActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

/** Runs each job as a game would: through the example Activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTest {
	protected StubServer server;
	protected ExampleActivity game;
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startGame() throws Exception {
		// Port 0 takes any free port. The address is read back through url().
		server = StubServer.start(0);
		// Points the library at this test's stub server.
		System.setProperty("aseandcb.server", server.url());
		// AsyncTasks queue on a paused executor and run only inside settle().
		ShadowPausedAsyncTask.overrideExecutor(background);
		game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		// Drops queued tasks so none of them runs into the next test.
		background.shutdownNow();
	}

	/** Runs what is waiting in the background and on the main thread until nothing is left. */
	protected void settle() {
		// A background result may post to the main thread, and main-thread work may queue new
		// tasks, so the loop runs until the executor finds nothing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets that much time pass, then settles. */
	protected void wait(int seconds) {
		// Advances the main looper's clock so delayed posts, such as polls, come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected String text(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	/** Picks an entry of the dialog's spinner, as the player does, and continues. */
	protected void choose(String entry) {
		// Id 10 is the dialog's spinner, 21 its continue button, and 5 its input field.
		Spinner spin = (Spinner) dialog().findViewById(10);
		for (int i = 0; i < spin.getCount(); i++) {
			if (spin.getItemAtPosition(i).equals(entry)) {
				spin.setSelection(i);
				// The listener is called directly so the choice takes effect before the click.
				spin.getOnItemSelectedListener().onItemSelected(spin, null, i, i);
				dialog().findViewById(21).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError(entry + " is not offered");
	}

	/** Types into the dialog's field, as the player does, and continues. */
	protected void type(String input) {
		((EditText) dialog().findViewById(5)).setText(input);
		View next = dialog().findViewById(21);
		next.performClick();
		settle();
	}
}
