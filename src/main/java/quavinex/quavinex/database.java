/*
 * Sets up and migrates the app's local SQLite schema at version 4: a service catalogue, a payments
 * table that points to it, a rows table that points to payments, and a packages table. onCreate
 * builds the three base tables and then runs the same seed and migration steps that onUpgrade
 * applies one version at a time. As a result, a fresh install and an upgraded install end with the
 * same Servicios and Paquetes contents. The steps must run in version order, because the packages
 * step deletes from and inserts into a table that the step before it creates.
 */
package quavinex.quavinex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Nothing is opened in the constructor. SQLiteOpenHelper opens the file on the first
 * getReadableDatabase or getWritableDatabase call, and that is when it runs onCreate or onUpgrade.
 */
public class database extends SQLiteOpenHelper {

    /**
     * Renaming this makes the helper open a different, empty file on every device, so existing
     * payments would no longer be read.
     */
    private static final String DATABASE_NAME = "db_trinity.db";


    /**
     * Raising this number makes devices with an older file run onUpgrade. Each new step has to be
     * added both to onUpgrade, under an "oldVersion < N" guard, and to the end of onCreate, or
     * fresh installs and upgraded installs will differ.
     */
    private static final int DATABASE_VERSION = 4;


    /**
     * The null cursor factory selects the framework's default cursors.
     */
    public database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this only when the database file does not exist yet. Every statement
     * runs inside the transaction it opens, so if any one fails, the file is left uncreated.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, because seed supplies fixed
        // ids that pagos rows refer to through fk_Servicios.
        db.execSQL("CREATE TABLE Servicios (" +
                "i_IdServicios INTEGER PRIMARY KEY," +
                "s_NameServicio TEXT" +
                ")");

        db.execSQL("CREATE TABLE pagos (" +
                "i_IdPagos INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "s_CodigoUnico TEXT," +
                "s_CodigoTransacion TEXT," +
                "s_Referencia TEXT," +
                "s_Valor TEXT," +
                "s_Fecha TEXT," +
                "ib_Confirmacion INTEGER," +
                "fk_Servicios INTEGER, " +
                "FOREIGN KEY(fk_Servicios) REFERENCES Servicios(i_IdServicios)" +
                ")");

