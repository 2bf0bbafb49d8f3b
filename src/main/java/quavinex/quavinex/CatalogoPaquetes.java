/*
 * Holds a package's name and code as strings, plus a numeric code that is set separately.
 */
package quavinex.quavinex;

public class CatalogoPaquetes {
    private int intCodigoPaquete;
    private String vchNombrePaquete;
    private String vchCodigoPaquete;

    /**
     * Only the two strings are taken here. intCodigoPaquete keeps Java's default of 0 until
     * setIntCodigoPaquete is called, so callers that need it must set it afterwards.
     */
    public CatalogoPaquetes(String vchNombrePaquete, String vchCodigoPaquete) {
        this.vchNombrePaquete = vchNombrePaquete;
        this.vchCodigoPaquete = vchCodigoPaquete;
    }

    public int getIntCodigoPaquete() {
        return intCodigoPaquete;
    }

    public void setIntCodigoPaquete(int intCodigoPaquete) {
        this.intCodigoPaquete = intCodigoPaquete;
    }

    public String getVchNombrePaquete() {
        return vchNombrePaquete;
    }

    public void setVchNombrePaquete(String vchNombrePaquete) {
        this.vchNombrePaquete = vchNombrePaquete;
    }

    public String getVchCodigoPaquete() {
        return vchCodigoPaquete;
    }

    public void setVchCodigoPaquete(String vchCodigoPaquete) {
        this.vchCodigoPaquete = vchCodigoPaquete;
    }

}
