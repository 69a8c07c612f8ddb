package com.valvivel.unacanzonealgiorno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.ServerWeb;

/**
 * The app's start where Robolectric is its host (the README's start command runs it). It does the
 * host's part and no more: it starts the web stand-in, gives the package the signing certificate a
 * device would, launches the manifest's launcher activity, prints the activity on screen with its
 * visible texts and writes a PNG of the screen to target/avvio.png. Not a test: the default test
 * run leaves it out. The tests take the host's part from prepara().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio {

	/** Starts the web stand-in and gives the package a signing certificate. */
	public static ServerWeb prepara() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(
				"3082016a30820113a003020102") };
		return ServerWeb.avvia();
	}

	@Test
	public void avvia() throws Exception {
		ServerWeb server = prepara();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity attiva = null;
		while (intent != null) {
			attiva = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("On screen: " + attiva.getClass().getSimpleName());
			stampaTesti(attiva.getWindow().getDecorView());
			intent = shadowOf(attiva).getNextStartedActivity();
		}
		View schermo = attiva.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/avvio.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/avvio.png");
		server.ferma();
	}

	private static void stampaTesti(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				stampaTesti(((ViewGroup) view).getChildAt(i));
	}
}
