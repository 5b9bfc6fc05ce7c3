/*
 * Launches whichever activity the manifest marks as the launcher, then waits until the home grid
 * has items and the title is no longer "Loading...". It then prints every shown text and saves the
 * drawn window as target/start.png. It asserts nothing itself; it fails only if a wait times out
 * or the launcher is not an EqiozMainActivity.
 */
package com.norritec.app.eqioz.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command's host: launches the manifest's launcher activity against the stand-in shop
 * server, waits for the home screen, prints what it shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager supplies the launch intent, so the activity started is the one the
        // manifest declares rather than a class named here.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, and visible() attaches the window, so the decor
        // view has a laid-out size before it is drawn below.
        EqiozMainActivity activity = (EqiozMainActivity) Robolectric.buildActivity(launcherClass, launcher).setup().visible().get();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Both the filled grid and the replaced title are required, so the print and the picture
        // never catch only one of them filled in.
        waitFor("the home screen", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                && !"Loading...".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        // Two more seconds of looper and network time let images and late answers land before the
        // screen is captured.
        settle(2000);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha
        // for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    /**
     * Depth-first walk that prints the non-empty text of each shown view in layout order; a view
     * that is not VISIBLE is skipped together with its whole subtree.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
