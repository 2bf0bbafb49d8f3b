/*
 * The launcher class is looked up by name from the launch intent and built with that intent; then
 * mostrar walks the window's view tree depth-first.
 */
package quavinex.quavinex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Arranca la app bajo Robolectric (no es una prueba): abre la actividad lanzadora del manifiesto
// e imprime lo que muestra su pantalla. README: mvn -q test -Dtest=Arranque
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // getLaunchIntentForPackage reads the manifest's launcher entry; if there is none it
        // returns null and the next line fails.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        System.out.println("== " + pantalla.getClass().getSimpleName() + " ==");
        mostrar(pantalla.getWindow().getDecorView());
    }

    private void mostrar(View v) {
        // A view that is not visible is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // The order of the checks matters. EditText and CompoundButton are both TextViews, and
        // CompoundButton is also a Button, so they must be tested before the general Button and
        // TextView branches.
        if (v instanceof EditText)
            System.out.println("[campo " + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        else if (v instanceof CompoundButton)
            System.out.println("[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText());
        else if (v instanceof Button)
            System.out.println("[boton " + ((Button) v).getText() + "]");
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        else if (v instanceof ImageButton)
            System.out.println("[boton " + v.getContentDescription() + "]");
        else if (v instanceof Spinner)
            System.out.println("[lista] " + ((Spinner) v).getSelectedItem());
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                mostrar(((ViewGroup) v).getChildAt(i));
    }
}
