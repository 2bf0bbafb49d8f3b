/*
 * Checks the seeded catalog through mapeo, then empties Servicios, drops Paquetes and runs the
 * helper's upgrade by hand, expecting both tables to be refilled.
 */
package quavinex.quavinex;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void seCreaConServiciosYPaquetesYSeActualizaDesdeLaVersion1() {
        mapeo orm = new mapeo(RuntimeEnvironment.getApplication());
        assertEquals(66, orm.obtenerServicios().size());
        assertEquals("AGUA - AGUAPEN SANTA ELENA\t", orm.searchService(46));
        assertEquals(7, orm.paquetes().size());
        assertEquals("PI1", orm.paquetes().get("$1 - LLAMADAS Y SMS ILIM MOVILES CLARO + 50MB X 1 DIA\t"));

        database helper = new database(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM Servicios");
        db.execSQL("DROP TABLE Paquetes");
        // Calling onUpgrade from version 1 on the open database must recreate the dropped Paquetes
        // table and reseed Servicios, so the same mapeo counts 66 and 7 again.
        helper.onUpgrade(db, 1, 4);
        db.close();
        assertEquals(66, orm.obtenerServicios().size());
        assertEquals(7, orm.paquetes().size());
    }
}
