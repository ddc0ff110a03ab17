/*
 * Resolves the app's launcher intent, checks that it names LoginActivity and starts that activity
 * from it. It then lays the whole window out at 480 by 800 and draws it into a bitmap saved as
 * target/screenshots/launch.png. collectTexts walks the drawn view tree to print each visible text
 * or hint. The test passes only if the password field and the sign-in button are shown and the PNG
 * is not empty.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as a launcher does, writes a screenshot of its first screen and prints its texts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {
    @Test
    public void launcherShowsTheSignInScreen() throws Exception {
        // getLaunchIntentForPackage returns the intent a launcher fires for this package, and the
        // next line checks that its component is the sign-in activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        settle();

        View root = login.getWindow().getDecorView();
        // The decor view is measured and laid out by hand with exact specs, because a view with no
        // size draws nothing; the bitmap uses the same 480 by 800 bounds, so nothing is clipped.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/screenshots/launch.png");
        // mkdirs creates target/screenshots on a first run; its result is not checked, so a
        // failure shows up as the FileOutputStream exception instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screenshot: " + png.getAbsolutePath() + "\nTexts on the screen: " + texts);

        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertTrue(png.length() > 0);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children, so the printed list
        // holds only what can appear on screen.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // An empty TextView, such as an input field before typing, contributes its hint
            // instead, so empty fields are still named in the output.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
