/*
 * Reads and writes the app's local SQLite tables for services, payments, payment detail rows and
 * packages through the database helper. Each method gets the database from the helper for one
 * statement or query, and all but drop close it before returning. Queries build result objects by
 * column position, so their column order must match the table layout. Most read methods walk the
 * cursor with moveToFirst and a do-while inside a try. On an empty result the first read throws,
 * the exception is caught, and an empty list, map or string comes back.
 */
package quavinex.quavinex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class mapeo {

    /**
     * Source of every SQLiteDatabase handle used here; created once per mapeo instance.
     */
    private database helper;

    public mapeo(Context context) {

        helper = new database(context);

    }

    public List<CatalogoFilas> obtenerFilas(int i_IdPagos){

        SQLiteDatabase db=helper.getWritableDatabase();
        // The id is an int concatenated into the SQL; rows come back ordered by row number,
        // ascending.
        String sql = "SELECT * FROM Filas WHERE fk_i_IdPagos = "+i_IdPagos+" ORDER BY i_Fila ASC";
        List<CatalogoFilas> query_result=new ArrayList<CatalogoFilas>();

        Cursor cursor=db.rawQuery(sql, null);

        try{

            cursor.moveToFirst();

            do {

                // Columns 0 to 4 of Filas are passed in table order; an added or reordered column
                // would shift these positions.
                CatalogoFilas filas = new CatalogoFilas(cursor.getInt(0),cursor.getInt(1),cursor.getInt(2), cursor.getString(3),cursor.getInt(4));
                query_result.add(filas);

            }while (cursor.moveToNext());

        }
        catch(Exception e){

            // Logged rather than rethrown, so the caller gets the rows read before the failure, or
            // an empty list when there are none.
            Log.e("EXception!!!", " "+e.getMessage());

        }
        cursor.close();

        db.close();

        return  query_result;

    }

    public List<CatalogoServicios> obtenerServicios(){

            SQLiteDatabase db=helper.getWritableDatabase();
            // Ordering by name gives callers such as menu the services already sorted by name.
            String sql="SELECT * FROM Servicios ORDER BY s_NameServicio";
            List<CatalogoServicios> query_result = new ArrayList<CatalogoServicios>();
            Cursor cursor = null;

            try{

                cursor= db.rawQuery(sql, null);
                cursor.moveToFirst();

                do {

                    CatalogoServicios servicios= new CatalogoServicios(cursor.getInt(0),cursor.getString(1));
                    query_result.add(servicios);

                }while(cursor.moveToNext());

            }
            catch (Exception e){
            }
            // cursor is still null if rawQuery itself threw, hence the check.
            if(cursor!=null) cursor.close();

            db.close();
            return query_result;
    }

    public long registrarPago(String s_CodigoUnico, String s_CodigoTransacion, int fk_Servicios, String s_Referencia, String s_Valor, String s_Fecha, int ib_Confirmacion){

        SQLiteDatabase db =helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("s_CodigoUnico", s_CodigoUnico);
        values.put("s_CodigoTransacion", s_CodigoTransacion);
        values.put("fk_Servicios", fk_Servicios);
        values.put("s_Referencia", s_Referencia);
        values.put("s_Valor", s_Valor);
        values.put("s_Fecha", s_Fecha);
        values.put("ib_Confirmacion", ib_Confirmacion);
        // insert returns the new row id, or -1 when the insert fails; this id is the key
        // agregarFilas expects in fk_i_IdPagos.
        long i_IdPagos=db.insert("pagos", null, values);
        db.close();

        return i_IdPagos;
    }

    /**
     * Adds one detail row linked to a pagos row by i_IdPagos; obtenerFilas later returns these
     * rows sorted by i_Fila.
     */
    public void	agregarFilas (long i_IdPagos, int i_CantFilas, int i_Fila, String s_ValorFila){

        SQLiteDatabase db =helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("fk_i_IdPagos", i_IdPagos);
        values.put("i_CantFilas", i_CantFilas);
        values.put("i_Fila", i_Fila);
        values.put("s_ValorFila", s_ValorFila);
        db.insert("Filas", null, values);
        db.close();
    }

    public String searchService(long fk_Servicios){

        String s_NameServicios="";
        SQLiteDatabase db=helper.getWritableDatabase();
        Cursor cursor = null;

        try{

            String sql="SELECT s_NameServicio FROM Servicios WHERE i_IdServicios=?";
            cursor= db.rawQuery(sql, new String[]{""+fk_Servicios});
            cursor.moveToFirst();

            // If several rows shared the id the last one read wins; with none, the initial empty
            // string is returned.
            do {
                s_NameServicios= cursor.getString(0);
            } while (cursor.moveToNext());

        }
        catch (Exception e){}
        if(cursor!=null) cursor.close();

        db.close();

        return s_NameServicios;
    }

    /**
     * isfecha picks the filter column: true matches date_ref against s_Fecha, false against
     * s_Referencia. Either way only rows with ib_Confirmacion equal to 1 are returned.
     */
    public List<CatalogoPagos> obtenerPagos(String date_ref, boolean isfecha){
        String sql="";
        if(isfecha == true)
            sql="SELECT * FROM pagos WHERE s_Fecha=? AND ib_Confirmacion=1";
        else
            sql="SELECT * FROM pagos WHERE s_Referencia=? AND ib_Confirmacion=1";

        SQLiteDatabase db=helper.getWritableDatabase();
        List<CatalogoPagos> query_result= new ArrayList<CatalogoPagos>();
        Cursor cursor = null;

        try{

            cursor=db.rawQuery(sql, new String[]{date_ref});
            cursor.moveToFirst();

            do {

                // Eight columns map by position: an int, five strings, then two ints.
                CatalogoPagos pagos = new CatalogoPagos(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4), cursor.getString(5),cursor.getInt(6),cursor.getInt(7));
                query_result.add(pagos);

            }
            while (cursor.moveToNext());

        }
        catch(Exception e){

        }
        if(cursor!=null) cursor.close();

        db.close();
        return query_result;
    }
    public long obtenerIdxRefPagos(String s_Referencia, long fk_Servicios){
        long i_IdPagos = 0;
        SQLiteDatabase db=helper.getWritableDatabase();
        // Yields the id of the last matching row, read as an int and widened to long, or 0 when
        // nothing matches.
        Cursor cursor=db.rawQuery("SELECT i_IdPagos FROM pagos WHERE s_Referencia = ? AND fk_Servicios = "+fk_Servicios, new String[]{s_Referencia});
        // moveToFirst returns false when there is no match, so the loop is skipped and 0 remains.
        if(cursor.moveToFirst()){
            do {
                i_IdPagos = cursor.getInt(0);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return i_IdPagos;
    }

    public String obtenerServicio(long fk_Servicios){

        String s_NameServicios="";
        SQLiteDatabase db=helper.getWritableDatabase();

        String sql = "SELECT s_NameServicio FROM Servicios WHERE i_IdServicios="+fk_Servicios;
        Cursor cursor = null;
        try{
            cursor= db.rawQuery(sql, null);
            // A zero count leaves the name empty; here the column is located by name rather than
            // by position.
            if (cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                s_NameServicios = cursor.getString(cursor.getColumnIndex("s_NameServicio"));
            }
            cursor.close();
            db.close();
        }
        finally {
            cursor.close();
            db.close();
        }
        return s_NameServicios;
    }

    public void actualizarPago(long i_IdPagos, int ib_Confirmacion){

        SQLiteDatabase db =helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ib_Confirmacion", ib_Confirmacion);
        // Only the row with this id changes; an id with no row updates nothing.
        String WHERE = "i_IdPagos="+i_IdPagos;
        db.update("pagos",values, WHERE, null);
        db.close();
    }

    public void drop(String tableName){
        SQLiteDatabase db =helper.getWritableDatabase();
        // Only the code APAQ is handled: it empties Paquetes but keeps the table. Any other name
        // does nothing.
        switch(tableName){
            case "APAQ":
                db.delete("Paquetes",null, null);
                break;
        }
    }

    /**
     * Each call appends a new row rather than changing an existing one; drop with APAQ is what
     * clears earlier rows.
     */
    public void updatePaquetes(String paquete, String codigo){

        SQLiteDatabase db =helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Log.v("paquete", paquete+" "+codigo);
        values.put("vchNombrePaquete", paquete);
        values.put("vchCodigoPaquete", codigo);
        db.insert("Paquetes",null,values);
        db.close();
    }

    public Map<String,String> paquetes(){

        SQLiteDatabase db=helper.getWritableDatabase();
        Map<String,String> mapeo = new LinkedHashMap<String, String>();
        // The placeholder goes in first so it comes first in iteration. LinkedHashMap keeps
        // insertion order, and a repeated name overwrites its code but keeps its first place. For
        // example, rows A→1, B→2, A→3 give placeholder, A→3, B→2.
        mapeo.put("PAQUETE SELECCIONADO", "");
        Cursor cursor = null;
        try{

            cursor = db.rawQuery("SELECT vchNombrePaquete, vchCodigoPaquete FROM Paquetes ORDER BY intCodigoPaquete",null);
            cursor.moveToFirst();

            do{

                mapeo.put(cursor.getString(0), cursor.getString(1));

            }while (cursor.moveToNext());

        }
        catch (Exception e){

        }
        if(cursor!=null) cursor.close();

        db.close();
        return mapeo;
    }

    public boolean isTableExists(String tableName) {
        SQLiteDatabase sqldb=helper.getWritableDatabase();
        boolean isExist = false;
        // sqlite_master lists schema objects; a count above zero means a table with this name
        // exists.
        Cursor cursor =sqldb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                isExist = true;
            }
            cursor.close();
        }

        sqldb.close();
        return isExist;
    }


    public void createTablePaquetes(){

        SQLiteDatabase database = helper.getWritableDatabase();
        // There is no IF NOT EXISTS, so this throws when Paquetes already exists; isTableExists
        // with Paquetes is the check to run first.
        database.execSQL("CREATE TABLE Paquetes(intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vchNombrePaquete TEXT NOT NULL, vchCodigoPaquete TEXT NOT NULL)");
        database.close();

    }
}
