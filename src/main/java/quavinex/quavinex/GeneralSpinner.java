/*
 * Pairs a numeric id with display text: toString returns the text, so an ArrayAdapter shows it,
 * and getId returns the id.
 */
package quavinex.quavinex;

public class GeneralSpinner {
    private int id;
    private String text;

    public GeneralSpinner(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
