package com.wellero.truehr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubs.ChatStub;
import stubs.HrStub;
import stubs.StubServer;
import stubs.ToolsStub;

/**
 * Runs the app in Robolectric as Android would: starts the launcher from the manifest, lets the main
 * looper and the background work run, starts each activity that the app starts (the one before it
 * is stopped, and destroyed when it finished), and prints a screen's visible views.
 */
public class AppDriver {

	public Activity current;
	/**
	 * Controllers of the started activities; the top one is always current's.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final PrintStream out;
	/**
	 * Whether the current screen has been printed since it was shown.
	 */
	private boolean printed;

	/** out: where each new screen is printed once it has settled, or null. */
	public AppDriver(PrintStream out) throws Exception {
		this.out = out;
		StubServer.start();
		HrStub.register();
		ChatStub.register();
		ToolsStub.register();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// The launcher activity comes from the manifest; with none, resolveActivity returns null
		// and this throws.
		main.setClassName(app(), app().getPackageManager().resolveActivity(main, 0).activityInfo.name);
		start(main);
	}

	/** Starts the activity over the current one, which is stopped, and destroyed when it finished. */
	public void start(Intent intent) throws Exception {
		// The activity below is paused and stopped before the new one is set up.
		leave();
		stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
		current = stack.peek().get();
		printed = false;
	}

	private void leave() {
		if (current == null)
			return;
		if (!printed)
			print();
		stack.peek().pause().stop();
		if (current.isFinishing()) {
			// A finished activity is destroyed and dropped from the stack; an unfinished one stays
			// stopped beneath.
			stack.pop().destroy();
			dropAnimations(current.getWindow().getDecorView());
		}
	}

	/** The views of a closed window are no longer drawn, so their animations never end (Robolectric would run them on). */
	private static void dropAnimations(View v) {
		if (v.getAnimation() != null) {
			// The listener is removed first, so nothing of the closed screen reacts when its
			// animation is cleared.
			v.getAnimation().setAnimationListener(null);
			v.clearAnimation();
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dropAnimations(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * Runs the app until done holds (true) or ms have passed (false): starts the activities that it
	 * starts, goes back to the one before when the current one finishes, and prints each screen
	 * once it has settled for a second or before it is left.
	 */
	public boolean run(long ms, BooleanSupplier done) throws Exception {
		// The time after which the current screen counts as settled: 1000 ms after each change of
		// screen.
		long settled = 0;
		for (long t = 0; t < ms; t += 50) {
			// ms counts looper time in 50 ms steps; the 10 ms sleep below only lets background
			// threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null)
				if (next.getComponent() != null) {
					start(next);
					settled = t + 1000;
					// Checked after each start, so a condition that holds on a screen passed
					// through is not missed.
					if (done.getAsBoolean())
						return true;
				}
			// The last activity on the stack is never left, even when it finishes.
			if (current != null && current.isFinishing() && stack.size() > 1) {
				Activity finished = current;
				leave();
				current = stack.peek().get();
				// the result goes back to the activity that asked for it, before it resumes
				for (ShadowActivity.IntentForResult asked; (asked = shadowOf(current).getNextStartedActivityForResult()) != null;)
					if (asked.intent.filterEquals(finished.getIntent())) {
						shadowOf(current).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
						break;
					}
				stack.peek().restart().resume();
				printed = false;
				settled = t + 1000;
			}
			if (done.getAsBoolean())
				return true;
			if (!printed && t >= settled) {
				print();
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** A view of the current screen that is shown, or null. */
	public View shown(int id) {
		// current must be set.
		View v = current.findViewById(id);
		return v != null && v.isShown() ? v : null;
	}

	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public void print() {
		printed = true;
		if (out == null || current == null)
			return;
		out.println("== " + current.getClass().getSimpleName());
		print(current.getWindow().getDecorView(), "");
		if (dialog() != null) {
			out.println("== dialog");
			print(dialog().getWindow().getDecorView(), "");
		}
	}

	public void print(View v, String indent) {
		if (out == null || !v.isShown())
			return;
		String id = "";
		try {
			// getResourceEntryName throws a RuntimeException for an id that has no resource entry.
			id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// an id made at run time
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		out.println(indent + v.getClass().getSimpleName() + id + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
