/*
 * Names the Servicios table and its three columns as constants. serviciosEntry also inherits the
 * _ID and _COUNT names from BaseColumns.
 */
package quavinex.quavinex;

import android.provider.BaseColumns;

public class CatalogoServiciosContract {
    public static class serviciosEntry implements BaseColumns{

        public static final String TABLE_NAME = "Servicios";
        public static final String i_IdServicios = "i_IdServicios";
        public static final String s_NameServicio = "s_NameServicio";
        public static final String i_CodigoServicio = "i_CodigoServicio";

    }//CatalogoServiciosEntry
}//CatalogoServiciosContract
