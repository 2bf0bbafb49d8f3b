/*
 * Stores the login user, password and a remember flag in the private preferences file
 * PreferenciasUsuario, returning an empty string or false when a key has never been written.
 */
package quavinex.quavinex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AccountData {
    private SharedPreferences mispreferencias;
    private SharedPreferences.Editor editor;

    /**
     * All setters share the one editor, and commit writes synchronously, so each setter blocks
     * until the file is saved.
     */
    public AccountData(Activity act) {
        mispreferencias = act.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE);
        editor = mispreferencias.edit();
    }//Constructor

    public String getUser(){
        return mispreferencias.getString("usuario", "");
    }

    public void setUser(String str){
        editor.putString("usuario",str);
        editor.commit();
    }

    public String getPassword(){
        return mispreferencias.getString("clave", "");
    }

    public void setPassword(String str){
        editor.putString("clave",str);
        editor.commit();
    }

    public boolean isRecovery(){
        return mispreferencias.getBoolean("recordar",false);
    }

    public void setRecovery(boolean recovery){
        editor.putBoolean("recordar",recovery);
        editor.commit();
    }



}
