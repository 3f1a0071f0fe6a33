/*
 * Runs the launcher activity under Robolectric against a local AccountServer that TestServer
 * starts and signs into, waits for the account function list and the QR code to appear, prints the
 * headline, the hint and the list's groups, and then renders the whole window into a PNG file.
 */
package com.Renrivo.android.slitte;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.stubs.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the Robolectric host (README): the account server stand-in, the saved
 * sign-in, the launcher; prints the account screen and saves it as target/account-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// TestServer.start writes the server URL and the seeded user's sign-in into the default
		// preferences, so it has to run before the activity is built and reads them.
		AccountServer server = TestServer.start();
		SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elvAccountFunctions);
		// The list fills in asynchronously, so this polls up to 100 rounds of 50 ms, about five
		// seconds, and idles the main looper so posted results run. It stops as soon as an adapter
		// is set; if none appears the test goes on anyway.
		for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		android.widget.ImageView qrCode = (android.widget.ImageView) activity.findViewById(R.id.ivQRCodeWidget);
		for (int i = 0; i < 100 && qrCode.getDrawable() == null; i++) {
			Thread.sleep(50);
			// idleFor also moves the looper clock on by 100 ms each round, so posts with a delay
			// run as well; the bound is again 100 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		System.out.println("Headline: " + ((TextView) activity.findViewById(R.id.tvHeadline)).getText());
		System.out.println("Hint:     " + ((TextView) activity.findViewById(R.id.tvText)).getText());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The null check skips printing when the list never loaded. Header groups are marked with
		// "== " and other groups are indented.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			ExpandableGroup group = (ExpandableGroup) adapter.getGroup(i);
			System.out.println((group.isHeader() ? "== " : "   ") + activity.getString(group.getRessource()));
		}
		View root = activity.getWindow().getDecorView();
		// No real screen sizes the window, so the decor view is measured and laid out at exactly
		// 480 by 1600 pixels, which matches the bitmap; NATIVE graphics mode makes draw produce
		// real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist relative to the working
		// directory.
		try (FileOutputStream out = new FileOutputStream(new File("target", "account-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.stop();
	}
}