        // Each Filas row refers to one pagos row through fk_i_IdPagos. Deleting a payment
        // therefore leaves its Filas rows behind unless they are removed first.
        db.execSQL("CREATE TABLE Filas (" +
                "i_IdFila INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "i_Fila INTEGER," +
                "i_CantFilas INTEGER," +
                "s_ValorFila TEXT," +
                "fk_i_IdPagos INTEGER ," +
                "FOREIGN KEY(fk_i_IdPagos) REFERENCES pagos(i_IdPagos)" +
                ")");
        // The order matters: actualizacion3_4 deletes from Paquetes, which only exists after
        // actualizacion2_3 has run. Swapping these two calls would fail with a "no such table"
        // error and abort creation.
        seed(db);
        actualizacion2_3(db);
        actualizacion3_4(db);
    }

    /**
     * This is a plain CREATE TABLE without IF NOT EXISTS, so running it twice on the same file
     * throws. It is called only once from onCreate, and from onUpgrade only when oldVersion is
     * below 3.
     */
    public void actualizacion2_3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Paquetes (" +
                "intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "vchNombrePaquete TEXT NOT NULL," +
                "vchCodigoPaquete TEXT NOT NULL" +
                ")");
    }

    /**
     * Inserts the fixed service catalogue with explicit ids. The tabs around each numeric literal
     * are just SQL whitespace, but the tab inside each quoted name is stored, so every
     * s_NameServicio value ends with a tab character. Code that displays or compares names has to
     * allow for it. A repeated id would break the primary key, which is why the upgrade path
     * empties the table before calling this.
     */
    private void seed(SQLiteDatabase db) {
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t46\t,'AGUA - AGUAPEN SANTA ELENA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t42\t,'AGUA - AGUAS MACHALA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t81\t,'AGUA - AMAGUA - SAMBORONDON\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t45\t,'AGUA - EMAAP - QUITO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t38\t,'AGUA - EMAPA-AMBATO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t41\t,'AGUA - EMAPA-I IBARRA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t44\t,'AGUA - EMAPA-MEJIA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t40\t,'AGUA - EMSABA BABAHOYO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t49\t,'AGUA - EPMAPA SANTO DOMINGO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t47\t,'AGUA - ETAPA AZUAY\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t39\t,'AGUA - INTERAGUA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t83\t,'AGUA - RIOBAMBA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t50\t,'AGUA - RUMI\u00d1AHUI\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t206\t,'ANT - CITACIONES\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t205\t,'ANT - CONVENIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t209\t,'ANT - DUPLICADO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t210\t,'ANT - HOMOLOGACION\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t207\t,'ANT - PRIMERA LICENCIA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t208\t,'ANT - RENOVACION\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t204\t,'ANT - SOLICITUD\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t125\t,'ATM - CITACIONES Y FACTURAS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t124\t,'ATM - RENOVACIONES\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t126\t,'ATM - TARIFAS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t37\t,'CLARO - CLARO FIJO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t35\t,'CLARO - PLAN POSTPAGO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t36\t,'CLARO - PLANES TV SATELITAL\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t131\t,'CNT - FIJO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t132\t,'CNT - INTERNET\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t133\t,'CNT - TV PAGADA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t137\t,'CREDITO - TC PACIFICARD VISA y MC\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t105\t,'ETAPA - TELEFONO FIJO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t130\t,'IESS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t52\t,'LUZ - CENTROSUR AZUAY\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t65\t,'LUZ - CNEL - BOLIVAR\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t58\t,'LUZ - CNEL - EL ORO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t75\t,'LUZ - CNEL - ELECTRICA GUAYAQUIL\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t64\t,'LUZ - CNEL - ESMERALDAS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t53\t,'LUZ - CNEL - LOS RIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t62\t,'LUZ - CNEL - MANABI\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t59\t,'LUZ - CNEL - MILAGRO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t61\t,'LUZ - CNEL - SANTA ELENA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t63\t,'LUZ - CNEL - STO. DOMINGO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t60\t,'LUZ - CNEL - SUCUMBIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t76\t,'LUZ - CNEL -GUAYAS LOS RIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t54\t,'LUZ - EEASA TUNGURAHUA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t33\t,'LUZ - EEQ QUITO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t55\t,'LUZ - EERSA CHIMBORAZO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t57\t,'LUZ - EMELNORTE (IMBABURA-CARCHI-CAYAMBE)\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t77\t,'MOVISTAR - PLAN POSTPAGO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t78\t,'MUNICIPIO DE QUITO - PATENTE\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t66\t,'MUNICIPIO DE QUITO - PREDIO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t79\t,'MUNICIPIO DE QUITO - VARIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t97\t,'MUNICIPIO DE RIOBAMBA - PREDIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t98\t,'MUNICIPIO DE RUMI\u00d1AHUI - PREDIOS\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t104\t,'PLANES - CNT\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t138\t,'PLANES - DIRECTV\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t100\t,'PLANES - ETAPA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t101\t,'PLANES - IMBACABLE\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t102\t,'PLANES - NETLIFE\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t136\t,'PLANES - PUNTONET\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t103\t,'PLANES - TVCABLE\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t135\t,'PLANES - UNIVISA\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t73\t,'SRI - IMPUESTOS CEP\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t71\t,'SRI - MATRICULACION - TRANSFERENCIA DOMINIO\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t70\t,'SRI - MATRICULACION VEHICULAR\t')");
        db.execSQL("INSERT INTO Servicios(i_IdServicios, s_NameServicio ) VALUES (       \t74\t,'SRI - RISE\t')");

    }

    /**
     * It starts by deleting every row, so the fixed intCodigoPaquete ids 1 to 6 can be inserted
     * without primary-key conflicts, even if the table already holds rows. As in seed, each
     * vchNombrePaquete value ends with a tab character, while the vchCodigoPaquete values do not.
     */
    public void actualizacion3_4(SQLiteDatabase db) {
        db.execSQL("delete from Paquetes");

        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t1\t,'PI1','$1 - LLAMADAS Y SMS ILIM MOVILES CLARO + 50MB X 1 DIA\t')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t2\t,'PI2','$2 - LLAMADAS Y SMS ILIM MOVILES CLARO +WHATSAPP + 200MB X 2 DIAS\t')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t3\t,'PI3','$3 - LLAMADAS Y SMS ILIM + WHATSAPP + 300MB X 3 DIAS\t')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t4\t,'PI6','$6 - LLAMADAS Y SMS ILIM + WHATSAPP + 600MB X 6 DIAS\t')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t5\t,'I5', '$5 - 1 GIGAS + 100 MIN + WHATSAPP X 15 DIAS\t')");
        db.execSQL(" INSERT INTO Paquetes(intCodigoPaquete,vchCodigoPaquete,vchNombrePaquete) VALUES(\t6\t,'I10','$10 - 2 GIGAS + 200 MIN + WHATSAPP X 30 DIAS\t')");


    }

    /**
     * The guards are independent ifs, not else-ifs, so they fall through in order. From version 1,
     * all three blocks run; from version 2, the Paquetes table is created and filled; from version
     * 3, only the Paquetes contents are replaced. Because no onDowngrade is overridden, opening a
     * newer file with this version uses the framework's default downgrade handling.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // The catalogue ids are fixed, so clearing the table first keeps seed's inserts from
            // hitting existing primary keys.
            db.execSQL("delete from Servicios");
            seed(db);
        }
        if (oldVersion < 3) {
            actualizacion2_3(db);
        }
        if (oldVersion < 4) {
            actualizacion3_4(db);
        }
    }
}
