/*
 * Pairs a service id with its display name. Both are set in the constructor and can be changed
 * through the setters without any checks.
 */
package quavinex.quavinex;

public class CatalogoServicios {

    private int i_IdServicios;
    private String s_NameServicios;

    /**
     * There is no null check, so a null name is stored as it is.
     */
    public CatalogoServicios(int i_IdServicios, String s_NameServicios){
        this.i_IdServicios = i_IdServicios;
        this.s_NameServicios =  s_NameServicios;
    }

    public int getI_IdServicios() {
        return i_IdServicios;
    }

    public void setI_IdServicios(int i_IdServicios) {
        this.i_IdServicios = i_IdServicios;
    }

    public String getS_NameServicios() {
        return s_NameServicios;
    }

    public void setS_NameServicios(String s_NameServicios) {
        this.s_NameServicios = s_NameServicios;
    }
}//Catalogo de Servicios
